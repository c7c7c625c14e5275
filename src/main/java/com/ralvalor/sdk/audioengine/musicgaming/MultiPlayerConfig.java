/*
 * Carries one count, the number of music players, fixed at construction and not checked.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class MultiPlayerConfig {
    private int numberPlayers;

    public MultiPlayerConfig(int numberPlayers) {
        this.numberPlayers = numberPlayers;
    }

    public int getNumberPlayers() {
        return numberPlayers;
    }
}
