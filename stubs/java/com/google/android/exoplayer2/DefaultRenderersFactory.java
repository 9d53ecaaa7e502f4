/*
 * Stand-in for ExoPlayer 2.5 (no registry serves that API): only the members that the core player
 * fragments call. Not a decoder or a renderer; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    public DefaultRenderersFactory(Context context) {
    }
}
