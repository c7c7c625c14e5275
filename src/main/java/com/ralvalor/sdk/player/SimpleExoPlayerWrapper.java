/*
 * Adapts a SimpleExoPlayer to the Player interface. Most methods delegate directly; load wraps a
 * path or URI string in an extractor media source built from the shared data source factory, and
 * the speed and pitch setters rebuild PlaybackParameters while keeping the other value. An
 * ExoPlayer event listener, added in the constructor, turns playback state reports into the cached
 * playing flag and into calls on the single registered PlayerListener. Registering a listener
 * replaces any earlier one.
 */
package com.ralvalor.sdk.player;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

class SimpleExoPlayerWrapper implements Player {

    private final SimpleExoPlayer simpleExoPlayer;
    /**
     * Used by every load call to open the media that the parsed URI points to.
     */
    private final DataSource.Factory dataSourceFactory;

    /**
     * Changes only on STATE_READY, STATE_ENDED and STATE_IDLE. play(), pause() and stop() do not
     * set it, so isPlaying() stays unchanged until ExoPlayer reports the new state.
     */
    private boolean isPlayingInternal = false;
    /**
     * One listener slot; null means events are dropped, and the event listener checks it before
     * each call.
     */
    @Nullable
    private Player.PlayerListener playerListener = null;

    /**
     * PlayerProvider creates instances through this package-private constructor.
     */
    SimpleExoPlayerWrapper(SimpleExoPlayer simpleExoPlayer, DataSource.Factory dataSourceFactory) {
        this.simpleExoPlayer = simpleExoPlayer;
        this.dataSourceFactory = dataSourceFactory;
        // add exo player listener
        this.simpleExoPlayer.addListener(createExoPlayerEventListener());
    }

    // --------------------------------------------------------------------------------------------
    // Player public methods
    // --------------------------------------------------------------------------------------------
    @Override
    public int getAudioSessionId() {
        return this.simpleExoPlayer.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        return this.isPlayingInternal;
    }

    @Override
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET, a negative value, while the duration is unknown, for
        // example before a source is prepared; seek relies on that.
        return this.simpleExoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return this.simpleExoPlayer.getCurrentPosition();
    }

    @Override
    public void load(String filePath) {
        // Uri.parse accepts a bare file path, which the default data source opens as a local file;
        // the null handler and listener mean load errors are not reported here, only through the
        // player state.
        MediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(filePath),
                this.dataSourceFactory,
                new DefaultExtractorsFactory(), null, null);
        // prepare replaces any earlier source; playback starts only once play has set
        // playWhenReady and the source reaches READY.
        this.simpleExoPlayer.prepare(mediaSource);
    }

    @Override
    public void play() {
        this.simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        this.simpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Stopping drops the player to IDLE, which clears the playing flag through the event
        // listener and needs a new load before playing again.
        this.simpleExoPlayer.stop();
    }

    @Override
    public void release() {
        this.simpleExoPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        this.simpleExoPlayer.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return this.simpleExoPlayer.getVolume();
    }

    @Override
    public void setSpeed(float speed) {
        // Keeps the current pitch: with pitch 1.0, setSpeed(1.5) yields speed 1.5 and pitch 1.0.
        // setPitch below mirrors this.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, this.simpleExoPlayer.getPlaybackParameters().pitch);
        this.simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public float getSpeed() {
        return this.simpleExoPlayer.getPlaybackParameters().speed;
    }

    @Override
    public void setPitch(float pitch) {
        PlaybackParameters playbackParameters = new PlaybackParameters(this.simpleExoPlayer.getPlaybackParameters().speed, pitch);
        this.simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public float getPitch() {
        return this.simpleExoPlayer.getPlaybackParameters().pitch;
    }

    @Override
    public void setRepeating(boolean isRepeat) {
        this.simpleExoPlayer.setRepeatMode(isRepeat
                ? com.google.android.exoplayer2.Player.REPEAT_MODE_ONE
                : com.google.android.exoplayer2.Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isRepeating() {
        int repeatMode = this.simpleExoPlayer.getRepeatMode();
        // Any mode but OFF counts, so REPEAT_MODE_ALL set directly on ExoPlayer also reads as
        // repeating.
        return repeatMode != com.google.android.exoplayer2.Player.REPEAT_MODE_OFF;
    }


    @Override
    public boolean seek(long seekTimeMs) {
        long duration = getDuration();
        // A negative duration means it is unknown, so the seek is refused and false is returned.
        if (duration < 0) {
            return false;
        }

        // Clamps into [0, duration]: with a 10000 ms duration, -500 becomes 0, 12000 becomes 10000
        // and 4000 stays 4000.
        long limitedSeekTime = Math.min(Math.max(0, seekTimeMs), duration);
        this.simpleExoPlayer.seekTo(limitedSeekTime);
        return true;
    }

    @Override
    public void registerListener(Player.PlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void unregisterListener(Player.PlayerListener listener) {
        // A different listener leaves the current one in place.
        if (this.playerListener == listener) {
            this.playerListener = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Player private methods
    // --------------------------------------------------------------------------------------------
    private com.google.android.exoplayer2.Player.EventListener createExoPlayerEventListener() {
        return new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                // NO-OP
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // NO-OP
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Loading changes are forwarded whatever the playing state.
                if (playerListener != null) {
                    playerListener.onLoadingStateChanged(isLoading);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // Buffering leaves the playing flag as it was.
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        // Saved before clearing so the playing-changed event fires only when
                        // playback actually ran into the end; onEndOfFileReached is sent on every
                        // ENDED report while a listener is set.
                        boolean isPlayingBeforeEndOfFile = isPlayingInternal;
                        isPlayingInternal = false;
                        if (playerListener != null) {
                            if (isPlayingBeforeEndOfFile) {
                                playerListener.onPlayingStateChanged(isPlayingInternal);
                            }
                            playerListener.onEndOfFileReached();
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        // Stopped, or failed to load: not playing. As on READY, the listener is
                        // notified only when the flag changes.
                        boolean wasPlaying = isPlayingInternal;
                        isPlayingInternal = false;
                        if (wasPlaying && playerListener != null) {
                            playerListener.onPlayingStateChanged(isPlayingInternal);
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        // READY with playWhenReady true means playing, and READY while paused
                        // means not. Example: the flag is false, play() then READY reports true,
                        // the flag flips and the listener gets true; a later pause reports READY
                        // with false and the listener gets false.
                        boolean isPlayingChanged = isPlayingInternal != playWhenReady;
                        isPlayingInternal = playWhenReady;
                        if (isPlayingChanged && playerListener != null) {
                            playerListener.onPlayingStateChanged(isPlayingInternal);
                        }
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                // NO-OP
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                // NO-OP
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // NO-OP
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // NO-OP
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                // NO-OP
            }

            @Override
            public void onSeekProcessed() {
                // NO-OP
            }
        };
    }
}
