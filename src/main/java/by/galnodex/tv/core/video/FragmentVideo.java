/*
 * Plays an HLS stream with ExoPlayer onto a SurfaceView and resizes that surface inside its frame
 * to keep the video's aspect ratio. initPlayer builds the player from the fragment arguments, and
 * destroyPlayer tears it down on pause, destroy or error. It is rebuilt on resume or after an
 * error, so mPlayer is null between those points and every public control checks it. Playback
 * events reach the host activity only when it implements IPlayerListener. onVideoSizeChanged
 * computes the display aspect, then a one-shot layout listener reads the frame size and sets the
 * surface's layout params for the current mode.
 */
package by.galnodex.tv.core.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import by.galnodex.tv.core.GalnodexApp;
import by.galnodex.tv.core.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class FragmentVideo extends Fragment implements
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener,
        SurfaceHolder.Callback,
        IPlayerScreenController,
        IPlayerController
{

    /**
     * Argument keys carry the class name so they cannot clash with other entries in the same
     * Bundle.
     */
    private static final String ARG_VIDEO_URL = FragmentVideo.class.getName() + ".ARG_VIDEO_URL";
    private static final String ARG_ASPECT_RATIO_MODE = FragmentVideo.class.getName() + ".ARG_ASPECT_RATIO_MODE";

    /**
     * Aspect modes read by updateSurface: 1 fits the frame width, 2 fits the frame height, and any
     * other value stretches the surface to the frame.
     */
    public static final int AR_FULL_WIDTH = 1;
    public static final int AR_FULL_HEIGHT = 2;

    private boolean playerNeedsPrepare;
    private long playerPosition;
    private int videoWidth;
    private int videoHeight;
    /**
     * Frame size in pixels, captured by the layout listener in setScreenSize once the frame has
     * been laid out.
     */
    private int frameHeight;
    private int frameWidth;
    private int aspectRatio;
    /**
     * Display aspect (width over height, corrected for non-square pixels); it stays 0 until the
     * first onVideoSizeChanged, and updateScreen uses that 0 to skip resizing.
     */
    private float aspect;
    private String videoURL;

    private SimpleExoPlayer mPlayer;
    private ProgressBar loading;
    private FrameLayout videoFrame;
    private FrameLayout videoWrapper;
    /**
     * Covers the surface while no frame is shown: destroyPlayer shows it and the first
     * onVideoSizeChanged hides it.
     */
    private View shutter;
    private SurfaceView surfaceView;

    /**
     * Load-control thresholds in ms: keep between 15 and 25 minutes buffered, start once 2.5 s are
     * buffered, or once 5 s are buffered after a rebuffer.
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 900000;
    public static final int DEFAULT_MAX_BUFFER_MS = 1500000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * Position in ms for the next built player to seek to; setResumePosition sets it only while no
     * player exists, and 0 means start from the beginning and play at once.
     */
    private  int resumePosition = 0;

    /**
     * Stores the URL and aspect mode as arguments, which onViewCreated and initPlayer read back;
     * arguments survive fragment re-creation.
     */
    public static Fragment newInstance (String videoUrl, int aspectMode ) {
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putInt(ARG_ASPECT_RATIO_MODE, aspectMode);
        Fragment fragment = new FragmentVideo();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement
     * IPlayerListener, so every notification below checks for null.
     */
    private IPlayerListener getPlaybackStateListener() {
        Activity activity = getActivity();
        return activity instanceof IPlayerListener ? (IPlayerListener) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        videoFrame = (FrameLayout) root.findViewById(R.id.video_frame);
        videoWrapper = (FrameLayout) root.findViewById(R.id.video_wrapper);
        shutter = root.findViewById(R.id.shutter);
        surfaceView = (SurfaceView) root.findViewById(R.id.surface_view);
        loading = (ProgressBar) root.findViewById(R.id.loading);

        aspectRatio = getArguments().getInt(ARG_ASPECT_RATIO_MODE);

        // The spinner shows until the first player state change; the first player is built here,
        // so the following onResume finds mPlayer set and skips building another.
        setLoadingVisible(true);
        initPlayer();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player that onPause released when the fragment returns to the foreground.
        if (mPlayer == null)
            initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the decoder and network while hidden; onResume builds a fresh
        // player.
        destroyPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has normally released the player already, so this mostly just re-shows the
        // shutter.
        destroyPlayer();
    }

    public void setLoadingVisible(boolean visible) {
        if (visible)
            loading.setVisibility(View.VISIBLE);
        else
            loading.setVisibility(View.GONE);
    }


    private void initPlayer() {

        // Lets surfaceCreated and surfaceDestroyed attach and detach the player's surface;
        // destroyPlayer removes this callback again.
        surfaceView.getHolder().addCallback(this);
        // HTTP source for playlist and segment requests, sending the given string as the user
        // agent.
        DataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSourceFactory("Galnodex Player");
        Context mContext = GalnodexApp.getContext();

        // The URL is re-read on every build, so a reconnect or resume reloads the same stream.
        videoURL = getArguments().getString(ARG_VIDEO_URL);

        // With trimOnReset true, the allocator frees its buffer memory when the player resets.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS, DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);

        // No DRM session manager, extension renderers off, and 3000 ms allowed for video joining;
        // the context comes from the app class rather than the activity.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultTrackSelector(), loadControl, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF, 3000L);
        IPlayerListener playbackStateListener = getPlaybackStateListener();

        if (playbackStateListener != null) {
            playbackStateListener.onVideoPrepare();
        }

        // 10 is the minimum retry count for failed loads; no event handler or listener is
        // attached.
        MediaSource videoSource = new HlsMediaSource(Uri.parse(videoURL),
                mediaDataSourceFactory, 10, null, null);

        // Uses the surface that exists now; if it is not created yet, surfaceCreated attaches it
        // later.
        mPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
        // Both flags reset position and state, so a rebuilt player starts on a clean timeline
        // before the resume seek below.
        mPlayer.prepare(videoSource, true, true);

        mPlayer.addListener(this);
        mPlayer.setVideoListener(this);

        // With a saved position, the player is built paused and seeked there, and the listener
        // hears onVideoPause; otherwise playback starts as soon as enough is buffered.
        if (resumePosition != 0) {
            if (playbackStateListener != null) {
                playbackStateListener.onVideoPause();
            }
            mPlayer.setPlayWhenReady(false);
            mPlayer.seekTo(resumePosition);
        }
        else {
            mPlayer.setPlayWhenReady(true);
        }
    }

    private void destroyPlayer() {
        if (mPlayer != null) {
            // Clears the video surface before release so the player stops drawing onto it.
            mPlayer.setVideoSurfaceHolder(null);
            mPlayer.release();
            mPlayer = null;
            // Keeps surface callbacks from reaching a released player; initPlayer registers the
            // callback again.
            surfaceView.getHolder().removeCallback(this);
        }
        // Shown even when there was no player, hiding the last frame until the next
        // onVideoSizeChanged.
        shutter.setVisibility(View.VISIBLE);
    }

    //SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface can appear after initPlayer ran; attaching the holder here lets rendering
        // begin.
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceHolder(null);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Any state change hides the spinner, and the buffering branch shows it again, so it stays
        // up only while buffering.
        if (loading.getVisibility() == View.VISIBLE) {
            setLoadingVisible(false);
        }

        IPlayerListener playbackStateListener = getPlaybackStateListener();

        // Ready is reported as play even when playWhenReady is false; the idle state sends
        // nothing.
        if (playbackState == Player.STATE_READY) {
            if (playbackStateListener != null) {  playbackStateListener.onVideoPlay(); }
        }
        else if (playbackState == Player.STATE_ENDED) {
            if (playbackStateListener != null) { playbackStateListener.onVideoEnd(); }
        }
        else if (playbackState == Player.STATE_BUFFERING) {
            setLoadingVisible(true);
            if (playbackStateListener != null) { playbackStateListener.onVideoBuffering(); }
        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        IPlayerListener playbackStateListener = getPlaybackStateListener();
        if (playbackStateListener != null) {
            playbackStateListener.onVideoError(error);
        }
        // Rebuilds the player from the same arguments; initPlayer then reports onVideoPrepare
        // again, and each further error repeats this.
        reconnect();
    }


    private void reconnect(){
        destroyPlayer();
        initPlayer();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // The video dimensions are now known, so the shutter is removed.
        shutter.setVisibility(View.GONE);

        videoWidth = width;
        videoHeight = height;
        // Width times pixel ratio over height; for example, 1440×1080 with ratio 4/3 gives
        // 1920/1080 ≈ 1.778.
        aspect = ((float) width) * pixelWidthHeightRatio / (float)height;

        setScreenSize();
    }

    public void setScreenSize() {
        if (videoFrame != null) {
            // The frame's size is valid only after layout, so this waits for the next layout pass,
            // resizes the surface, then removes the listener so it runs once.
            videoFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    frameHeight = videoFrame.getHeight();
                    frameWidth = videoFrame.getWidth();
                    updateSurface();
                    // This is an API 16 method, which is why the lint suppression above is needed.
                    videoFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void updateSurface() {
        final ViewGroup.LayoutParams videoSurface = surfaceView.getLayoutParams();

        // Width mode: for a frame 1280 wide and aspect 1.778, the surface becomes 1280×720.
        if (aspectRatio == AR_FULL_WIDTH) {

            videoSurface.width = frameWidth;
            float newHeight = frameWidth / aspect;
            videoSurface.height = Math.round(newHeight);
            surfaceView.setLayoutParams(videoSurface);

        }
        else if (aspectRatio == AR_FULL_HEIGHT){

            // Height mode: for a frame 720 high and aspect 1.778, the surface becomes 1280×720.
            videoSurface.height = frameHeight;
            float newWidth = frameHeight * aspect;
            videoSurface.width = Math.round(newWidth);
            surfaceView.setLayoutParams(videoSurface);

        }
        else {
            // Fills the frame on both axes, so the picture stretches to it.
            videoSurface.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(videoSurface);
        }
    }

    /**
     * Same guard as updateScreen: while aspect is 0, the width mode would divide by zero.
     */
    public void updateScreenSize() {
        if (aspect != 0) {
            setScreenSize();
        }
    }

    @Override
    public void updateScreen() {
        // Does nothing until onVideoSizeChanged sets aspect; call this after setAspectRatioMode to
        // apply a new mode.
        if (aspect != 0) {
            setScreenSize();
        }
    }

    @Override
    public void setAspectRatioMode(int mode) {
        // Unknown modes become 0 (fill the frame); a change shows only after the next
        // setScreenSize pass.
        if (mode == AR_FULL_WIDTH ) {
            aspectRatio = AR_FULL_WIDTH;
        }
        else if (mode == AR_FULL_HEIGHT) {
            aspectRatio = AR_FULL_HEIGHT;
        }
        else {
            aspectRatio = 0;
        }
    }


    /** IPlayerController **/

    @Override
    public void stop() {
        // Releases without clearing the surface, removing the callback or showing the shutter,
        // then tells the listener; onResume builds a new player later.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        IPlayerListener playbackStateListener = getPlaybackStateListener();
        if (playbackStateListener != null) {
            playbackStateListener.onVideoStop();
        }
    }

    @Override
    public void pause() {
        // Acts and notifies only if playback was requested, so repeated calls send one
        // onVideoPause.
        if (mPlayer != null && mPlayer.getPlayWhenReady()) {
            mPlayer.setPlayWhenReady(false);
            IPlayerListener playbackStateListener = getPlaybackStateListener();
            if (playbackStateListener != null) {
                playbackStateListener.onVideoPause();
            }
        }
    }

    @Override
    public void resume() {
        if (mPlayer != null) {
            // Notifies onVideoResume even when playback was already requested.
            mPlayer.setPlayWhenReady(true);
            IPlayerListener playbackStateListener = getPlaybackStateListener();
            if (playbackStateListener != null) {
                playbackStateListener.onVideoResume();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Reflects the play request, so a buffering player also counts as playing.
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    @Override
    public int getPosition() {
        // Returns 0 with no player or when getDuration reports -1; positions are ms narrowed to
        // int.
        return (mPlayer != null && mPlayer.getDuration() != -1L)? (int) mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPosition() {
        return (mPlayer != null)? (int) mPlayer.getBufferedPosition() : 0;
    }

    @Override
    public int getDuration() {
        // -1 means no player; the long duration is narrowed to int.
        return (mPlayer != null)? (int) mPlayer.getDuration() : -1;
    }

    @Override
    public int rewind(int ms) {
        int target = 0;
        if (mPlayer != null) {
            // Floored at 0: rewinding 10000 ms from 3000 seeks to 0. Returns the target, or 0 with
            // no player.
            target = (int) mPlayer.getCurrentPosition() - ms;
            if (target < 0) {
                target = 0;
            }
            mPlayer.seekTo(target);
        }
        return target;
    }

    @Override
    public int forward(int ms) {
        int target = 0;
        if (mPlayer != null) {
            int duration = (int) mPlayer.getDuration();
            // For example, at 55000 with duration 60000, forward 10000 seeks to 60000; a negative
            // duration leaves the target unclamped.
            target = (int) mPlayer.getCurrentPosition() + ms;
            // Clamps the target to the stream duration, once that is known.
            if (mPlayer.getDuration() >= 0 && target > duration) {
                target = duration;
            }
            mPlayer.seekTo(target);
        }
        return target;
    }

    @Override
    public void seek(int position) {
        if (mPlayer != null) {
            int duration = (int) mPlayer.getDuration();
            // Clamps to the range from 0 to the duration, once that is known.
            if (position < 0) {
                // For example, -500 becomes 0, and 70000 becomes 60000 when the duration is 60000.
                position = 0;
            }
            if (mPlayer.getDuration() >= 0 && position > duration) {
                position = duration;
            }
            mPlayer.seekTo(position);
        }
    }

    @Override
    public void setResumePosition(int position) {
        // With a live player this seeks at once; otherwise initPlayer later starts paused at this
        // position.
        if ( mPlayer != null ) {
            mPlayer.seekTo(position);
        }
        else resumePosition = position;
    }


}
