/*
 * Stand-in for ExoPlayer 2.5's SimpleExoPlayer (no registry serves that API): a plain stand-in for
 * the renderer, not a decoder. prepare fetches the HLS playlist at the source's URL; listeners get
 * buffering, then ready, on the main looper, or onPlayerError when the playlist can't be fetched or
 * isn't one. A finite playlist (#EXT-X-ENDLIST) lasts as long as its #EXTINFs and ends; a live one
 * is a window that grows with the clock, and playing starts at its live edge. The position moves
 * with the clock while playWhenReady; each change of playWhenReady is reported as a state change.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final long RETRY_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    /** The playlist's length when fetched; a live window grows with the clock from then on. */
    private long windowMs = -1L;
    private long windowClock;
    private boolean live;
    /** Position at positionClock; the position grows from there while playing and ready. */
    private long positionMs;
    private long positionClock;

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final HlsMediaSource source = (HlsMediaSource) mediaSource;
        if (resetPosition) {
            seekTo(0);
        }
        // Like the real player, state changes reach the listeners later, on the main looper.
        state = STATE_BUFFERING;
        handler.post(() -> {
            if (!released) {
                setState(STATE_BUFFERING);
            }
        });
        new Thread(() -> {
            try {
                final long[] playlist = fetchPlaylist(source);
                handler.post(() -> {
                    if (!released) {
                        windowMs = playlist[0];
                        live = playlist[1] == 0;
                        windowClock = SystemClock.uptimeMillis();
                        if (resetPosition && live && positionMs == 0) {
                            // Unless seeked meanwhile, a live stream starts at its live edge.
                            positionMs = windowMs;
                        }
                        positionClock = windowClock;
                        setState(STATE_READY);
                        scheduleEndCheck();
                    }
                });
            } catch (final IOException e) {
                // Reported after a retry delay, as a loader that gives up would.
                handler.postDelayed(() -> {
                    if (!released) {
                        state = STATE_IDLE;
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                    }
                }, RETRY_DELAY_MS);
            }
        }, "SimpleExoPlayer loader").start();
    }

    /** The summed #EXTINF durations in ms, and 1 for a finite playlist or 0 for a live one. */
    private static long[] fetchPlaylist(HlsMediaSource source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source.manifestUri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", ((DefaultHttpDataSourceFactory) source.dataSourceFactory).userAgent);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null || !line.trim().equals("#EXTM3U")) {
                throw new IOException("Not an HLS playlist");
            }
            double seconds = 0;
            boolean finite = false;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    finite = true;
                }
            }
            return new long[]{Math.round(seconds * 1000), finite ? 1 : 0};
        } finally {
            connection.disconnect();
        }
    }

    private void setState(int newState) {
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (!released && playWhenReady && state == STATE_READY && !live) {
            handler.postDelayed(endCheck, Math.max(0, getDuration() - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (state == STATE_READY && !live && getCurrentPosition() >= windowMs) {
            positionMs = windowMs;
            positionClock = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        positionClock = SystemClock.uptimeMillis();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            // Like the real player, each change is reported to the listeners with the state.
            setState(state);
        }
        scheduleEndCheck();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, getDuration() >= 0 ? Math.min(positionMs, getDuration()) : positionMs);
        positionClock = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < windowMs) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    /** -1 until the playlist is in. */
    public long getDuration() {
        return live ? windowMs + SystemClock.uptimeMillis() - windowClock : windowMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && state == STATE_READY) {
            position += SystemClock.uptimeMillis() - positionClock;
        }
        return getDuration() >= 0 ? Math.min(position, getDuration()) : position;
    }

    public long getBufferedPosition() {
        return Math.max(getDuration(), 0);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(endCheck);
        listeners.clear();
    }
}
