/*
 * Stand-in for ExoPlayer 2, which is not served (see README): a player that renders no sound but
 * keeps a WAV file's time. Its listeners are called on the looper of the thread that made it.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SimpleExoPlayer {

    /**
     * ExoPlayer's C.TIME_UNSET is Long.MIN_VALUE + 1; this stub reports -1 for an unknown
     * duration.
     */
    private static final long TIME_UNSET = -1;

    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;

    private int state = Player.STATE_IDLE;
    private boolean playWhenReady = false;
    private long durationMs = TIME_UNSET;
    /** Position at positionRealtimeMs; it advances from there while playing. */
    private long positionMs = 0;
    private long positionRealtimeMs = 0;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private int repeatMode = Player.REPEAT_MODE_OFF;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** No audio output is opened, so there is no session. */
    public int getAudioSessionId() {
        return 0;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) {
            return positionMs;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - positionRealtimeMs;
        return Math.min(durationMs, positionMs + (long) (elapsedMs * playbackParameters.speed));
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacks(endOfMedia);
        notifyListeners(listener -> listener.onLoadingChanged(true));
        try {
            File file = new File(mediaSource.getUri().getPath());
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            durationMs = (long) (format.getFrameLength() * 1000.0 / format.getFormat().getFrameRate());
        } catch (IOException | UnsupportedAudioFileException e) {
            durationMs = TIME_UNSET;
            notifyListeners(listener -> listener.onLoadingChanged(false));
            setState(Player.STATE_IDLE);
            notifyListeners(listener -> listener.onPlayerError(new ExoPlaybackException(e)));
            return;
        }
        notifyListeners(listener -> listener.onLoadingChanged(false));
        positionMs = 0;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        setState(Player.STATE_READY);
        scheduleEndOfMedia();
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        keepPosition();
        this.playWhenReady = playWhenReady;
        scheduleEndOfMedia();
        final int currentState = state;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, currentState));
    }

    /**
     * ExoPlayer notifies onSeekProcessed after a seek; this stub only resets the position and end
     * timer, with no seek event.
     */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (state == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        }
        scheduleEndOfMedia();
    }

    public void stop() {
        keepPosition();
        handler.removeCallbacks(endOfMedia);
        setState(Player.STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * ExoPlayer reports onPlaybackParametersChanged to listeners; this stub changes the speed
     * silently.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        keepPosition();
        this.playbackParameters = playbackParameters;
        scheduleEndOfMedia();
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /**
     * ExoPlayer notifies onRepeatModeChanged; this stub only stores the mode, which is read when
     * the media ends.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    private boolean isAdvancing() {
        return playWhenReady && state == Player.STATE_READY;
    }

    /** Makes the current position the new starting point, before a change of pace. */
    private void keepPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (isAdvancing()) {
            long remainingMs = (long) Math.ceil((durationMs - positionMs) / playbackParameters.speed);
            handler.postDelayed(endOfMedia, remainingMs);
        }
    }

    private void onEndOfMedia() {
        if (repeatMode == Player.REPEAT_MODE_ONE) {
            seekTo(0);
        } else {
            positionMs = durationMs;
            setState(Player.STATE_ENDED);
        }
    }

    private void setState(final int newState) {
        state = newState;
        final boolean currentPlayWhenReady = playWhenReady;
        notifyListeners(listener -> listener.onPlayerStateChanged(currentPlayWhenReady, newState));
    }

    private void notifyListeners(final Consumer<Player.EventListener> event) {
        handler.post(() -> {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                event.accept(listener);
            }
        });
    }
}
