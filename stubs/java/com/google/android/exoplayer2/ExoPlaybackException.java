/*
 * Stand-in for ExoPlayer 2, which is not served (see README): the error a player reports when its source can't be read.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
