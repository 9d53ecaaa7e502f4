/*
 * Stand-in for ExoPlayer 2.5 (no registry serves that API): only the members that the core player
 * fragments call. Not a decoder or a renderer; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A plain view that takes the player and shows no picture. */
public class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setPlayer(SimpleExoPlayer player) {
    }
}
