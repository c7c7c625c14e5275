/*
 * Checks the Opus extractor on one real asset and one missing file, first with the blocking call
 * and then with the background one. The callback turns each event into a line of text in heard.
 * This lets the last assertion pin the events, their order and the thread that received the final
 * event.
 */
package com.ralvalor.android.sdk.opusextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpusExtractorManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final OpusExtractorManager manager = new OpusExtractorManager(new OpusExtractorCallback() {
        @Override
        public void onExtractionFailed(int id, int errorCode) {
            // Only the sign of the error is kept, so the test holds for any negative code.
            heard.add("failed " + id + (errorCode < 0 ? " negative" : " " + errorCode));
        }

        @Override
        public void onExtractionCompleted(int id, int nbFilesLeftToExtract, int nbFilesTotal) {
            heard.add("completed " + id + " " + nbFilesLeftToExtract + "/" + nbFilesTotal);
        }

        @Override
        public void onAllExtractionFinished() {
            // Recording the thread name lets the test check that the event was delivered on the
            // test's own thread.
            heard.add("finished " + Thread.currentThread().getName());
        }
    });

    @Test
    public void decodesSynchronouslyAndAsynchronously() throws Exception {
        String copy = OpusExtractorManager.copyAssetsOnInternalStorage(context, Collections.singletonList("sounds/a4.opus")).get(0);
        String missing = new File(context.getFilesDir(), "missing.opus").getPath();
        File output = new File(context.getFilesDir(), "a4.pcm");
        String[] inputs = {copy, missing};
        String[] outputs = {output.getPath(), new File(context.getFilesDir(), "missing.pcm").getPath()};

        // In a batch where one file fails, the good file is still written, and the sync call
        // returns a negative result.
        assertTrue(manager.extractFileSync(inputs, outputs) < 0);
        assertEquals(24000, output.length());

        // Deleting the first output shows that the async run writes it again.
        assertTrue(output.delete());
        assertEquals(0, manager.extractFileAsync(inputs, outputs));
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all. Each pass idles the main
        // looper so that posted callbacks run, and the loop stops once three events have arrived.
        for (int i = 0; i < 500 && heard.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.destroy();
        assertEquals("completed 0 1/2, failed 1 negative, finished " + Thread.currentThread().getName(), String.join(", ", heard));
        assertEquals(24000, output.length());
    }
}
