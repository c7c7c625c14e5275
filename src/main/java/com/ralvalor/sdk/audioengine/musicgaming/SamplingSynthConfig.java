/*
 * Holds the sampling synth's track count and the most notes that may sound at once, both fixed at
 * construction and not checked.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class SamplingSynthConfig {
    private int numberTracks;
    private int maxNumberSimultaneousNotes;

    public SamplingSynthConfig(int numberTracks, int maxNumberSimultaneousNotes) {
        this.numberTracks = numberTracks;
        this.maxNumberSimultaneousNotes = maxNumberSimultaneousNotes;
    }

    public int getNumberTracks() {
        return numberTracks;
    }

    public int getMaxNumberSimultaneousNotes() {
        return maxNumberSimultaneousNotes;
    }
}
