/*
 * Declares the operations of a music player: loading a file path, play, pause, stop and a
 * millisecond seek, reading its state, setting volume, speed, pitch and repeat, and registering
 * listeners that hear changes in loading and playing and the end of the file.
 */
package com.ralvalor.sdk.player;

/**
 * A music player, as built by {@link PlayerProvider}. Times are in milliseconds.
 */
public interface Player {

    int getAudioSessionId();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void load(String filePath);

    void play();

    void pause();

    void stop();

    void release();

    void setVolume(float volume);

    float getVolume();

    void setSpeed(float speed);

    float getSpeed();

    void setPitch(float pitch);

    float getPitch();

    void setRepeating(boolean isRepeat);

    boolean isRepeating();

    boolean seek(long seekTimeMs);

    void registerListener(PlayerListener listener);

    void unregisterListener(PlayerListener listener);

    interface PlayerListener {
        void onLoadingStateChanged(boolean isLoading);

        void onPlayingStateChanged(boolean isPlaying);

        void onEndOfFileReached();
    }
}
