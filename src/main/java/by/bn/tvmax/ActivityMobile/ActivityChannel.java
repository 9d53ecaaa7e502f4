/*
 * Shows one TV channel: a player area with overlay controls, a channel and program info panel, and
 * a five-day programme-guide pager. The channel id comes from the launch extras or saved state.
 * getChannelInfo loads the playlist, keeps the matching channel, asks for that day's programs to
 * find the live one, refreshes the panels and re-arms a one-minute refresh. Each play request
 * replaces the fragment in playerFrame with a new FragmentVideoSimple, and the activity reaches
 * the player only through that fragment's interfaces. Player callbacks and two timers drive the
 * play/pause icon, the once-per-second seekbar update and the auto-hiding controls.
 */
package by.bn.tvmax.ActivityMobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.EventBus.ProgramAdapterMessage;
import by.bn.tvmax.FragmentsMobile.FragmentEPGMobile;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.IProgramAdapterListener;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.TvLoader;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;
import by.galnodex.tv.core.utils.UnitConverter;
import by.galnodex.tv.core.video.FragmentVideoSimple;
import by.galnodex.tv.core.video.IPlayerController;
import by.galnodex.tv.core.video.IPlayerListener;
import by.galnodex.tv.core.video.IPlayerScreenController;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Program choices arrive through selectProgram, and playingDate reports the date being played.
 * Player state changes arrive through the IPlayerListener callbacks further down.
 */
public class ActivityChannel extends AppCompatActivity implements IProgramAdapterListener, IPlayerListener {

    /**
     * Extra holding the channel id, read in onCreate only when there is no saved state; a missing
     * value reads as 0.
     */
    public static final String ARG_CHANNEL_ID = ActivityChannel.class.getName() + ".ARG_CHANNEL_ID";
    public static final String STATE_CHANNEL_ID = ActivityChannel.class.getName() + ".STATE_CHANNEL_ID";
    public static final String STATE_PROGRAM = ActivityChannel.class.getName() + ".STATE_PROGRAM";
    /**
     * Extra with a URL to start playing at creation; without it the player container stays hidden
     * until a program is selected.
     */
    public static final String ARG_SELECTED_VIDEO_URL = ActivityChannel.class.getName() + ".ARG_SELECTED_VIDEO_URL";

    /**
     * Channel from the latest playlist load whose id equals selectedChannelID; null until the
     * first successful load.
     */
    private GetPlaylistChannels activeChannel;
    /**
     * Program being played; null counts as live playback in isLive.
     */
    private GetProgramsByDateProgram activeProgram;
    /**
     * List given by the last selectProgram call; currentProgramPosition indexes into it.
     */
    private List<GetProgramsByDateProgram> activePrograms;

    private long selectedChannelID;
    private String selectedVideoURL;

    /**
     * Day of the active program. It starts as today, is the date used to load the live program and
     * is posted in adapter update events.
     */
    private DateTime activeDate;
    private DateTime todayDay;

    private ViewPager epgViewPager;
    private TabLayout epgTabs;
    private String token;
    private TvLoader tvLoader = new TvLoader();
    private TextView programName;
    private TextView programTime;
    private TextView channelName;
    private ImageView favIcon;
    private ImageView channelIcon;
    /**
     * Entry of activeDate's program list whose id equals the channel's live id; kept from the
     * previous load when no entry matches.
     */
    private GetProgramsByDateProgram liveProgram;
    private FrameLayout playerFrame;
    private ImageView play_pause_button;
    private SeekBar player_seekbar;
    private TextView player_programStart;
    private TextView player_programEnd;
    private ImageView player_fullscreenBtn;
    private FrameLayout playerContainer;
    private TextView player_liveOrRecord;
    private TextView player_reddot;
    private String live_url;
    /**
     * Only restored from and written to instance state in this class.
     */
    private GetProgramsByDate program;
    private LinearLayout channel_info_container;
    private ProgressBar loading_content_progress;
    /**
     * Created with the activity on the main thread, so autoUpdateProgramRunnable runs there.
     */
    final Handler updateProgramHandler = new Handler();
    /**
     * Index into activePrograms for stepping to the previous or next program.
     */
    private int currentProgramPosition;
    private ImageView player_menuBtn;
    private FrameLayout contentWrapper;
    private View goToLive;
    private boolean isFullscreen;
    /**
     * Id of the selected program, or -1 after going live when no live program is known.
     */
    public long selectedProgramID;
    /**
     * 1 * 60 * 1000 = 60000 ms between info refreshes.
     */
    public static Long ONE_MINUTE_REFRESH_DELAY = 1*60*1000L;
    private View record_dot;

