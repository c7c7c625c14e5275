/*
 * Stand-in for ExoPlayer 2, which is not served (see README): renderers of a player; this player renders nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
