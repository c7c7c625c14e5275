package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * Velocity to gain curve: two end points and two control points. Its fields are read by the native sampling synth.
 */
@Keep
public class GainPoints {

    private final int vMini;
    private final float gMini;
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;
    private final int vMaxi;
    private final float gMaxi;

    public GainPoints(int vMini, float gMini, float x1, float y1, float x2, float y2, int vMaxi, float gMaxi) {
        this.vMini = vMini;
        this.gMini = gMini;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.vMaxi = vMaxi;
        this.gMaxi = gMaxi;
    }
}
