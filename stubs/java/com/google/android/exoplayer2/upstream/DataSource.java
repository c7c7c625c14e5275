/*
 * Stand-in for ExoPlayer 2, which is not served (see README): a source of media data.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
