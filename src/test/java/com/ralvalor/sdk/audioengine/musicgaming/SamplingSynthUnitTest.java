/*
 * Runs the sampling synthesizer end to end under Robolectric: an instrument file is parsed into a
 * config that lists its note files, those assets are extracted into app storage, and then the
 * config is loaded and notes are played. A second test reads the same instrument from a disk path
 * and expects the same note list, marked external. Each test gets its own engine, which is
 * destroyed after it.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static com.ralvalor.sdk.audioengine.musicgaming.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SamplingSynthUnitTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioEngine engine = new AudioEngine(context, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_EXCLUSIVE),
            null, new SamplingSynthConfig(2, 8), null);

    @After
    public void destroyEngine() {
        engine.destroy();
    }

    @Test
    public void internalInstrumentLoadsAndPlaysItsExtractedNotes() throws Exception {
        SamplingSynthUnit synth = engine.getSamplingSynthUnit();
        SamplingSynthUnit.InstrumentConfig instrument = synth.createInternalInstrument("instrument.json");
        assertTrue(instrument.isInternalInstrument());
        assertArrayEquals(new String[]{ASSET_A4, ASSET_E5}, instrument.getNoteFilePaths());

        Extraction.Request request = Extraction.createRequestForSamplingSynthFiles();
        for (String note : instrument.getNoteFilePaths()) {
            request.addAssetPath(note);
        }
        // await polls at most 500 times, 10 ms apart, so a job still running after about five
        // seconds fails this equality.
        assertEquals(Extraction.Status.Success, await(Extraction.extract(context, request)));
        File notes = new File(context.getFilesDir(), "mgae_resources/sampling_synth");
        // Expects two bytes per decoded frame: 2 × 24000 frames gives 48000 bytes.
        assertEquals(2 * E5_FRAMES, new File(notes, "sounds_e5.mwma").length());

        // The calls run in order on track 0, with the pedal set around the note, and pass if none
        // throws. Nothing about the sound is asserted.
        synth.load(instrument);
        synth.setNumberOfTracks(1);
        synth.setPedalStatus(0, true);
        synth.playNote(0, 74, 100);
        synth.stopNote(0, 74);
        synth.setPedalStatus(0, false);
        synth.stopAllNotes(0);
    }

    @Test
    public void externalInstrumentIsReadFromDisk() {
        SamplingSynthUnit.InstrumentConfig instrument =
                engine.getSamplingSynthUnit().createExternalInstrument(diskPathOf("instrument.json"));
        assertFalse(instrument.isInternalInstrument());
        assertArrayEquals(new String[]{ASSET_A4, ASSET_E5}, instrument.getNoteFilePaths());
    }
}
