/*
 * Stand-in for ExoPlayer 2.5 (no registry serves that API): only the members that the core player
 * fragments call. Not a decoder or a renderer; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl {
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
    }
}
