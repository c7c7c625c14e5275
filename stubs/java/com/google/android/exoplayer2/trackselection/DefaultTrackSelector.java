/*
 * Stand-in for ExoPlayer 2, which is not served (see README): the track selector handed to ExoPlayerFactory; this player has one track.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
