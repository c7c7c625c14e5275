/*
 * Stand-in for ExoPlayer 2, which is not served (see README): the data source factory handed to ExtractorMediaSource; files are read by SimpleExoPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
