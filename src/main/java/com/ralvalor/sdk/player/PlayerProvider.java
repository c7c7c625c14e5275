/*
 * Builds a Player backed by ExoPlayer: a SimpleExoPlayer with default renderers and track
 * selector, plus a data source factory for later loads, both handed to SimpleExoPlayerWrapper.
 */
package com.ralvalor.sdk.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerProvider {

    public static Player create(Context context) {
        // Extension renderers are off, so only the built-in decoders are used.
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, new DefaultTrackSelector());

        // The user agent combines "MusicPlayer" with app and library version info; the factory
        // covers local files and content URIs as well as HTTP, where the agent is sent.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "MusicPlayer"));

        // The wrapper registers its event listener in its constructor, so the returned player
        // tracks the playing state from the start.
        return new SimpleExoPlayerWrapper(exoPlayer, dataSourceFactory);
    }
}
