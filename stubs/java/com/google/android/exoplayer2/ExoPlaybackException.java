/*
 * Stand-in for ExoPlayer 2.5 (no registry serves that API): only the members that the core player
 * fragments call. Not a decoder or a renderer; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
