/*
 * Checks the music player unit against a generated 1.3 s WAV on player 0. It covers listener
 * events in order, position and duration in seconds, seeking, repeat, stop, and a path that cannot
 * be read. Player time moves only with the Robolectric main looper, so idleFor stands in for real
 * time and positions come out exact.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerUnitTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    /**
     * Two players and no sampler or synth; player 1 stays free for the unreadable-file test.
     */
    private final AudioEngine engine = new AudioEngine(context, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED),
            null, null, new MultiPlayerConfig(2));
    private final MultiPlayerUnit players = engine.getMultiPlayerUnit();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void loadWavOfOnePointThreeSeconds() throws Exception {
        players.setListener(new MultiPlayerUnit.Listener() {
            @Override
            public void onLoadingStateChanged(int i, boolean loading) {
                heard.add("loading " + i + " " + loading);
            }

            @Override
            public void onPlayingStateChanged(int i, boolean playing) {
                heard.add("playing " + i + " " + playing);
            }

            @Override
            public void onEndOfFileReached(int i) {
                heard.add("end " + i);
            }
        });
        // Loads before each test and idles the looper, so the loading events are already in heard
        // when a test starts.
        players.loadMusic(0, TestSupport.writeWav(new File(context.getFilesDir(), "music.wav"), 1300).getPath());
        mainLooper.idle();
    }

    @After
    public void destroyEngine() {
        engine.destroy();
    }

    @Test
    public void playsToTheEndOfTheFile() {
        players.playMusic(0);
        mainLooper.idle();
        // The loading events from setup come first, then one playing event.
        assertEquals(Arrays.asList("loading 0 true", "loading 0 false", "playing 0 true"), heard);
        assertTrue(players.isPlaying(0));
        // 1.3 s has no exact float: the duration must be the same double as the position at the end.
        assertEquals(1.3, players.getDuration(0), 0);

        // 300 ms of looper time puts the position at 0.3 s. Seeking to 1.1 s leaves 0.2 s of the
        // file, so the 250 ms idle reaches the end.
        mainLooper.idleFor(Duration.ofMillis(300));
        assertEquals(0.3, players.getPosition(0), 1e-6);
        players.seek(0, 1.1f);
        assertEquals(1.1, players.getPosition(0), 1e-6);

        heard.clear();
        mainLooper.idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList("playing 0 false", "end 0"), heard);
        // At the end, the position equals the duration exactly, with zero delta.
        assertEquals(players.getDuration(0), players.getPosition(0), 0);
    }

    @Test
    public void stoppedPlayerIsNotPlaying() {
        players.playMusic(0);
        mainLooper.idle();
        heard.clear();
        players.stopMusic(0);
        mainLooper.idle();

        assertFalse(players.isPlaying(0));
        // Stopping gives a single playing-false event and no end-of-file event.
        assertEquals(Arrays.asList("playing 0 false"), heard);
    }

    @Test
    public void repeatingPlayerStartsOver() {
        players.setRepeat(0, true);
        players.playMusic(0);
        // 1600 ms on a 1300 ms file with repeat on wraps once to 0.3 s. The heard list shows no
        // stop or end event for the wrap.
        mainLooper.idleFor(Duration.ofMillis(1600));

        assertTrue(players.isPlaying(0));
        assertEquals(0.3, players.getPosition(0), 1e-6);
        assertEquals(Arrays.asList("loading 0 true", "loading 0 false", "playing 0 true"), heard);
    }

    @Test
    public void fileThatCannotBeReadNeverPlays() {
        heard.clear();
        // Player 1 points at a file that does not exist. Loading starts and ends, then play gives
        // no playing event.
        players.loadMusic(1, new File(context.getFilesDir(), "missing.wav").getPath());
        players.playMusic(1);
        mainLooper.idle();

        assertEquals(Arrays.asList("loading 1 true", "loading 1 false"), heard);
        assertFalse(players.isPlaying(1));
    }
}
