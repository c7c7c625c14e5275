/*
 * Holds reverb settings in final private fields with no getters, so they are read only by name.
 * Renaming a field, or changing its type, such as the int cutoffs, changes what that reader must
 * look up.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * Reverb settings; active is 0 or 1. Its fields are read by the native sampling synth.
 */
@Keep
public class Reverb {

    private final int reverbActive;
    private final int reverbHPCutoff;
    private final int reverbLPCutoff;
    private final float reverbColor;
    private final float reverbLength;
    private final float reverbWet;

    public Reverb(int reverbActive, int reverbHPCutoff, int reverbLPCutoff, float reverbColor, float reverbLength, float reverbWet) {
        this.reverbActive = reverbActive;
        this.reverbHPCutoff = reverbHPCutoff;
        this.reverbLPCutoff = reverbLPCutoff;
        this.reverbColor = reverbColor;
        this.reverbLength = reverbLength;
        this.reverbWet = reverbWet;
    }
}
