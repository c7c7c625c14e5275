package com.ralvalor.sdk.audioengine.musicgaming;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Test data and waiting, shared by the tests and the example. */
public final class TestSupport {

    /** The test Opus files, in src/test/assets; their decoded lengths, in 48 kHz mono frames. */
    public static final String ASSET_A4 = "sounds/a4.opus";
    public static final String ASSET_E5 = "sounds/e5.opus";
    public static final int A4_FRAMES = 12000;
    public static final int E5_FRAMES = 24000;

    private TestSupport() {
    }

    /** The disk path of a test asset, as an app would name a file that it downloaded. */
    public static String diskPathOf(String asset) {
        return new File("src/test/assets", asset).getAbsolutePath();
    }

    /** Writes a silent 8 kHz mono 16-bit WAV file of the given length. */
    public static File writeWav(File file, int milliseconds) throws IOException {
        int frames = 8 * milliseconds;
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(new byte[2 * frames]), format, frames);
        AudioSystem.write(stream, AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Runs the main looper until the native extraction thread has finished the job. */
    public static Extraction.Status await(Extraction.Job job) throws InterruptedException {
        for (int i = 0; i < 500 && job.getStatus() == Extraction.Status.InProgress; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return job.getStatus();
    }
}
