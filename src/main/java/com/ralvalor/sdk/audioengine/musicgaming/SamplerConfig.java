/*
 * Holds two counts, both fixed at construction and not checked: the number of sample players and
 * an input channel count that matches nativeLoadSamples' nbChannelsInput.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class SamplerConfig {
    private int nbSamplePlayer;
    private int nbChannelsInput;

    public SamplerConfig(int nbSamplePlayer, int nbChannelsInput) {
        this.nbSamplePlayer = nbSamplePlayer;
        this.nbChannelsInput = nbChannelsInput;
    }

    public int getNbSamplePlayer() {
        return nbSamplePlayer;
    }

    public int getNbChannelsInput() {
        return nbChannelsInput;
    }
}
