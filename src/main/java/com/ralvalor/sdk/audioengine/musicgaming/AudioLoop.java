/*
 * Java side of the native audio loop: the constructor creates the native loop from the device
 * rate, buffer size, config and unit handles and stores the returned pointer, and the other
 * methods pass that pointer to native start, pause, stop and destroy calls.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.support.annotation.Nullable;

public class AudioLoop extends NativeAudioLoop {

    public AudioLoop(int sampleRate,
                     int framesPerBurst,
                     AudioEngineConfig audioEngineConfig,
                     @Nullable SamplerUnit samplerUnit,
                     @Nullable SamplingSynthUnit samplingSynthUnit) {
        // A missing unit is passed to native code as pointer 0.
        long samplerUnitPointer = samplerUnit != null ? samplerUnit.getNativePointer() : 0;
        long samplingSynthUnitPointer = samplingSynthUnit != null ? samplingSynthUnit.getNativePointer() : 0;
        audioLoopPointer = nativeInitAudioLoop(sampleRate, framesPerBurst, audioEngineConfig.getNbChannels(), samplerUnitPointer, samplingSynthUnitPointer, audioEngineConfig.getSharedMode());
    }

    public void startAudioLoop() {
        nativeStartAudioLoop(audioLoopPointer);
    }

    public void pauseAudioLoop() {
        nativePauseAudioLoop(audioLoopPointer);
    }

    public void stopAudioLoop() {
        nativeStopAudioLoop(audioLoopPointer);
    }

    public void destroy() {
        // The loop is stopped before its native state is destroyed.
        stopAudioLoop();
        nativeDestroy(audioLoopPointer);
    }

}
