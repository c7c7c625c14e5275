/*
 * Declares JNI methods for a native audio loop, where the start, pause, stop and destroy calls
 * each take the handle held in audioLoopPointer, a field this class never assigns itself.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeAudioLoop {

    protected long audioLoopPointer;

    public long getAudioLoopPointer() {
        return audioLoopPointer;
    }

    protected native long nativeInitAudioLoop(int samplingRate, int framesPerBurst, int nbChannels, long samplerUnitPointer, long samplingSynthUnitPointer, int sharedMode);

    protected native void nativeStartAudioLoop(long audioLoopPointer);

    protected native void nativePauseAudioLoop(long audioLoopPointer);

    protected native void nativeStopAudioLoop(long audioLoopPointer);

    protected native void nativeDestroy(long audioLoopPointer);
}
