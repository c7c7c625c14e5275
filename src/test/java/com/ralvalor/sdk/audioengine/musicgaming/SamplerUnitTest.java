/*
 * Checks the sampler unit on two extracted files. Events reach the listener only after the main
 * looper runs, and an index with nothing loaded gives no event. Durations come out in seconds at
 * 48000 frames per second, or 0 for that empty index.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static com.ralvalor.sdk.audioengine.musicgaming.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvalor.sdk.audioengine.musicgaming.utils.MainThreadListenerWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SamplerUnitTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A sampler with 4 sample players and 1 input channel; the synth and multi-player configs are
     * null.
     */
    private final AudioEngine engine = new AudioEngine(context, new AudioEngineConfig(1, AudioEngine.AUDIO_MODE_SHARED),
            new SamplerConfig(4, 1), null, null);

    @After
    public void destroyEngine() {
        engine.destroy();
    }

    @Test
    public void loadedSamplesPlayAndStopThroughTheListener() throws Exception {
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath(ASSET_A4);
        request.addDiskPath(diskPathOf(ASSET_E5));
        // The same two paths are extracted here and then handed to the holder in the same order.
        assertEquals(Extraction.Status.Success, await(Extraction.extract(context, request)));

        SamplerUnit sampler = engine.getSamplerUnit();
        SamplerUnit.SamplePathHolder holder = new SamplerUnit.SamplePathHolder();
        holder.addAssetPath(ASSET_A4);
        holder.addDiskPath(diskPathOf(ASSET_E5));
        sampler.load(holder);
        final List<String> heard = new ArrayList<>();
        sampler.setListener(new MainThreadListenerWrapper(new SamplerUnit.Listener() {
            @Override
            public void onSampleStarted(int sampleNumber) {
                heard.add("started " + sampleNumber);
            }

            @Override
            public void onSampleStopped(int sampleNumber) {
                heard.add("stopped " + sampleNumber);
            }
        }));

        sampler.playSample(1);
        sampler.stopSample(1);
        // Index 7 is past the two loaded samples, at 0 and 1, so it plays nothing and later
        // reports a duration of 0.
        sampler.playSample(7); // not loaded: nothing is heard
        // Before idling, the wrapper has only posted the events, so the list is still empty.
        assertEquals(0, heard.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("started 1", "stopped 1"), heard);
        // Index 0 is the asset added first and index 1 the disk file; for example, 48000 frames
        // would give 1.0 s.
        assertEquals(A4_FRAMES / 48000f, sampler.getDuration(0), 1e-6);
        assertEquals(E5_FRAMES / 48000f, sampler.getDuration(1), 1e-6);
        assertEquals(0f, sampler.getDuration(7), 0);
    }
}
