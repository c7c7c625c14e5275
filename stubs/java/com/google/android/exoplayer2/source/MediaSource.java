/*
 * Stand-in for ExoPlayer 2, which is not served (see README): a media item to prepare, known by its Uri.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
