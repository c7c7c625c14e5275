/*
 * Bundles a parsed instrument for the native synth: its sample notes, cutoff curve data, release
 * and back-to-top times, one object each for the gain curve, attack curve, reverb, compressor and
 * equalizer, plus a sustain pedal mode string and a version number.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * A whole version 5 instrument, as parsed by the JSONParser. Its fields are read by the native sampling synth.
 */
@Keep
public class SynthesizerSpec {

    private final Note[] notes;
    /**
     * Stored apart from notes and not checked against notes.length here.
     */
    private final int numberOfSamples;
    private final float[][] cutoffLogControlPoints;
    private final float[] cutoffMidi;
    private final float[] cutoffVelocity;
    private final float releaseTime;
    private final float backToTopTime;
    private final GainPoints gainPoints;
    private final Reverb reverb;
    private final Compressor compressor;
    private final Equalizer equalizer;
    private final AttackPoints attackPoints;
    private final String sustainPedalMode;
    private final int version;

    /**
     * Keeps every argument as given, without copying arrays or checking for null, so a later
     * change to a passed array is visible through this object.
     */
    public SynthesizerSpec(Note[] notes,
                           int numberOfSamples,
                           float[][] cutoffLogControlPoints,
                           float[] cutoffMidi,
                           float[] cutoffVelocity,
                           float releaseTime,
                           float backToTopTime,
                           GainPoints gainPoints,
                           Reverb reverb,
                           Compressor compressor,
                           Equalizer equalizer,
                           AttackPoints attackPoints,
                           String sustainPedalMode,
                           int version) {
        this.notes = notes;
        this.numberOfSamples = numberOfSamples;
        this.cutoffLogControlPoints = cutoffLogControlPoints;
        this.cutoffMidi = cutoffMidi;
        this.cutoffVelocity = cutoffVelocity;
        this.releaseTime = releaseTime;
        this.backToTopTime = backToTopTime;
        this.gainPoints = gainPoints;
        this.reverb = reverb;
        this.compressor = compressor;
        this.equalizer = equalizer;
        this.attackPoints = attackPoints;
        this.sustainPedalMode = sustainPedalMode;
        this.version = version;
    }
}