    /**
     * Whether or not the player controls should be auto-hidden after
     * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    private static final boolean AUTO_HIDE = true;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the player controls.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 4000;

    /**
     * Created on the main thread so UpdateSeekbarTask, which runs on a Timer thread, can post
     * seekbar updates back to the UI.
     */
    private final Handler seekbarHandler = new Handler();
    /**
     * Set by the first user drag on the seekbar. It switches the bar from the live percentage to a
     * position inside rememberedProgram, and is cleared on going live or when the target passes
     * the player's duration.
     */
    private boolean userChangeProgress = false;
    /**
     * Seek target handed to the player's seek call.
     */
    private int userProgress;
    /**
     * Live program captured at the first drag; its duration becomes the seekbar maximum while
     * userChangeProgress is set.
     */
    private GetProgramsByDateProgram rememberedProgram;

    /**
     * The instance of the {@link IPlayerScreenController} interface.
     */
    private IPlayerScreenController getIPlayerScreenController() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment matchingFragment = fm.findFragmentById(R.id.playerFrame);
        // Null before the first playVideoURL transaction commits or when the fragment lacks the
        // interface. Every caller checks for null.
        if (matchingFragment instanceof IPlayerScreenController) {
            return (IPlayerScreenController) matchingFragment;
        }
        return null;
    }

    /**
     * The instance of the {@link IPlayerController} interface.
     */
    private IPlayerController getVideoControllerInterface() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment matchingFragment = fm.findFragmentById(R.id.playerFrame);
        // Same lookup as getIPlayerScreenController, so both interfaces always resolve to the same
        // fragment in playerFrame.
        if (matchingFragment instanceof IPlayerController) {
            return (IPlayerController) matchingFragment;
        }
        return null;
    }

    /**
     * The view that draws all the player controls.
     */
    private View mControlsView;

    /**
     * The flag that determines is the player's controls currently visible.
     */
    private boolean mVisible;

    /**
     * The timer that is responsible for running the {@link PanelHiderTimerTask} task.
     */
    private Timer visibilityTimer;

    /**
     * The timer that is responsible for updating the player seekbar component.
     */
    private Timer mSeekbarTimer;

    /**
     * The task that is responsible for auto-hiding the player controls on UI.
     */
    private PanelHiderTimerTask mPanelHiderTimerTask;

    /**
     * The simple runnable that automatically update the information panel on UI.
     */
    private Runnable autoUpdateProgramRunnable = () -> {
        // Reschedule the next refresh
        getChannelInfo();
        // autoRefresh removes any pending copy before posting. This post and the one made after a
        // successful load therefore still leave a single refresh pending, 60000 ms out.
        autoRefresh(ONE_MINUTE_REFRESH_DELAY);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // get access token
        token = Credentials.getInstance(this).getAccessKey();

        goToLive = findViewById(R.id.go_to_live);
        goToLive.setOnClickListener(view -> {
            // Before the channel has loaded there is nothing to go back to.
            if (activeChannel == null) {
                return;
            }
            // With no live program known, no program is selected; the channel still plays live.
            activeProgram = liveProgram;
            selectedProgramID = activeProgram != null ? activeProgram.id : -1L;
            // Plays the channel's own stream URL, not a program URL.
            playVideoURL(activeChannel.url);

            // Clearing both returns the seekbar to live-percentage mode in updateSeekbar.
            userChangeProgress = false;
            rememberedProgram = null;

            updatePlayingItemInfo();
            updateChannelInfo();
        });

        mControlsView = findViewById(R.id.playerControls);
        // Controls start hidden with no seekbar timer running; cancelAutoHide tolerates the
        // still-null timer.
        hideControls();

        record_dot = findViewById(R.id.record_dot);
        playerContainer = (FrameLayout) findViewById(R.id.playerContainer);
        player_programStart = (TextView) findViewById(R.id.video_start_time);
        player_programEnd = (TextView) findViewById(R.id.video_stop_time);
        player_fullscreenBtn = (ImageView) findViewById(R.id.fullscreen_button);

        // Only requests an orientation; the layout switch itself happens in
        // onConfigurationChanged.
        player_fullscreenBtn.setOnClickListener(view -> {
            if (isFullscreen) {
                forceFullscreen(false);
            } else {
                forceFullscreen(true);
            }
        });

        play_pause_button = (ImageView) findViewById(R.id.play_pause_button);
        // The icon is changed by the player callbacks that call updatePlayPauseButton, not here.
        play_pause_button.setOnClickListener(view -> {
            IPlayerController videoControllerInterface = getVideoControllerInterface();
            if (videoControllerInterface != null) {
                if (videoControllerInterface.isPlaying()) {
                    videoControllerInterface.pause();
                } else {
                    videoControllerInterface.resume();
                }
            }
        });

        // Fixed at creation; the guide tabs are built relative to this day.
        todayDay = new DateTime(System.currentTimeMillis());
        activeDate = todayDay;

        playerFrame = (FrameLayout) findViewById(R.id.playerFrame);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        playerFrame.setOnTouchListener((view, motionEvent) -> {
            toggleControlsVisibility();
            return false;
        });

        player_seekbar = (SeekBar) findViewById(R.id.seekbar);
        player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {
                // Drags are converted only when a live program is known, since its length scales
                // the percentage.
                if (liveProgram != null && fromUser) {
                    // While the bar still shows the live percentage (max 100), every move of the
                    // drag is converted to milliseconds, not only the first.
                    if (!userChangeProgress || seekBar.getMax() == 100) {
                        // start and stop are seconds here: 100 bar steps span the program.
                        // Example: start 1000, stop 4600 gives a weight of 36 s per step, so
                        // progress 50 becomes 36 * 50 * 1000 = 1800000 ms.
                        float weight = (liveProgram.stop - liveProgram.start) / 100.0F;
                        userProgress = (int) (weight * progressChanged * 1000);
                        userChangeProgress = true;
                        if (rememberedProgram == null) {
                            rememberedProgram = liveProgram;
                        }
                    } else {
                        // Once the bar's maximum is rememberedProgram's duration, the progress is
                        // already in the player's position units and is used as is.
                        userProgress = progressChanged;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the timer keeps periodic updates from moving the thumb under the
                // finger, and cancelling auto-hide keeps the controls up during the drag.
                stopTrickplayTimer();
                cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                IPlayerController playerController = getVideoControllerInterface();
                if (playerController != null) {
                    // A target beyond the current stream's duration leaves timeshift mode; the
                    // seek below is still issued.
                    if (userProgress > playerController.getDuration()) {
                        userChangeProgress = false;
                    }
                }

                if (playerController != null) {
                    playerController.seek(userProgress);
                }
                // Resumes the periodic updates stopped when the drag began.
                restartTrickplayTimer();
            }
        });
        contentWrapper = (FrameLayout) findViewById(R.id.content_wrapper);
        Configuration configuration = getResources().getConfiguration();
        // onConfigurationChanged only fires on later changes, so the current orientation's layout
        // is applied here by hand. It must follow the lookups of playerContainer, playerFrame,
        // contentWrapper and the fullscreen button, which it uses.
        onConfigurationChanged(configuration);

        channel_info_container = (LinearLayout) findViewById(R.id.channel_info);
        loading_content_progress = (ProgressBar) findViewById(R.id.loading_content_progress);
        channelIcon = (ImageView) findViewById(R.id.channel_icon);
        favIcon = (ImageView) findViewById(R.id.channel_favorite);
        favIcon.setOnClickListener(view -> {
            updateFavorite();
        });
        channelName = (TextView) findViewById(R.id.channel_name);
        programName = (TextView) findViewById(R.id.program_name);
        programTime = (TextView) findViewById(R.id.program_time);

        // The spinner stays until updateChannelInfo calls contentLoadingProgress(false).
        contentLoadingProgress(true);

        // get channel ID
        if (savedInstanceState != null) {
            // selectedVideoURL is not saved, so after recreation the player starts hidden.
            selectedChannelID = savedInstanceState.getLong(STATE_CHANNEL_ID);
            program = savedInstanceState.getParcelable(STATE_PROGRAM);
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            selectedVideoURL = bundle.getString(ARG_SELECTED_VIDEO_URL);
            // A missing id reads as 0, which setupViewPager treats as no channel and builds no
            // tabs.
            selectedChannelID = bundle.getLong(ARG_CHANNEL_ID);
        }

        epgViewPager = (ViewPager) findViewById(R.id.epgViewPager);
        epgTabs = (TabLayout) findViewById(R.id.epgTabs);
        // Tab titles come from the pager adapter's getPageTitle.
        epgTabs.setupWithViewPager(epgViewPager);

        // The playlist request is asynchronous, while the pager is built at once from the id
        // alone.
        getChannelInfo();
        setupViewPager(epgViewPager, selectedChannelID);


        if (selectedVideoURL != null) {
            playerVisibility(true);
            playVideoURL(selectedVideoURL);
        } else {
            playerVisibility(false);
        }

    }

    private void updatePlayPauseButton() {
        IPlayerController videoControllerInterface = getVideoControllerInterface();
        if (videoControllerInterface != null) {
            if (videoControllerInterface.isPlaying()) {
                // Shows the pause icon while playing and the play icon otherwise.
                play_pause_button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white_48dp));
            } else {
                play_pause_button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_48dp));
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Schedules the first auto-hide 4000 ms after creation.
        runAutoHide(AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    protected void onStop() {
        // The refresh runnable and hide timer are dropped while stopped; onResume restarts the
        // refresh through getChannelInfo.
        cancelAutoRefresh();
        cancelAutoHide();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cancelAutoRefresh();
        cancelAutoHide();
        // Beyond onStop and onPause, this also ends the seekbar Timer thread.
        stopTrickplayTimer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        cancelAutoRefresh();
        cancelAutoHide();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A successful load reaches setUpdateTimer, restarting the one-minute cycle that onPause
        // cancelled.
        getChannelInfo();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState (outState);
        outState.putLong(STATE_CHANNEL_ID,selectedChannelID);
        outState.putParcelable(STATE_PROGRAM,program);
    }

    private void getChannelInfo() {
        // Both null arguments are passed as is to the loader.
        tvLoader.getPlaylist(token, null, null, new IOnPlaylistLoadListener() {
            @Override
            public void onPlaylistLoadSuccess(GetPlaylist response) {
                if (response != null) {
                    for (GetPlaylistChannels tvChannel : response.channels) {
                        if (tvChannel != null) {
                            // Each matching channel triggers getLiveProgram, then both panel
                            // updates. Those updates run before the program response arrives, so
                            // they still see the previous liveProgram.
                            if (tvChannel.id == selectedChannelID) {
                                activeChannel = tvChannel;
                                getLiveProgram();
                                updateChannelInfo();
                                updatePlayingItemInfo();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlaylistLoadError(Exception e) {

            }
        });
    }

    private void getLiveProgram() {
        // Uses activeDate, which follows the last program selection, so liveProgram is found only
        // when that day's list contains the channel's live entry.
        tvLoader.getProgram(token, selectedChannelID, activeDate, new IOnProgramLoadListener() {
            @Override
            public void onProgramLoadSuccess(GetProgramsByDate response) {
                if (response != null) {
                    // Missing begin URL is stored as an empty string.
                    live_url = (response.urlLiveBegin != null) ? response.urlLiveBegin : "";
                    for(GetProgramsByDateProgram program : response.program) {
                        if (program != null) {
                            if (activeChannel.live != null && (activeChannel.live.id == program.id)) {
                                liveProgram = program;
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgramLoadFailed(Exception e) {

            }
        });
    }

    private void forceFullscreen(Boolean needFullscreen) {
        if (needFullscreen) {
            // SENSOR_LANDSCAPE or SENSOR_PORTRAIT still allows either side of the chosen
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (isAccelerometerActive()) {
            Handler mHandler = new Handler();
            // With auto-rotate on, the lock is released after 2000 ms so sensor rotation works
            // again; with it off the requested orientation stays.
            mHandler.postDelayed(() -> {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }, 2000);
        }
    }

    private boolean isAccelerometerActive() {
        // Reads the system auto-rotate setting, with 0 used when it is absent; 1 means enabled.
        return (Settings.System.getInt(
                 getApplicationContext().getContentResolver(),
                 Settings.System.ACCELEROMETER_ROTATION,
                 0) == 1);
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe reveal
            // them briefly without leaving this mode.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            player_fullscreenBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_24dp));
            isFullscreen = true;
            // Hides the info content so the player fills the screen.
            updateMetadata(false);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 0 restores the default system bars.
            getWindow().getDecorView().setSystemUiVisibility(0);
            player_fullscreenBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_24dp));
            isFullscreen = false;
            updateMetadata(true);
        }
    }

    /**
     * false makes the player fill its parent with the content hidden; true shows the content under
     * a player 200 dp tall.
     */
    private void updateMetadata(Boolean visible) {
        IPlayerScreenController playerController = getIPlayerScreenController();
        ViewGroup.LayoutParams lp = playerContainer.getLayoutParams();
        if (!visible) {
            contentWrapper.setVisibility(View.GONE);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            contentWrapper.setVisibility(View.VISIBLE);
            lp.height = UnitConverter.dpToPx(200);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        playerContainer.setLayoutParams(lp);
        playerContainer.invalidate();
        playerFrame.setPadding(0,0,0,0);
        playerContainer.setPadding(0,0,0,0);
        if (playerController != null) {
            // Lets the player fragment re-layout its surface for the new size.
            playerController.updateScreen();
        }
    }

    private void contentLoadingProgress(Boolean isVisible) {
        if (isVisible) {
            // INVISIBLE keeps the panel's space so the layout does not jump when it appears.
            channel_info_container.setVisibility(View.INVISIBLE);
            loading_content_progress.setVisibility(View.VISIBLE);
        } else {
            channel_info_container.setVisibility(View.VISIBLE);
            loading_content_progress.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isLive() {
        // A null program counts as live; otherwise the program decides.
        return activeProgram == null || activeProgram.isLive();
    }

    private void updateChannelInfo() {
        // Needs activeChannel loaded; it also hides the loading spinner.
        channelName.setText(activeChannel.name);
        // The channel image path is appended to a fixed base; the launcher icon shows while
        // loading and on error.
        Picasso.with(this)
                .load("https://static.tvprovider.example/ca/" + activeChannel.img)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(channelIcon);
        // inBookmarks equal to 1 means the channel is a favorite.
        if (activeChannel.inBookmarks == 1) {
            favIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fav));
        } else {
            favIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfav));
        }
        contentLoadingProgress(false);
    }

    private void updatePlayingItemInfo() {
        // The live branch shows the channel's live entry. While the user is timeshifting, the
        // player's start and stop labels are left as they are.
        if (isLive()) {
            record_dot.setVisibility(View.INVISIBLE);
            if (activeChannel.live != null) {
                programName.setText(activeChannel.live.name != null ? activeChannel.live.name : "");
                programTime.setText(((activeChannel.live.start != null) && (activeChannel.live.stop != null)) ?
                        activeChannel.live.start + " - " + activeChannel.live.stop : "");
                if (!userChangeProgress) {
                    player_programStart.setText(activeChannel.live.start);
                    player_programEnd.setText(activeChannel.live.stop);
                }
            } else {
                programName.setText("");
                programTime.setText("");
                if (!userChangeProgress) {
                    player_programStart.setText("");
                    player_programEnd.setText("");
                }
            }
        } else {
            // A recorded program shows the record dot and its own start and end times.
            record_dot.setVisibility(View.VISIBLE);
            if (activeProgram != null) {
                programName.setText(activeProgram.name != null ? activeProgram.name : "");
                programTime.setText(activeProgram.getStartTime() != null ?
                        activeProgram.getStartTime() + " - " + activeProgram.getEndTime() : "");
                player_programStart.setText(activeProgram.getStartTime());
                player_programEnd.setText(activeProgram.getEndTime());
            }
        }

        // Notify the program adapters to update
        EventBus.getDefault().post(new ProgramAdapterMessage(FragmentEPGMobile.EVENT_UPDATE_ADAPTER, activeDate));

        // Every panel update pushes the next refresh 60000 ms out.
        setUpdateTimer();
    }

    private void setUpdateTimer() {
        // Refresh the channel info every minute
        autoRefresh(ONE_MINUTE_REFRESH_DELAY);
    }

    public void autoRefresh(Long duration) {
        // Removing first keeps at most one refresh pending.
        cancelAutoRefresh();
        updateProgramHandler.postDelayed(autoUpdateProgramRunnable, duration);
    }

    public void cancelAutoRefresh() {
        updateProgramHandler.removeCallbacks(autoUpdateProgramRunnable);
    }

    private void updateFavorite() {
        // Toggles by inBookmarks; each success reloads the playlist, so the icon follows the
        // server's state.
        if (activeChannel.inBookmarks == 1) {
            removeFavoriteChannel(activeChannel.id,activeChannel.name);
        } else {
            addFavoriteChannel(activeChannel.id,activeChannel.name);
        }
    }


    private void addFavoriteChannel(Long channelID, final String channelName) {
        tvLoader.putFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess() {
                Toast.makeText(ActivityChannel.this, getString(R.string.channel) + " " + channelName + " " + getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                getChannelInfo();
            }

            @Override
            public void onFavoriteLoadError(Exception error) {
                Toast.makeText(ActivityChannel.this, getString(R.string.fav_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void removeFavoriteChannel(Long channelID, final String channelName) {
        tvLoader.deleteFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess() {
                Toast.makeText(ActivityChannel.this, getString(R.string.channel) + " " + channelName + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                getChannelInfo();
            }

            @Override
            public void onFavoriteLoadError(Exception error) {
                Toast.makeText(ActivityChannel.this, getString(R.string.fav_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* --------------
 * -- EPG Info --
 * --------------
 */
    private void setupViewPager(ViewPager viewPager, long channel_id) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With id 0 the adapter stays empty.
        if (channel_id != 0) {
            // Five pages run from two days back to two days ahead. The outer two are titled with
            // the date as dd.MM, the middle three with yesterday, today and tomorrow strings.
            adapter.addFragment(FragmentEPGMobile.newInstance(channel_id, todayDay.minusDays(2)),  todayDay.minusDays(2).toString("dd.MM"));
            adapter.addFragment(FragmentEPGMobile.newInstance(channel_id, todayDay.minusDays(1)),  getResources().getString(R.string.yesterday));
            adapter.addFragment(FragmentEPGMobile.newInstance(channel_id, todayDay),  getResources().getString(R.string.today));
            adapter.addFragment(FragmentEPGMobile.newInstance(channel_id, todayDay.plusDays(1)),  getResources().getString(R.string.tomorrow));
            adapter.addFragment(FragmentEPGMobile.newInstance(channel_id, todayDay.plusDays(2)),  todayDay.plusDays(2).toString("dd.MM"));
        }
        // A limit of 5 with five pages keeps every page alive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        // Index 2 is today's page.
        viewPager.setCurrentItem(2);
    }

    /* --- EPG pages Adapter ---*/
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles are appended together, so the same index pairs a page with its
         * title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * position indexes programsList, which playPrevProgram and playNextProgram step through later.
     */
    @Override
    public void selectProgram(List<GetProgramsByDateProgram> programsList, GetProgramsByDateProgram selectedProgram, int position, DateTime date) {
        // The list is kept for previous and next stepping, and the date is used by later
        // live-program loads and adapter events.
        activePrograms = programsList;
        activeProgram = selectedProgram;
        activeDate = date;
        currentProgramPosition = position;
        selectedProgramID = activeProgram.id;
        // The player container is first shown here when the activity started without a URL.
        if (playerContainer.getVisibility() == View.GONE) {
            playerVisibility(true);
        }
        playVideoURL(activeProgram.url);
        updatePlayingItemInfo();
    }

    @Override
    public DateTime playingDate() {
        return activeDate;
    }

    private void playPrevProgram() {
        // Decrements before the check. At index 0 the position becomes -1 and nothing plays, and a
        // later playNextProgram then starts at index 0.
        currentProgramPosition--;
        if (currentProgramPosition >= 0) {
            activeProgram = activePrograms.get(currentProgramPosition);
            selectedProgramID = activeProgram.id;
            playVideoURL(activeProgram.url);
            updatePlayingItemInfo();
            updateChannelInfo();
        }
    }

    private void playNextProgram() {
        // Stops at the list end: with 3 programs at position 2, 2 + 1 < 3 fails and nothing plays.
        if (activePrograms != null && currentProgramPosition + 1 < activePrograms.size()) {
            currentProgramPosition++;
            activeProgram = activePrograms.get(currentProgramPosition);
            selectedProgramID = activeProgram.id;
            playVideoURL(activeProgram.url);
            updatePlayingItemInfo();
            updateChannelInfo();
        }
    }

    /**
     * Updates the player's seekbar position.
     */
    private void updateSeekbar( int currSeconds,  int maxSeconds,  int currSecondaryProgress) {
        // Nothing is drawn before the channel loads.
        if (activeChannel == null) {
            return;
        }
        // There are three modes: live percentage, timeshift within rememberedProgram, and a
        // recorded program using the player's own values.
        if (isLive()) {
            if (!userChangeProgress) {
                record_dot.setVisibility(View.INVISIBLE);
                player_seekbar.setMax(100);
                if (liveProgram != null) {
                    float weight = (liveProgram.stop - liveProgram.start) / 100.0F;
                    // Elapsed share of the live program. Example: start 1000, stop 4600, now 2800
                    // gives (2800 - 1000) / 36 = 50.
                    float live_progress = (System.currentTimeMillis() / 1000 - liveProgram.start) / weight;
                    player_seekbar.setProgress(((int) live_progress));
                }
            } else {
                record_dot.setVisibility(View.VISIBLE);
                // A nonzero dvrDays allows timeshift, so the bar tracks the player inside
                // rememberedProgram.
                if (activeChannel.dvrDays != 0) {
                    player_seekbar.setEnabled(true);
                    player_seekbar.setMax(rememberedProgram.getDuration());
                    player_seekbar.setProgress(currSeconds);
                    player_seekbar.setSecondaryProgress(currSecondaryProgress);

                    //back to live if play complete
                    if (player_seekbar.getProgress() == rememberedProgram.getDuration()) {
                        userChangeProgress = false;
                        rememberedProgram = null;
                        playVideoURL(activeChannel.url);
                    }
                } else {
                    // Without DVR days the bar is disabled and keeps showing the live percentage.
                    player_seekbar.setEnabled(false);
                    player_seekbar.setMax(100);
                    if (liveProgram != null) {
                        float weight = (liveProgram.stop - liveProgram.start) / 100.0F;
                        float live_progress = (System.currentTimeMillis() / 1000 - liveProgram.start) / weight;
                        player_seekbar.setProgress(((int) live_progress));
                    }
                }
            }
        } else {
            // A recorded program uses the player's position, duration and buffered position
            // directly.
            player_seekbar.setMax(maxSeconds);
            player_seekbar.setProgress(currSeconds);
            player_seekbar.setSecondaryProgress(currSecondaryProgress);
        }
    }

    private void stopTrickplayTimer() {
        if (mSeekbarTimer != null) {
            // A cancelled Timer cannot schedule again, which is why restartTrickplayTimer builds a
            // new one.
            mSeekbarTimer.cancel();
        }
    }

    private void restartTrickplayTimer() {
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        // First update after 100 ms, then every 1000 ms at a fixed rate.
        mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);
    }

    @Override
    public void onVideoPrepare() {

    }

    @Override
    public void onVideoPlay() {
        // Playback start sets the icon and begins seekbar updates.
        updatePlayPauseButton();
        restartTrickplayTimer();

    }

    @Override
    public void onVideoPause() {
        updatePlayPauseButton();
        // Cancelling the hide timer keeps the controls on screen while paused.
        cancelAutoHide();
    }

    @Override
    public void onVideoResume() {
        restartTrickplayTimer();

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void onVideoEnd() {
        // Advances through the list from the last selectProgram call, if any remains.
        playNextProgram();
    }

    @Override
    public void onVideoError(Exception ex) {
    }

    @Override
    public void onVideoBuffering() {

    }
    private void playVideoURL(String url) {

        // Each URL gets a fresh fragment replacing the old one. commitAllowingStateLoss lets this
        // run from async callbacks after state is saved, at the cost of the change being lost on
        // restore.
        FragmentVideoSimple playerFragment = (FragmentVideoSimple) FragmentVideoSimple.newInstance(url, FragmentVideoSimple.AR_FULL_WIDTH);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.playerFrame, playerFragment)
                .commitAllowingStateLoss();
    }
    public void playerVisibility(boolean show){
        // GONE removes the player's space from the layout entirely.
        if(show )
            playerContainer.setVisibility(View.VISIBLE);
        else
            playerContainer.setVisibility(View.GONE);
    }

    /**
     * Toggles the visibility of the player controls.
     */
    private void toggleControlsVisibility() {
        if (mVisible) {
            hideControls();
        } else {
            showControls();
            // The controls hide again 4000 ms after being shown unless touched.
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }

    /**
     * Displays the player controls.
     */
    private void showControls() {
        cancelAutoHide();
        mControlsView.setVisibility(View.VISIBLE);
        mVisible = true;
        // The seekbar timer runs only while the controls are visible; hideControls stops it.
        restartTrickplayTimer();
    }

    /**
     * Hides the player controls.
     */
    private void hideControls() {
        cancelAutoHide();
        mControlsView.setVisibility(View.GONE);
        mVisible = false;
        stopTrickplayTimer();
    }

    /**
     * Re-schedule a timer to run the auto-hide function after {@code duration}
     * milliseconds.
     *
     * @param duration the delay of the timertask.
     */
    public void runAutoHide(int duration) {
        // Replaces the whole Timer, since a cancelled one cannot be reused.
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
        }
        visibilityTimer = new Timer();
        mPanelHiderTimerTask = new PanelHiderTimerTask();
        visibilityTimer.schedule(mPanelHiderTimerTask, duration);
    }

    /**
     * If the timer is running, stops it.
     */
    public void cancelAutoHide() {
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
            // Nulling makes repeated cancels harmless and lets runAutoHide create a fresh timer.
            visibilityTimer = null;
        }
    }

    /**
     * This timertask hides the player's controls.
     */
    class PanelHiderTimerTask extends TimerTask {
        @Override
        public void run() {
            // The Timer thread cannot touch views, so the hide runs on the UI thread.
            runOnUiThread(() -> hideControls());
        }
    }

    /**
     * The task that updates the player seekbar, scheduled every 1000ms.
     */
    class UpdateSeekbarTask extends TimerTask {
        @Override
        public void run() {
            // Reads the player's position, duration and buffered position on the main thread, then
            // feeds them to updateSeekbar.
            seekbarHandler.post(() -> {
                IPlayerController videoControllerInterface = getVideoControllerInterface();
                if (videoControllerInterface != null) {
                    updateSeekbar(videoControllerInterface.getPosition(),
                            videoControllerInterface.getDuration(),
                            videoControllerInterface.getBufferedPosition());
                }
            });
        }
    }
}
