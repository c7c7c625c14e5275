/*
 * Checks two jobs of the engine. It hands out only the units it was given a config for, and it
 * pauses music players after the app has stayed in the background, resuming them when an activity
 * starts again. Playback time and the background delay both run on Robolectric's main looper, so
 * the tests move time with idle and idleFor instead of sleeping.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioEngineConfig config = new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED);

    @Test
    public void handsOutOnlyTheConfiguredUnits() {
        AudioEngine full = new AudioEngine(context, config, new SamplerConfig(4, 2), new SamplingSynthConfig(2, 16), new MultiPlayerConfig(2));
        assertNotNull(full.getSamplerUnit());
        assertNotNull(full.getSamplingSynthUnit());
        assertNotNull(full.getMultiPlayerUnit());
        full.destroy();

        // With every unit config null, each getter throws IllegalStateException instead of
        // returning null, and destroy still works on an engine that has no units.
        final AudioEngine empty = new AudioEngine(context, config, null, null, null);
        assertThrows(IllegalStateException.class, empty::getSamplerUnit);
        assertThrows(IllegalStateException.class, empty::getSamplingSynthUnit);
        assertThrows(IllegalStateException.class, empty::getMultiPlayerUnit);
        empty.destroy();
    }

    @Test
    public void pausesPlayersInBackgroundAndResumesThem() throws Exception {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AudioEngine engine = new AudioEngine(context, config, null, null, new MultiPlayerConfig(1));
        MultiPlayerUnit players = engine.getMultiPlayerUnit();
        // The file is 60000 ms long, so playback cannot reach its end in the roughly 4.5 s of
        // looper time below, and every false comes from the background pause.
        players.loadMusic(0, TestSupport.writeWav(new File(context.getFilesDir(), "music.wav"), 60000).getPath());
        players.playMusic(0);
        mainLooper.idle();
        assertTrue(players.isPlaying(0));

        // A second activity shows before the first, started before the engine, stops.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started, so stopping the first leaves the app in the
        // foreground, and 2 s later the player is still playing.
        activity.pause().stop();
        mainLooper.idleFor(Duration.ofMillis(2000));
        assertTrue(players.isPlaying(0));

        second.pause().stop();
        // The pause lands 2000 ms after the last activity stops: the player is still playing at
        // 1900 ms and has stopped after 100 ms more.
        mainLooper.idleFor(Duration.ofMillis(1900));
        assertTrue(players.isPlaying(0));
        mainLooper.idleFor(Duration.ofMillis(100));
        assertFalse(players.isPlaying(0));
        double pausedAt = players.getPosition(0);

        // Starting an activity resumes the player from where it paused, and 500 ms more moves its
        // position past pausedAt.
        activity.start();
        mainLooper.idle();
        assertTrue(players.isPlaying(0));
        mainLooper.idleFor(Duration.ofMillis(500));
        assertTrue(players.getPosition(0) > pausedAt);
        engine.destroy();
    }

    @Test
    public void pausesPlayersInBackgroundWhenCreatedDuringActivityCreate() throws Exception {
        // Only create runs before the engine is built, so start and resume happen afterwards. The
        // engine must still count this activity, or the later stop would not pause playback within
        // 2000 ms.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        AudioEngine engine = new AudioEngine(context, config, null, null, new MultiPlayerConfig(1));
        activity.start().resume();
        MultiPlayerUnit players = engine.getMultiPlayerUnit();
        players.loadMusic(0, TestSupport.writeWav(new File(context.getFilesDir(), "music.wav"), 60000).getPath());
        players.playMusic(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.isPlaying(0));

        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(players.isPlaying(0));
        engine.destroy();
    }
}
