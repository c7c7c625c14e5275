/*
 * Stand-in for ExoPlayer 2, which is not served (see README): the extractors factory handed to ExtractorMediaSource; SimpleExoPlayer reads WAV itself.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
