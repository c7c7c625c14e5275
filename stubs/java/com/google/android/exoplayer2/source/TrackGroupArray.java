/*
 * Stand-in for ExoPlayer 2, which is not served (see README): a type that only appears in Player.EventListener's signatures.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
