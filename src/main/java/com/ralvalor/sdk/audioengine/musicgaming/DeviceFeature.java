/*
 * Process-wide holder of the device's preferred output sample rate and frames per buffer. init
 * builds it once from a Context; later init calls return that same instance and ignore their
 * Context until release clears it. Values come from AudioManager properties only on devices
 * reporting the low-latency audio feature at API 17 or higher; otherwise the 48000 and 480
 * defaults stay.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;

public class DeviceFeature {

    private static final String TAG = "DeviceFeature";

    /**
     * Defaults kept when the device gives no value; each property is applied on its own, so a
     * device reporting only a sample rate of 44100 ends with 44100 and 480.
     */
    private int mFrameRate              = 48000;
    private int mFramesPerBuffer        = 480;

    private static DeviceFeature sInstance = null;

    public static DeviceFeature getInstance() {
        if (sInstance == null) {
            // getInstance never creates the instance, so init must have run first.
            throw new IllegalStateException("Singleton has not been initialized. Use init(Context) to initialize it at least the first time.");
        } else {
            return sInstance;
        }

    }

    public static DeviceFeature init(@NonNull Context ctx)
    {
        if (sInstance == null) {
            sInstance = new DeviceFeature(ctx);
        }

        return sInstance;
    }

    public static void release() {
        sInstance = null;
    }

    private DeviceFeature(@NonNull Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        boolean lowLatency = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

        if (lowLatency && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            AudioManager audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            // The property is a decimal string or null; a non-numeric value would make parseInt
            // throw NumberFormatException out of init.
            String outputSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (outputSampleRate != null) {
                mFrameRate = Integer.parseInt(outputSampleRate);
            }

            String outputFramesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (outputFramesPerBuffer != null) {
                mFramesPerBuffer = Integer.parseInt(outputFramesPerBuffer);
            }
        }
    }

    public int getFramesPerBuffer()
    {
        return mFramesPerBuffer;
    }

    public int getFrameRate()
    {
        return mFrameRate;
    }
}
