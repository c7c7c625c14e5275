/*
 * Runs the SDK from start to end in Robolectric as a printed walkthrough. It builds an engine with
 * all three units, extracts and plays sampler files, loads an instrument and plays a note, and
 * plays a generated WAV through a player. It then sends the activity to the background and back,
 * removes unused extracted files and destroys the engine. Each step prints an "example:" line
 * instead of asserting, so the printed output is the result.
 */
package com.ralvalor.guitar.extension;

import static com.ralvalor.sdk.audioengine.musicgaming.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ralvalor.sdk.audioengine.musicgaming.AudioEngine;
import com.ralvalor.sdk.audioengine.musicgaming.AudioEngineConfig;
import com.ralvalor.sdk.audioengine.musicgaming.Extraction;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.SamplingSynthConfig;
import com.ralvalor.sdk.audioengine.musicgaming.SamplingSynthUnit;
import com.ralvalor.sdk.audioengine.musicgaming.utils.MainThreadListenerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The example: the app, as Robolectric starts it, calling each job of the SDK once.
 * Run it with: mvn -B test -Dtest=GuitarAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class GuitarAppExample {

    /**
     * Robolectric's main looper runs only when idled, so this handle drives the queued callbacks
     * and the clock that players advance by.
     */
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        print("application", app.getClass().getSimpleName());
        // Set up before the engine exists; its later pause and stop are what put the app in the
        // background for the player check.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Builds all three units: a sampler with 4 sample players and 1 input channel, a synth
        // with 2 tracks and up to 16 notes at once, and one music player.
        AudioEngine engine = new AudioEngine(app, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED),
                new SamplerConfig(4, 1), new SamplingSynthConfig(2, 16), new MultiPlayerConfig(1));

        // The asset and disk paths here are repeated in the SamplePathHolder below. Extraction is
        // awaited, and its final Status printed, before the sampler loads.
        Extraction.Request samples = Extraction.createRequestForSamplerFiles();
        samples.addAssetPath(ASSET_A4);
        samples.addDiskPath(diskPathOf(ASSET_E5));
        print("sampler extraction", await(Extraction.extract(app, samples)));
        SamplerUnit sampler = engine.getSamplerUnit();
        SamplerUnit.SamplePathHolder holder = new SamplerUnit.SamplePathHolder();
        holder.addAssetPath(ASSET_A4);
        holder.addDiskPath(diskPathOf(ASSET_E5));
        sampler.load(holder);
        // The wrapper posts each event to the main thread, so neither line prints until
        // mainLooper.idle() runs after playSample and stopSample.
        sampler.setListener(new MainThreadListenerWrapper(new SamplerUnit.Listener() {
            @Override
            public void onSampleStarted(int sampleNumber) {
                print("heard sample started", sampleNumber);
            }

            @Override
            public void onSampleStopped(int sampleNumber) {
                print("heard sample stopped", sampleNumber);
            }
        }));
        sampler.playSample(1);
        sampler.stopSample(1);
        mainLooper.idle();
        // Sample 1 is the second path added, the disk copy of ASSET_E5; its duration is in
        // seconds.
        print("sample 1 duration (s)", sampler.getDuration(1));

        SamplingSynthUnit synth = engine.getSamplingSynthUnit();
        // Each note file named by the instrument goes into a synth extraction request, which is
        // awaited before synth.load.
        SamplingSynthUnit.InstrumentConfig instrument = synth.createInternalInstrument("instrument.json");
        print("instrument notes", Arrays.toString(instrument.getNoteFilePaths()));
        Extraction.Request notes = Extraction.createRequestForSamplingSynthFiles();
        for (String note : instrument.getNoteFilePaths()) {
            notes.addAssetPath(note);
        }
        print("note extraction", await(Extraction.extract(app, notes)));
        synth.load(instrument);
        // Starts note 72 and stops it at once; the synth has no listener here, so these calls
        // print nothing.
        synth.playNote(0, 72, 100);
        synth.stopNote(0, 72);

        MultiPlayerUnit players = engine.getMultiPlayerUnit();
        players.setListener(new MultiPlayerUnit.Listener() {
            @Override
            public void onLoadingStateChanged(int i, boolean loading) {
                print("heard player " + i + " loading", loading);
            }

            @Override
            public void onPlayingStateChanged(int i, boolean playing) {
                print("heard player " + i + " playing", playing);
            }

            @Override
            public void onEndOfFileReached(int i) {
                print("heard player " + i + " end of file", true);
            }
        });
        // writeWav makes a 3000 ms file, so after 500 ms of looper time the position should read
        // about 0.5 and the duration 3.0, both in seconds.
        players.loadMusic(0, writeWav(new File(app.getFilesDir(), "music.wav"), 3000).getPath());
        players.playMusic(0);
        mainLooper.idleFor(Duration.ofMillis(500));
        print("player 0 position (s)", players.getPosition(0));
        print("player 0 duration (s)", players.getDuration(0));

        // Players pause 2000 ms after the last activity stops. At that point player 0 is at about
        // 2.5 s of its 3 s file, so the false printed here comes from the background pause, not
        // from reaching the end of the file.
        activity.pause().stop();
        mainLooper.idleFor(Duration.ofMillis(2100));
        print("player 0 playing after 2.1 s in background", players.isPlaying(0));
        // Starting the activity again resumes the paused player, which shows once the looper is
        // idled.
        activity.start();
        mainLooper.idle();
        print("player 0 playing after the activity started", players.isPlaying(0));

        // An extra file in the sampler output folder that the request does not name;
        // removeUnusedFiles should delete it, and the listing shows what is left.
        new File(app.getFilesDir(), "mgae_resources/sampler/unused.mwma").createNewFile();
        Extraction.removeUnusedFiles(app, samples);
        print("sampler files kept", Arrays.toString(new File(app.getFilesDir(), "mgae_resources/sampler").list()));
        // Destroy comes last, after every unit has been used.
        engine.destroy();
        print("engine", "destroyed");
    }

    /**
     * Prefixes every line with "example:" so the walkthrough can be picked out of the test output.
     */
    private static void print(String what, Object value) {
        System.out.println("example: " + what + ": " + value);
    }
}
