/*
 * Declares the native entry points of a sampler for subclasses to call, and exposes through
 * getNativePointer the handle they keep in samplerPointer after initialization.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeSamplerUnit {

    /**
     * Native handle given by nativeInitSamplerWithListener. Every other native call takes it.
     */
    protected long samplerPointer;

    public long getNativePointer() {
        return samplerPointer;
    }

    protected native long nativeInitSamplerWithListener(int samplingRate, int nbSamplePlayer, int maxFrames, SamplerUnit.Listener listener);

    protected native void nativeLoadSamples(long samplerPointer, String[] filePaths, int[] ids, int nbChannelsInput);

    protected native void nativePlaySample(long samplerPointer, int sampleIndex);

    protected native void nativeStopSample(long samplerPointer, int sampleIndex);

    protected native float nativeGetDuration(long samplerPointer, int sampleIndex);

    /**
     * This class never resets samplerPointer, so after this call the stored handle still holds its
     * old value.
     */
    protected native void nativeDestroy(long samplerPointer);
}
