/*
 * Plays an HLS stream with ExoPlayer through a SimpleExoPlayerView, which draws the video and
 * sizes it by the view's width, so the screen-control methods here do nothing. initPlayer builds
 * the player from the fragment arguments, and destroyPlayer releases it on pause, stop, destroy or
 * error. It is rebuilt on resume or after an error, so mPlayer is null in between and each public
 * control checks it. State changes and errors go to the host activity when it implements
 * IPlayerListener. A position stored by setResumePosition while no player exists makes the next
 * build start paused there.
 */
package by.galnodex.tv.core.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class FragmentVideoSimple extends Fragment implements
        SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener,
        IPlayerScreenController,
        IPlayerController
{

    /**
     * The class name prefix keeps these keys from clashing with other Bundle entries.
     */
    private static final String ARG_VIDEO_URL = FragmentVideoSimple.class.getName() + ".ARG_VIDEO_URL";
    private static final String ARG_ASPECT_RATIO_MODE = FragmentVideoSimple.class.getName() + ".ARG_ASPECT_RATIO_MODE";

    public static final int AR_FULL_WIDTH = 1;
    public static final int AR_FULL_HEIGHT = 2;

    private boolean playerNeedsPrepare;
    private long playerPosition;
    private int videoWidth;
    private int videoHeight;
    private int frameHeight;
    private int frameWidth;
    private int aspectRatio;
    private float aspect;
    private String videoURL;

    private SimpleExoPlayer mPlayer;
    private ProgressBar loading;
    private View videoWrapper;
    private SimpleExoPlayerView simpleExoPlayerView;

    /**
     * Load-control thresholds in ms: keep between 15 s and 5 min buffered, start after 2.5 s are
     * buffered, or after 5 s following a rebuffer.
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    public static final int DEFAULT_MAX_BUFFER_MS = 300000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * Seek target for the next built player, stored only while no player exists; 0 means start
     * from the beginning and play at once.
     */
    private  int resumePosition = 0;

    /**
     * Arguments persist across re-creation; initPlayer reads the URL back from them.
     */
    public static Fragment newInstance (String videoUrl, int aspectMode ) {
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putInt(ARG_ASPECT_RATIO_MODE, aspectMode);
        Fragment fragment = new FragmentVideoSimple();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null when the fragment is detached or the activity does not implement IPlayerListener.
     */
    private IPlayerListener getPlaybackStateListener() {
        Activity activity = getActivity();
        return activity instanceof IPlayerListener ? (IPlayerListener) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_simple, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        videoWrapper = root.findViewById(R.id.video_wrapper);
        simpleExoPlayerView = (SimpleExoPlayerView) root.findViewById(R.id.surface_view);
        loading = (ProgressBar) root.findViewById(R.id.loading);
        aspectRatio = getArguments().getInt(ARG_ASPECT_RATIO_MODE);

        setLoadingVisible(true);
        // The first player is built here, so the following onResume finds mPlayer set and skips
        // building another.
        initPlayer();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player released by onPause or onStop.
        if (mPlayer == null)
            initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        destroyPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has normally released the player by now, so this and onDestroy find mPlayer null
        // and do nothing.
        destroyPlayer();
    }

    public void setLoadingVisible(boolean visible) {
        if (visible)
            loading.setVisibility(View.VISIBLE);
        else
            loading.setVisibility(View.GONE);
    }


    private void initPlayer() {

        // HTTP source for playlist and segment requests, using the given string as the user agent.
        DataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSourceFactory("Galnodex Player");
        Context mContext = GalnodexApp.getContext();

        videoURL = getArguments().getString(ARG_VIDEO_URL);

        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS, DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);

        // Default renderers and track selector with the custom load control; the context comes
        // from the app class.
        mPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(mContext), new DefaultTrackSelector(), loadControl);

        // Hides the view's own playback controls, so control goes only through IPlayerController;
        // fixed-width mode keeps the view's width and sets its height from the video aspect.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        IPlayerListener playbackStateListener = getPlaybackStateListener();

        if (playbackStateListener != null) {
            playbackStateListener.onVideoPrepare();
        }

        // 10 is the minimum retry count for failed loads; no event handler or listener is
        // attached.
        MediaSource videoSource = new HlsMediaSource(Uri.parse(videoURL), mediaDataSourceFactory, 10, null, null);

        // Both flags reset position and state before any resume seek below.
        mPlayer.prepare(videoSource, true, true);

        mPlayer.addListener(this);
        mPlayer.setVideoListener(this);
        // The view supplies the surface and follows the video size, which is why
        // onVideoSizeChanged is empty.
        simpleExoPlayerView.setPlayer(mPlayer);

        // With a saved position, the player is built paused and seeked there, and the listener
        // hears onVideoPause.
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
            // Clears the video surface before release.
            mPlayer.setVideoSurfaceHolder(null);
            mPlayer.release();
            mPlayer = null;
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

        // Any state change hides the spinner, and the buffering branch shows it again.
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
        // Rebuilds from the same arguments; onVideoPrepare is sent again, and each further error
        // repeats this.
        reconnect();
    }


    private void reconnect(){
        destroyPlayer();
        initPlayer();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }



    @Override
    public void updateScreen() {
    }

    @Override
    public void setAspectRatioMode(int mode) {
    }


    /** IPlayerController **/

    @Override
    public void stop() {
        // Releases and notifies even when no player existed; onResume builds a new one later.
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
        // Notifies only if playback was requested, so repeated calls send one onVideoPause.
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
        // Returns 0 with no player or when getDuration reports -1.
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
            // Floored at 0: rewinding 10000 ms from 3000 seeks to 0; returns 0 with no player.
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
        // With no player, the position is kept, and the next initPlayer starts paused there.
        if ( mPlayer != null ) {
            mPlayer.seekTo(position);
        }
        else resumePosition = position;
    }


}
