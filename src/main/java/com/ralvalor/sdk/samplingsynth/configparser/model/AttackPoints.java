package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * Velocity to attack time curve: two end points and two control points. Its fields are read by the native sampling synth.
 */
@Keep
public class AttackPoints {

    private final int vAttMin;
    private final float attMin;
    private final int vAttMax;
    private final float attMax;
    private final float ax1;
    private final float ay1;
    private final float ax2;
    private final float ay2;

    public AttackPoints(int vAttMin, float attMin, int vAttMax, float attMax, float ax1, float ay1, float ax2, float ay2) {
        this.vAttMin = vAttMin;
        this.attMin = attMin;
        this.vAttMax = vAttMax;
        this.attMax = attMax;
        this.ax1 = ax1;
        this.ay1 = ay1;
        this.ax2 = ax2;
        this.ay2 = ay2;
    }
}
