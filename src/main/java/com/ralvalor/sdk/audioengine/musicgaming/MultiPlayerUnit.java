package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.ralvalor.sdk.player.Player;
import com.ralvalor.sdk.player.PlayerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic class which can play any music.
 * This plugin has been adapted for the usage:<br/>
 * <ul>
 *     <li>Starting and stopping musics,</li>
 *     <li>Having a callback at producer when a music is finished,</li>
 *     <li>Still allowing to handle multiple players in the case user wishes to crossfade them,</li>
 *     <li>Defining a few audio parameters: volume and speed.</li>
 * </ul>
 */
public class MultiPlayerUnit {

    /**
     * A callback for transmitting playback information to the producer.
     */
    public interface Listener {

        /**
         * Callback for notifying that a loading phase of a player started or stopped.
         * @param i Number of the Player changed.
         * @param loading If a Player is loading.
         */
        void onLoadingStateChanged(int i, boolean loading);

        /**
         * Callback for notifying that a playing phase of a player started or stopped.<br/>
         * Can simply be deduced from {@link Player#isPlaying()}.
         * @param i Index of the player which changed its state of playing.
         * @param playing If the player is playing.
         */
        void onPlayingStateChanged(int i, boolean playing);

        /**
         * Callback called when the sound a player is playing reached its end.
         * @param i Index of the player which reached its end
         */
        void onEndOfFileReached(int i);
    }

    /**
     * Parallel lists: playerListeners.get(i) is the listener registered on players.get(i). Their
     * indexes are the player indexes every public method takes, and an index outside 0 to
     * getNumberOfPlayers()-1 throws IndexOutOfBoundsException.
     */
    private final List<Player> players;
    private final List<Player.PlayerListener> playerListeners;

    /**
     * May be null, and every forwarding callback checks it first.
     */
    private Listener listener;

    /**
     * The number of players is fixed here for the life of the unit.
     */
    MultiPlayerUnit(Context applicationContext, int nbPlayer) {
        // Create and initialize the players.
        players = new ArrayList<>(nbPlayer);
        playerListeners = new ArrayList<>(nbPlayer);
        for (int i = 0; i < nbPlayer; i++) {
            // The listener captures i, so each callback reports the index of its own player.
            Player.PlayerListener playerListener = createPlayerListener(i);
            Player player = PlayerProvider.create(applicationContext);
            player.registerListener(playerListener);
            playerListeners.add(playerListener);
            players.add(player);
        }
    }

    /**
     * Setup the player with a source file to play.<br/>
     * Its playing parameters can be set with:<br/>
     * - {@link #setVolume(int, float)}<br/>
     * - {@link #setRepeat(int, boolean)}<br/>
     * - {@link #setSpeed(int, float)}<br/><br/>
     *
     * Allows to listen the changes in playing with {@link MultiPlayerUnit.Listener}
     * @param player Index of the Player to be loaded a source file.
     * @param sourcePath Path of the file to load.
     */
    public void loadMusic(int player, String sourcePath) {
        players.get(player).load(sourcePath);
    }

    /**
     * Starts the player with currently loaded source music
     * @param player Index of the player to play from its position
     */
    public void playMusic(int player) {
        players.get(player).play();
    }

    /**
     * Pauses current player.
     * @param player Index of the player to pause its playing of the music
     */
    public void pauseMusic(int player) {
        players.get(player).pause();
    }

    /**
     * Convenient method to stop any current playing.
     * @param player Index of the player to stop its music
     */
    public void stopMusic(int player) {
        players.get(player).stop();
    }

    /**
     * Getter on the playing information of a player.
     * @param player Index of the player
     * @return True if the player matching the index is playing.
     */
    public boolean isPlaying(int player) {
        return players.get(player).isPlaying();
    }

    /**
     * Getter on the number of players handled by this unit
     * @return Number of players
     */
    public int getNumberOfPlayers() {
        return players.size();
    }

    /**
     * Apply a value to the volume of a player.
     * @param player Index of the player to apply the volume change
     * @param volume New volume value to apply ; it cannot be below zero, neither above one.
     */
    public void setVolume(int player, @FloatRange(from = 0.0f, to = 1.0f) float volume) {
        players.get(player).setVolume(volume);
    }

