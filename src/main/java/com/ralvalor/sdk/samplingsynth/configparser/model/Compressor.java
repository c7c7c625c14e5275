/*
 * Holds compressor settings in final private fields with no getters, so only code that looks
 * fields up by name can read them. @Keep stops shrinking from renaming or dropping those fields,
 * and renaming one here changes what that reader has to look up.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * Compressor settings; active is 0 or 1. Its fields are read by the native sampling synth.
 */
@Keep
public class Compressor {

    private final int compressorActive;
    private final float compressorAttack;
    private final int compressorRelease;
    private final int compressorKneeWidth;
    private final int compressorThreshold;
    private final float compressorRatio;
    private final float compressorOutputGain;

    /**
     * Stores each value unchecked, in the order given.
     */
    public Compressor(int compressorActive, float compressorAttack, int compressorRelease, int compressorKneeWidth, int compressorThreshold, float compressorRatio, float compressorOutputGain) {
        this.compressorActive = compressorActive;
        this.compressorAttack = compressorAttack;
        this.compressorRelease = compressorRelease;
        this.compressorKneeWidth = compressorKneeWidth;
        this.compressorThreshold = compressorThreshold;
        this.compressorRatio = compressorRatio;
        this.compressorOutputGain = compressorOutputGain;
    }
}
