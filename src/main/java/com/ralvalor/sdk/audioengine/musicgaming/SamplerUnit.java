package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which will trigger samples with minimal time of triggering.<br/>
 * They are controlled with start playing and stop playing.<br/><br/>
 *
 * It is made for fluidly triggering multiple samples of music, with a maximal access point
 * like pads on a pad keyboard, or any action leading to sound trigger.<br/><br/>
 */
public class SamplerUnit extends NativeSamplerUnit {

    private final Context context;

    private InternalListenerWrapper listenerWrapper;
    private int nbChannelsInput;

    SamplerUnit(Context applicationContext, int samplingRate, int nbSamplePlayer, int maxFrames, int nbChannelsInput) {
        // Only the application context is kept, so the unit never holds a shorter-lived context.
        this.context = applicationContext.getApplicationContext();
        this.nbChannelsInput = nbChannelsInput;
        listenerWrapper = new InternalListenerWrapper();
        // The native sampler keeps the wrapper registered here. setListener only changes what the
        // wrapper forwards to.
        samplerPointer = nativeInitSamplerWithListener(samplingRate, nbSamplePlayer, maxFrames, listenerWrapper);
        // A non-positive handle means native init failed. Throwing prevents a unit with an
        // unusable handle.
        if (samplerPointer <= 0) {
            throw new IllegalStateException("Native init failed.");
        }
    }

    /**
     * A sample's index is its position in the holder, as used by playSample, stopSample and
     * getDuration. Asset and disk entries map to targets the same way, by path under the Sampler
     * group, and placeholders are created for missing ones. Files should therefore be extracted
     * first with a Sampler request of the same paths.
     */
    public void load(SamplePathHolder sampleHolder) {
        List<SamplePathHolder.Entry> entries = sampleHolder.getEntries();
        int nbEntries = entries.size();
        List<String> sourcePaths = new ArrayList<>(nbEntries);
        String[] targetPaths = new String[nbEntries];
        int[] ids = new int[nbEntries];
        for (int i = 0; i < nbEntries; i++) {
            SamplePathHolder.Entry entry = entries.get(i);
            sourcePaths.add(entry.filePath);
            ids[i] = i;
        }
        try {
            // toArray fills the presized array, keeping target i paired with ids[i] = i.
            targetPaths = FileUtils.convertSourcePathsToTargetPaths(context, FileGroup.Sampler, sourcePaths).toArray(targetPaths);
            nativeLoadSamples(samplerPointer, targetPaths, ids, nbChannelsInput);
        } catch (IOException e) {
            // All loading failed
            throw new IllegalStateException("load failed", e);
        }
    }

    public void setListener(Listener listener) {
        listenerWrapper.setListener(listener);
    }

    public void playSample(int sampleIndex) {
        nativePlaySample(samplerPointer, sampleIndex);
    }

    public void stopSample(int sampleIndex) {
        nativeStopSample(samplerPointer, sampleIndex);
    }

    public float getDuration(int sampleIndex) {
        return nativeGetDuration(samplerPointer, sampleIndex);
    }

    void destroy() {
        nativeDestroy(samplerPointer);
    }

    public interface Listener {
        void onSampleStarted(int sampleNumber);
        void onSampleStopped(int sampleNumber);
    }

    /**
     * Forwards native callbacks to an optional listener. With none set, events are dropped.
     */
    private static class InternalListenerWrapper implements Listener {

        private Listener optionalListener;

        private void setListener(Listener listener) {
            this.optionalListener = listener;
        }

        @Override
        public void onSampleStarted(int sampleNumber) {
            if (optionalListener != null) {
                optionalListener.onSampleStarted(sampleNumber);
            }
        }

        @Override
        public void onSampleStopped(int sampleNumber) {
            if (optionalListener != null) {
                optionalListener.onSampleStopped(sampleNumber);
            }
        }


    }

    public static class SamplePathHolder {

        private final List<Entry> entries = new ArrayList<>();

        /**
         * Add a path for being loaded as asset.<br/>
         * If you are looking for loading external files at disk, see documentation of {@link SamplerUnit.SamplePathHolder#addDiskPath(String)}.
         * @param path Path of the asset file
         */
        public void addAssetPath(String path) {
            entries.add(new Entry(true, path));
        }

        /**
         * Add a path for being loaded as a file on disk.<br/>
         * If you are looking for loading assets, you should see documentation of {@link SamplerUnit.SamplePathHolder#addAssetPath(String)}
         * @param path File path on the disk of the music to access.
         */
        public void addDiskPath(String path) {
            entries.add(new Entry(false, path));
        }

        public List<Entry> getEntries() {
            return entries;
        }

        private static class Entry {

            final boolean isAssetPath;
            final String filePath;

            private Entry(boolean isAssetPath, String filePath) {
                this.isAssetPath = isAssetPath;
                this.filePath = filePath;
            }

        }

    }

}