    /**
     * Retrieve the volume currently applied on a player.
     * @param player Index of the player to get its volume value from ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @return Volume currently applied to the source music.
     */
    @FloatRange(from = 0.0f, to = 1.0f)
    public float getVolume(int player) {
        return players.get(player).getVolume();
    }

    /**
     * Apply a value to the playing speed of a player, you should note the playing speed is constant and doesn't modulate over time.
     * @param player Index of the player to apply the speed change
     * @param speed New playing speed value to apply ; it cannot be zero, nor below.<br/>
     *                  A good value is 1 for x1 speed, 2 for x2 and so.
     */
    public void setSpeed(int player, float speed) {
        players.get(player).setSpeed(speed);
    }

    /**
     * Retrieve the current speed of a player.
     * @param player Index of the player to get its speed value ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @return Playing speed currently applied to the source music.
     */
    public float getSpeed(int player) {
        return players.get(player).getSpeed();
    }

    /**
     * Getter applied to a player to know if it will restart from scratch after a end of music is reached.
     * @param player Index of the player to get the in-repeat state ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @return True if after {@link Listener#onEndOfFileReached(int)} will start to playing again from scratch.
     */
    public boolean isRepeat(int player) {
        return players.get(player).isRepeating();
    }

    /**
     * Setter on the state of repeat to know if it will restart from scratch after a end of music is reached.
     * @param player Index of the player to get the in-repeat state ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @param repeat New repeat value to apply to the concerned player.
     */
    public void setRepeat(int player, boolean repeat) {
        players.get(player).setRepeating(repeat);
    }

    /**
     * Getter on the current position of the player, also the elapsed duration of the music in a valid state.
     * @param player Index of the player to get the position value ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @return Current position of the player in seconds.
     */
    public double getPosition(int player) {
        // The player works in milliseconds: 1500 becomes 1.5 seconds.
        return players.get(player).getCurrentPosition() / 1000.0;

    }

    /**
     * Getter on the duration of the loaded music.
     * @param player Index of the player to get the duration value ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @return Duration of the music in seconds.
     */
    public double getDuration(int player) {
        // Milliseconds to seconds, e.g. 90000 becomes 90.0.
        return players.get(player).getDuration() / 1000.0;
    }

    /**
     * Seek to an absolute playing position in the track.
     * @param player Index of the player to get the seek value ;
     *                    it cannot be below zero or over the number of players of this PlayerUnit.
     * @param absolutePosition Position value to apply in seconds.
     */
    public void seek(int player, float absolutePosition) {
        // Seconds to milliseconds. The cast drops any fraction, so 2.5004 becomes 2500.
        players.get(player).seek((long)(absolutePosition * 1000.0));
    }

    /**
     * Setter on the listener called on playing states.
     * @param listener Listener listening to states of a player ; a null listener is permitted.
     */
    public void setListener(MultiPlayerUnit.Listener listener) {
        // Read at callback time by every player listener, so a change applies to all players at
        // once without re-registering.
        this.listener = listener;
    }

    /**
     * Each listener is detached before its player stops, so the stop is not forwarded to the
     * Listener. Afterwards both lists are empty: getNumberOfPlayers returns 0 and any index
     * throws.
     */
    void destroy() {
        for (int i = 0; i < players.size(); i++) {
            Player.PlayerListener listener = playerListeners.get(i);
            Player player = players.get(i);
            player.unregisterListener(listener);
            player.stop();
        }
        playerListeners.clear();
        players.clear();
        listener = null;
    }

    /**
     * Reads the listener field on each call instead of capturing it, so a later setListener or
     * destroy is picked up.
     */
    private Player.PlayerListener createPlayerListener(final int playerIndex) {
        return new Player.PlayerListener() {
            @Override
            public void onLoadingStateChanged(boolean isLoading) {
                if (listener != null) {
                    listener.onLoadingStateChanged(playerIndex, isLoading);
                }
            }

            @Override
            public void onPlayingStateChanged(boolean isPlaying) {
                if (listener != null) {
                    listener.onPlayingStateChanged(playerIndex, isPlaying);
                }
            }

            @Override
            public void onEndOfFileReached() {
                if (listener != null) {
                    listener.onEndOfFileReached(playerIndex);
                }
            }
        };
    }
}
