/*
 * Holds the output channel count and shared mode that AudioLoop reads when it creates the native
 * loop.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class AudioEngineConfig {
    private int nbChannels;
    private int sharedMode;

    public AudioEngineConfig(int nbChannels, int sharedMode) {
        this.nbChannels = nbChannels;
        this.sharedMode = sharedMode;
    }

    public int getNbChannels() {
        return nbChannels;
    }

    public int getSharedMode() {
        return sharedMode;
    }
}
