/*
 * Checks Extraction on sampler and synth requests. Asset and disk Opus files end up as PCM output
 * files, a file that is not Opus ends the job in Error, and removeUnusedFiles deletes a sampler
 * output the request does not produce while keeping the one it does.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static com.ralvalor.sdk.audioengine.musicgaming.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ExtractionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Output folder for sampler requests inside the app's files directory; asset outputs get names
     * such as sounds_a4.mwma.
     */
    private final File samplerDir = new File(context.getFilesDir(), "mgae_resources/sampler");

    @Test
    public void extractsAssetAndDiskFilesToPcm() throws Exception {
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath(ASSET_A4);
        request.addDiskPath(diskPathOf(ASSET_E5));

        // extract returns at once with the job InProgress; await waits for the final status.
        Extraction.Job job = Extraction.extract(context, request);
        assertEquals(Extraction.Status.InProgress, job.getStatus());
        assertEquals(Extraction.Status.Success, await(job));

        // Each frame takes 2 bytes of output, so the file length is twice the frame count.
        assertEquals(2 * A4_FRAMES, new File(samplerDir, "sounds_a4.mwma").length());
        // Disk paths get their target from FileUtils.convertSourcePathToTargetPath, so the test
        // asks it for the file name.
        String diskTarget = FileUtils.convertSourcePathToTargetPath(context, FileGroup.Sampler, diskPathOf(ASSET_E5));
        assertEquals(2 * E5_FRAMES, new File(diskTarget).length());
        // The temporary copy of the asset is gone.
        assertFalse(new File(context.getFilesDir(), ASSET_A4).exists());

        // Extracting files that are already present reports Success at once, with no InProgress
        // stage.
        assertEquals(Extraction.Status.Success, Extraction.extract(context, request).getStatus());
    }

    @Test
    public void fileThatIsNotOpusEndsInError() throws Exception {
        File notOpus = new File(context.getFilesDir(), "notes.opus");
        try (FileWriter writer = new FileWriter(notOpus)) {
            writer.write("not an ogg stream");
        }
        Extraction.Request request = Extraction.createRequestForSamplingSynthFiles();
        // A text file named .opus is enough to make the job fail, so its contents, not the
        // extension, decide the result.
        request.addDiskPath(notOpus.getAbsolutePath());

        assertEquals(Extraction.Status.Error, await(Extraction.extract(context, request)));
    }

    @Test
    public void removeUnusedFilesKeepsOnlyRequestedFiles() throws Exception {
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath(ASSET_A4);
        assertEquals(Extraction.Status.Success, await(Extraction.extract(context, request)));
        File unused = new File(samplerDir, "old.mwma");
        assertTrue(unused.createNewFile());

        Extraction.removeUnusedFiles(context, request);

        assertFalse(unused.exists());
        assertEquals(2 * A4_FRAMES, new File(samplerDir, "sounds_a4.mwma").length());
    }
}
