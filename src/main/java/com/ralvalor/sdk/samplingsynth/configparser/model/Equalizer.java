package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * Equalizer settings: one gain per center frequency; active is 0 or 1. Its fields are read by the native sampling synth.
 */
@Keep
public class Equalizer {

    private final int equalizerActive;
    private final float[] equalizerCenterFrequencies;
    private final float[] equalizerGains;

    public Equalizer(int equalizerActive, float[] equalizerCenterFrequencies, float[] equalizerGains) {
        this.equalizerActive = equalizerActive;
        this.equalizerCenterFrequencies = equalizerCenterFrequencies;
        this.equalizerGains = equalizerGains;
    }
}
