/*
 * Runs the TV home screen: a horizontal grid of category, channel and archive-date lists, a
 * program-guide column, a preview player that can grow to fullscreen, and fullscreen playback
 * controls. Data flows in one direction: loadCategories fills the first list; selectCategory waits
 * 500 ms, then calls loadChannels; selectChannel waits 500 ms, then calls setActiveChannel, which
 * fills the channel badges, builds the archive dates, replaces the video fragment, loads the guide
 * and starts a one-minute guide refresh. The selected channel, active program, program list,
 * position, isLive, userChangeProgress and rememberedProgram are shared by the key handler, the
 * program stepping methods and the once-a-second seekbar task. Three java.util.Timer fields and
 * two Handlers drive debounce, auto-hide, seekbar ticks, guide refresh and toast hiding; every
 * TimerTask hops back to the UI thread before touching views.
 */
package by.bn.tvmax.ActivityTV;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.Adapter.ProgramAdapterTv;
import by.bn.tvmax.Adapter.TvListIndicatorAdapter;
import by.bn.tvmax.Adapter.TvMainRecyclerAdapter;
import by.bn.tvmax.Adapter.TvMainRecyclerItemAdapter;
import by.bn.tvmax.EventBus.ChannelSwitchMessage;
import by.bn.tvmax.FragmentTv.DrawerTvFragment;
import by.bn.tvmax.R;
import by.bn.tvmax.model.TvArchive;
import by.bn.tvmax.model.TvMainLists;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.TvLoader;
import by.galnodex.tv.core.api.iface.IOnCategoryLoadListener;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;
import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;
import by.galnodex.tv.core.api.model.GetUser;
import by.galnodex.tv.core.api.model.TvCategory;
import by.galnodex.tv.core.video.FragmentVideoSimple;
import by.galnodex.tv.core.video.IPlayerController;
import by.galnodex.tv.core.video.IPlayerListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Acts as the listener for both list adapters, the guide adapter and the video fragment, so those
 * components call back into this activity to load data, report selections and report player state
 * changes.
 */
public class ActivityMainTv extends AppCompatActivity implements TvMainRecyclerAdapter.MainRecyclerListener,
        TvMainRecyclerItemAdapter.MainItemRecyclerListener, ProgramAdapterTv.ProgramTvListener, IPlayerListener {

    /**
     * Both keys are built from the fully qualified class name, so they cannot collide with extras
     * or state keys that other classes build the same way.
     */
    public static final String STATE_USER = ActivityMainTv.class.getName() + ".STATE_USER";
    public static final String ARG_USER = ActivityMainTv.class.getName() + ".ARG_USER";
    /**
     * These are the view types handed to TvMainLists in setMainRecycler; the guide title added
     * there uses -1 instead of one of these.
     */
    public static final int ITEM_TYPE_TV_CATEGORIES = 1, ITEM_TYPE_TV_CHANNELS = 2, ITEM_TYPE_TV_ARCHIVE = 3;
    /**
     * Delay in milliseconds between guide reloads, used by setUpdateTimer and by
     * autoUpdateProgramRunnable when it reschedules itself.
     */
    public static Long ONE_MINUTE_REFRESH_DELAY = 60000L;
    private int userProgress;
    /**
     * Seek step of 10 s, used by the on-screen forward/rewind buttons and the media next/previous
     * keys.
     */
    private final int STEP_NORMAL = 10000;
    /**
     * Seek step of 60 s, used by the media fast-forward and rewind keys.
     */
    private final int STEP_FAST = 60000;
    /**
     * Debounce in milliseconds for category and channel selection; a newer selection inside this
     * window replaces the pending one.
     */
    private final int REFRESH_DELAY = 500;
    private DrawerLayout drawer;
    private View drawer_tv;
    HorizontalGridView recyclerView_tv_main;
    private View videoView;
    private View fullscreenView;
    private ProgramAdapterTv programAdapter;
    private View previewControls;
    private TextView dateView;
    private TextView previewTimeshiftBadge;
    private TextView previewHDBadge;
    private TextView previewStartTime;
    private TextView previewEndTime;
    private ProgressBar previewProgress;
    private VerticalGridView epgTV;
    private TextView epgErrorMessage;
    private ProgressBar epgProgress;
    TextView selectorHelper;
    private View titleNameView;
    private ProgressBar mainListsProgress;
    /**
     * The view that gets focus back when fullscreen is left. selectChannel sets it to the list
     * grid and selectProgram sets it to the guide.
     */
    private View focusedView;
    private View currentFocusedView;
    private LinearLayoutManager mainLayoutManager;
    private GetUser user;
    private GetProgramsByDateProgram liveProgram;
    /**
     * Synthetic category IDs. loadCategories puts them at the head of the list, and loadChannels
     * turns them into request parameters instead of sending them as category numbers.
     */
    public static final int CATEGORY_ID_FAVORITES = -1;
    public static final int CATEGORY_ID_ALL = -2;
    /**
     * Starts at "all", so channel loads before any category is picked request the full playlist.
     */
    private int selectedCategory = CATEGORY_ID_ALL;
    /**
     * Shared by both debounce methods, so a pending category load and a pending channel activation
     * cancel each other.
     */
    private Timer refreshTimer;
    private TvMainRecyclerAdapter tvMainRecyclerAdapter;
    /**
     * Adapter position of the playing channel. It stays -1 until a channel is chosen, and it is
     * the base for the up/down channel switch.
     */
    private int selectedChannelPosition = -1;
    ImageView leftArrow;
    ImageView rightArrow;

    /**
     * Program that was live when the user left the live edge by pausing, seeking or stepping back.
     * updateSeekbar measures progress against its duration and returns to the live stream when
     * playback reaches that duration.
     */
    private GetProgramsByDateProgram rememberedProgram;
    /**
     * Title pager whose current page mirrors the focused column of the list grid: 0 categories, 1
     * channels, 2 archive, 3 guide.
     */
    ViewPager list_indicator;
    TvListIndicatorAdapter titleAdapter;
    String selectedCategoryName = "";

    TvLoader tvLoader = new TvLoader();
    private String token;
    private DateTime todayDay;
    /**
     * Null until the first layout pass reports a width; getRecyclerWidth returns 0 in that case.
     */
    private Integer tvListsRecyclerWidth;
    private Fragment videoFragment;
    GetPlaylistChannels selectedChannel;
    private String selectedChannelUrl;
    /**
     * Program currently shown or played. It is null when no guide entry matches, for example for a
     * live channel whose guide failed to load.
     */
    private GetProgramsByDateProgram activeProgram;
    /**
     * Guide entries for the day being played; currentProgramPosition indexes into this list for
     * previous/next program stepping.
     */
    private List<GetProgramsByDateProgram> activeProgramsList = new ArrayList<>();
    private DateTime selectedDate;
    /**
     * Date of the guide being played. The minute refresh and program stepping reload the guide for
     * this date.
     */
    private DateTime activeDate;
    private RefreshHandlerTimer refreshHandlerTimer;
    private boolean isCurrentProgramLive = false;
    final Handler updateProgramHandler = new Handler();
    private final Handler seekbarHandler = new Handler();

    private boolean isFullscreenMode = false;
    private boolean isControlsVisible = false;

    ///fullscreen
    private View fullscreenControlsFrame;
    private View fullscreenControls;
    private View previewView;
    private TextView fscr_channelNum;
    private ImageView fscr_channelLogo;
    private TextView fscr_channelName;

    private TextView fscr_channelProg;

    private TextView fscr_progrStartTime;
    private TextView fscr_progrEndTime;
    private TextView tv_fsc_date;
    private ProgressBar progressView;
    private View fscr_live_indicator;

    /**
     * True while playback follows the channel's live stream, false while an archive program plays.
     */
    private boolean isLive = false;

    /**
     * Set once the user pauses or seeks while live. While set, the guide no longer auto-scrolls,
     * the program times stop updating and the live badge is hidden.
     */
    private boolean userChangeProgress = false;
    private ProgressBar fscr_progress;
    private ImageView fscr_btn_playPause;
    private ImageView fscr_btn_rewind;
    private ImageView fscr_btn_fastforward;
    private ImageView fscr_btn_prevProgram;
    private ImageView fscr_btn_nextProgram;

    private View toast;
    private TextView toastText;
    private ImageView toastImage;
    private final Handler toastHandler = new Handler();

    /**
     * How long, in milliseconds, the channel toast stays visible in fullscreen.
     */
    private final int TOAST_DELAY = 1500;
    /**
     * Posted on toastHandler to hide the channel toast; it is removed before each new toast so
     * that a quick channel switch restarts the full delay.
     */
    private Runnable autoUpdateRunnable = new Runnable() {
        public void run() {
            toast.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
        // Read once at creation; every loader call below sends this token.
        token = Credentials.getInstance(this).getAccessKey();

        previewView = findViewById(R.id.preview_position_helper);

        fullscreenView = findViewById(R.id.fullscreen_videoView);

        // Java binds & before |, so the result keeps the old flags without low-profile, adds
        // fullscreen and hide-navigation, then clears both immersive flags.
        int uiOptions = fullscreenView.getSystemUiVisibility();
        int newUiOptions = (uiOptions & ~View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        fullscreenView.setSystemUiVisibility(newUiOptions);

        videoView = findViewById(R.id.video_view);
        previewControls = findViewById(R.id.preview_controls);

        toast = findViewById(R.id.channel_toast);
        toastText = (TextView) findViewById(R.id.channel_toast_name);
        toastImage = (ImageView) findViewById(R.id.channel_toast_logo);
        ///FULLSCR
        fullscreenControlsFrame = findViewById(R.id.tv_fullscreen_controls);
        fullscreenControls = findViewById(R.id.tv_controlsView);
        fscr_channelNum = (TextView) findViewById(R.id.tv_channelNum);
        fscr_channelLogo = (ImageView) findViewById(R.id.tv_channel_icon);
        fscr_channelName = (TextView) findViewById(R.id.tv_channel_name);

        fscr_channelProg = (TextView) findViewById(R.id.tv_program_name);

        fscr_progrStartTime = (TextView) findViewById(R.id.tvProgramStartTime);
        fscr_progrEndTime = (TextView) findViewById(R.id.tvProgramEndTime);

        tv_fsc_date = (TextView) findViewById(R.id.tv_fsc_date);

        fscr_live_indicator = findViewById(R.id.fscr_live_indicator);

        fscr_progress = (ProgressBar) findViewById(R.id.tv_program_progress);
        // The fullscreen bar gets the same layer tints as the preview bar set up further down.
        setProgressBar();

        fscr_btn_playPause = (ImageView) findViewById(R.id.tv_play_btn);
        fscr_btn_playPause.setOnClickListener((view) -> {
            setPlayPause();
        });

        fscr_btn_prevProgram = (ImageView) findViewById(R.id.tv_prev_program);
        fscr_btn_prevProgram.setOnClickListener((view) -> {
            playPrevProgram();
        });

        fscr_btn_nextProgram = (ImageView) findViewById(R.id.tv_next_program);
        fscr_btn_nextProgram.setOnClickListener((view) -> {
            playNextProgram();
        });

        fscr_btn_fastforward = (ImageView) findViewById(R.id.tv_forward_btn);
        fscr_btn_fastforward.setOnClickListener((view) -> {
            // Each press also restarts the four-second hide timer, so the controls stay up while
            // the user keeps seeking.
            fastforward(STEP_NORMAL);
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);
        });

        fscr_btn_rewind = (ImageView) findViewById(R.id.tv_rewind_btn);
        fscr_btn_rewind.setOnClickListener((view) -> {
            rewind(STEP_NORMAL);
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);
        });

        previewStartTime = (TextView) findViewById(R.id.tv_preview_start_time);
        previewEndTime = (TextView) findViewById(R.id.tv_preview_end_time);

        previewProgress = (ProgressBar) findViewById(R.id.tv_preview_progress);
        // Tints the three layers of the preview bar: played part aqua, track grey, buffered part
        // light. The indeterminate drawable is tinted too, because updateProgramInfo switches the
        // bar to indeterminate until the next seekbar tick.
        LayerDrawable progressDrawable = (LayerDrawable) previewProgress.getProgressDrawable();
        Drawable primaryProcessDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        primaryProcessDrawable.setColorFilter(ContextCompat.getColor(this, R.color.tvmaxAqua), PorterDuff.Mode.SRC_IN);
        Drawable backgroundDrawable = progressDrawable.findDrawableByLayerId(android.R.id.background);
        backgroundDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorGreyLightTransparent), PorterDuff.Mode.SRC_IN);
        Drawable secondaryProgressDrawable = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        secondaryProgressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.tvmaxLightTransparent), PorterDuff.Mode.SRC_IN);

        previewProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tvmaxAqua), PorterDuff.Mode.SRC_IN);

        previewHDBadge = (TextView) findViewById(R.id.tv_channel_hd_badge);
        previewTimeshiftBadge = (TextView) findViewById(R.id.tv_channel_timeshift_badge);
        dateView = (TextView) findViewById(R.id.date_view);
        // Must run after dateView and tv_fsc_date are found, because it writes to both. It also
        // sets todayDay, which channel selection uses as its date.
        setDateView();
        epgTV = (VerticalGridView) findViewById(R.id.epg_tv);
        // The activity is passed as both the context and the ProgramTvListener, so guide clicks
        // arrive in selectProgram.
        programAdapter = new ProgramAdapterTv(this, this);
        epgTV.setAdapter(programAdapter);

        epgErrorMessage = (TextView) findViewById(R.id.epg_error_message);

        epgProgress = (ProgressBar) findViewById(R.id.epg_progress);
        selectorHelper = (TextView) findViewById(R.id.selector_helper);
        titleNameView = findViewById(R.id.main_lists_title_view);
        mainListsProgress = (ProgressBar) findViewById(R.id.main_lists_progress);
        leftArrow = (ImageView)findViewById(R.id.title_left_arrow);
        rightArrow = (ImageView)findViewById(R.id.title_right_arrow);

        recyclerView_tv_main = (HorizontalGridView) findViewById(R.id.recyclerView_tv);

        tvMainRecyclerAdapter = new TvMainRecyclerAdapter(this, this, this);
        recyclerView_tv_main.setAdapter(tvMainRecyclerAdapter);

        // The listener is never removed, so the adapter gets the width again after every layout
        // pass, including after the grid's first real layout.
        recyclerView_tv_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                tvListsRecyclerWidth = recyclerView_tv_main.getWidth();
                tvMainRecyclerAdapter.setRecyclerWidth(tvListsRecyclerWidth);
            }
        });

        recyclerView_tv_main.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
            {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                // Posted so the arrows and title update after the grid has settled on the new
                // selection. Positions 0 to 2 show both arrows; position 3, the last of the four
                // titles, hides the right arrow.
                recyclerView_tv_main.post(() -> {
                    if (titleAdapter.getCount() > 0){
                        if (position == 0) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        if (position == 1){
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        if (position == 2) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        if (position == 3){
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.INVISIBLE);
                        }

                        // The helper text names what the next column belongs to: nothing over
                        // categories, the category name over channels, and the channel name over
                        // the archive. Position 3 keeps whatever text was set before.
                        list_indicator.setCurrentItem(position);

                        if (list_indicator.getCurrentItem() == 0)
                            selectorHelper.setText("");

                        if (list_indicator.getCurrentItem() == 1)
                            selectorHelper.setText( selectedCategoryName);

                        if (list_indicator.getCurrentItem() == 2)
                            selectorHelper.setText(selectedChannel != null ? selectedChannel.name : "");

                    }
                });
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_tv);
        drawer_tv = findViewById(R.id.drawer_tv);

        // Hides the grid and shows the spinner until loadCategories succeeds and calls this with
        // true.
        mainListsLoaded(false);

        // The pager must be found before setMainRecycler, which sets its adapter.
        list_indicator = (ViewPager) findViewById(R.id.list_indicator);
        setMainRecycler();

        setDrawer();
    }

    ///fullscreen controls
    private void setProgressBar() {
        // Same layer tinting as the preview bar, applied to the fullscreen bar: aqua progress,
        // grey track, light buffered part.
        LayerDrawable progressDrawable = (LayerDrawable) fscr_progress.getProgressDrawable();
        Drawable primaryProcessDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        primaryProcessDrawable.setColorFilter(ContextCompat.getColor(this, R.color.tvmaxAqua), PorterDuff.Mode.SRC_IN);
        Drawable backgroundDrawable = progressDrawable.findDrawableByLayerId(android.R.id.background);
        backgroundDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorGreyLightTransparent), PorterDuff.Mode.SRC_IN);
        Drawable secondaryProgressDrawable = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        secondaryProgressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.tvmaxLightTransparent), PorterDuff.Mode.SRC_IN);
    }


    /**
     * Refreshes both date labels, and with them todayDay, when the device date rolls over. It is
     * registered in onResume and unregistered in onPause and onDestroy.
     */
    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_DATE_CHANGED is registered in the filter, so this check passes for every
            // broadcast the receiver gets.
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                setDateView();
            }
        }
    };

    private void registerDateReceiver() {
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        this.registerReceiver(m_timeChangedReceiver, s_intentFilter);
    }

    /**
     * Builds the three grid lists, then a title list with the same three entries plus a guide
     * entry of type -1. The pager therefore has four pages, matching grid positions 0 to 3 plus
     * the guide column.
     */
    private void setMainRecycler() {
        List<TvMainLists> mainList = new ArrayList<>();
        mainList.add(new TvMainLists(ITEM_TYPE_TV_CATEGORIES, this.getResources().getString(R.string.title_categories)));
        mainList.add(new TvMainLists(ITEM_TYPE_TV_CHANNELS, this.getResources().getString(R.string.title_channels)));
        mainList.add(new TvMainLists(ITEM_TYPE_TV_ARCHIVE, this.getResources().getString(R.string.title_archive)));
        tvMainRecyclerAdapter.setMainList(mainList);

        List<TvMainLists> titleList = new ArrayList<>();
        titleList.addAll(mainList);
        titleList.add(new TvMainLists(-1, this.getResources().getString(R.string.title_epg)));

        titleAdapter = new TvListIndicatorAdapter(titleList, this);
        list_indicator.setAdapter(titleAdapter);
    }

    /**
     * State loss is allowed, so the drawer fragment is placed even if the commit happens after
     * state was saved.
     */
    private void setDrawer() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.drawer_tv, DrawerTvFragment.newInstance(DrawerTvFragment.DRAWER_ITEM_TV))
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has usually unregistered the receiver already, so the IllegalArgumentException
        // from a second unregister is swallowed here.
        try {
            if (m_timeChangedReceiver != null) {
                unregisterReceiver(m_timeChangedReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        // Stops the guide refresh, seekbar timer, auto-hide timer and debounce timer, so none of
        // them runs against a destroyed activity.
        cancelAutoRefresh();
        stopTrickplayTimer();
        cancelAutoHide();
        cancelRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (m_timeChangedReceiver != null) {
                unregisterReceiver(m_timeChangedReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        // Only the minute guide refresh is stopped here. onResume does not restart it; the next
        // setActiveChannel does.
        cancelAutoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A drawer left open is closed on return, and focus goes back to the list grid so the
        // remote still works.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            recyclerView_tv_main.requestFocus();
        }
        if (m_timeChangedReceiver != null)
            registerDateReceiver();
    }

    /**
     * Resets todayDay to now and prints it as day.month.four-digit-year in both the preview and
     * the fullscreen header.
     */
    private void setDateView() {
        todayDay = new DateTime(System.currentTimeMillis());
        dateView.setText(todayDay.toString("dd.MM.yyyy"));
        tv_fsc_date.setText(todayDay.toString("dd.MM.yyyy"));
    }

    /**
     * Toggles between the spinner and the grid. On load, the grid also takes focus so the remote
     * can navigate immediately.
     */
    private void mainListsLoaded(boolean isLoaded) {
        if (isLoaded) {
            titleNameView.setVisibility(View.VISIBLE);
            mainListsProgress.setVisibility(View.GONE);
            recyclerView_tv_main.setVisibility(View.VISIBLE);
            recyclerView_tv_main.requestFocus();

        } else {
            titleNameView.setVisibility(View.INVISIBLE);
            mainListsProgress.setVisibility(View.VISIBLE);
            recyclerView_tv_main.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadCategories(boolean isAuthorized) {
        // Null entries from the server are dropped, then "All" is inserted at index 0 and
        // "Favorites" at index 1. For example, a response of [News, null, Sports] becomes [All,
        // Favorites, News, Sports]. A null response yields an empty list, which is still handed to
        // the adapter and shown.
        tvLoader.getTvCategories(token, isAuthorized, new IOnCategoryLoadListener() {
            @Override
            public void onCategoryLoadSuccess(GetTvCategoriesResponse response) {
                List<TvCategory> avaliableCats = new ArrayList<>();
                if (response != null) {
                    for (TvCategory tvCat : response.categories) {
                        if (tvCat != null) {
                            avaliableCats.add(tvCat);
                        }
                    }

                    TvCategory allCat = new TvCategory();
                    allCat.id = CATEGORY_ID_ALL;
                    allCat.name = getString(R.string.cats_all);
                    avaliableCats.add(0, allCat);

                    TvCategory favCat = new TvCategory();
                    favCat.id = CATEGORY_ID_FAVORITES;
                    favCat.name = getString(R.string.cats_fav);
                    avaliableCats.add(1, favCat);
                }

                if (tvMainRecyclerAdapter != null) {

                    tvMainRecyclerAdapter.setCategories(avaliableCats);
                    // Resets the grid to the first column each time categories arrive, then swaps
                    // the spinner for the lists.
                    recyclerView_tv_main.scrollToPosition(0);
                    mainListsLoaded(true);

                }
            }

            // On error the lists stay hidden with the spinner showing, and a toast says why.
            @Override
            public void onCategoryLoadError(Exception ex) {
                Toast.makeText(ActivityMainTv.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void selectCategory(int categoryID, String categoryName) {
        selectedCategory = categoryID;
        selectedCategoryName = categoryName;
        runSelectCategoryTimer(REFRESH_DELAY);
    }

    @Override
    public void loadChannels(int catID) {
        selectedCategory = catID;

        Integer bookmarks = null;
        String category = null;

        if (selectedCategory == CATEGORY_ID_FAVORITES) {
            bookmarks = 1;
        }

        if ((selectedCategory != CATEGORY_ID_ALL) &
                (selectedCategory != CATEGORY_ID_FAVORITES) &
                (selectedCategory != -3)) {
            category = Integer.toString(selectedCategory);
        }

        // Captured before the asynchronous call, so the callback reports the favorites state of
        // this request even if the selection changes meanwhile.
        boolean isBookmarksCategory = (selectedCategory == CATEGORY_ID_FAVORITES);

        tvLoader.getPlaylist(token, category, bookmarks, new IOnPlaylistLoadListener() {
            @Override
            public void onPlaylistLoadSuccess(GetPlaylist response) {
                List<GetPlaylistChannels> avaliableChannels = new ArrayList<>();
                if (response != null) {

                    int channelNum = 1;

                    for (GetPlaylistChannels tvChannel : response.channels) {
                        if (tvChannel != null) {
                            tvChannel.channelNum = channelNum;
                            avaliableChannels.add(tvChannel);
                            channelNum++;
                        }
                    }

                    if (tvMainRecyclerAdapter != null) {
                        tvMainRecyclerAdapter.setChannels(avaliableChannels, isBookmarksCategory);
                    }
                }
            }

            @Override
            public void onPlaylistLoadError(Exception exc) {

            }
        });

    }

    @Override
    public void selectChannel(String url, GetPlaylistChannels selectedChannel, boolean isPlaying, int channelPosition) {

        if ((this.selectedChannel != selectedChannel) || isPlaying) {

            ////FULLSCREEN//////
            boolean isCurrentChannel = (this.selectedChannel == selectedChannel);

            // The non-short-circuit & and | act like && and || here, because every operand is a
            // plain boolean with no side effects.
            if (!isFullscreenMode & isCurrentChannel & isPlaying) {
                isFullscreenMode = true;
                updateVideoViewSize();

                // Remembers the grid so that leaving fullscreen with Back returns focus to it.
                focusedView = recyclerView_tv_main;

            } else if (!isCurrentChannel | (!isPlaying)) {
                selectedChannelPosition = channelPosition;

                // A new channel always starts on today's live stream; the guide and seekbar read
                // these values once setActiveChannel runs.
                activeDate = todayDay;
                isLive = true;
                this.selectedChannel = selectedChannel;
                selectedChannelUrl = url;

                runSelectChannelTimer(REFRESH_DELAY);
                if (isFullscreenMode)
                    selectChannelToast();

            } else if (isCurrentChannel & isPlaying & isFullscreenMode) {
                showUIControls();
                runAutoHide(AUTO_HIDE_DELAY_MILLIS);

            }
        }
    }

    private void selectChannelToast() {

        this.toast.setVisibility(View.GONE);

        toastHandler.removeCallbacks(autoUpdateRunnable);

        toastText.setText(selectedChannel.name);
        String logoUrl = null;

        if (!TextUtils.isEmpty(selectedChannel.img)) {
            logoUrl = "https://static.provider.example/ca/" + selectedChannel.img;
        }
        Picasso.with(this).load(logoUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(toastImage);

        this.toast.setVisibility(View.VISIBLE);

        toastHandler.postDelayed(autoUpdateRunnable, TOAST_DELAY);
    }

    public void setArchiveMenu() {

        DateTime now = new DateTime(System.currentTimeMillis());

        List<TvArchive> tvArchives = new ArrayList<>();
        if (selectedChannel.dvrDays == 0) {
            tvArchives.add(new TvArchive(now.minusDays(2), "", 0));
            tvArchives.add(new TvArchive(now.minusDays(1), this.getResources().getString(R.string.yesterday), 0));
            tvArchives.add(new TvArchive(now, this.getResources().getString(R.string.today), 0));

        }

        if (selectedChannel.dvrDays == 1) {
            tvArchives.add(new TvArchive(now.minusDays(2), "", 0));
            tvArchives.add(new TvArchive(now.minusDays(1), this.getResources().getString(R.string.yesterday), 1));
            tvArchives.add(new TvArchive(now, this.getResources().getString(R.string.today), 1));
        }

        if (selectedChannel.dvrDays == 2) {
            tvArchives.add(new TvArchive(now.minusDays(2), "", 1));
            tvArchives.add(new TvArchive(now.minusDays(1), this.getResources().getString(R.string.yesterday), 1));
            tvArchives.add(new TvArchive(now, this.getResources().getString(R.string.today), 1));

        }

        tvArchives.add(new TvArchive(now.plusDays(1), this.getResources().getString(R.string.tomorrow), -1));
        tvArchives.add(new TvArchive(now.plusDays(2), "", -1));

        if (tvMainRecyclerAdapter != null) {
            tvMainRecyclerAdapter.setEpgDates(tvArchives);
        }
    }

    @Override
    public void setEPG(DateTime date, boolean isRefresh) {
        selectedDate = date;

        if (!isRefresh) {
            epgTV.setVisibility(View.INVISIBLE);
            epgProgress.setVisibility(View.VISIBLE);
        }
        epgErrorMessage.setVisibility(View.INVISIBLE);

        tvLoader.getProgram(token, selectedChannel.id, date, new IOnProgramLoadListener() {
            @Override
            public void onProgramLoadSuccess(GetProgramsByDate response) {
                List<GetProgramsByDateProgram> avaliablePrograms = new ArrayList<>();
                Integer livePos = null;
                // The shared list is emptied before the result is read and refilled only on a
                // non-empty result, so an empty guide leaves program stepping with nothing to step
                // through.
                activeProgramsList.clear();

                if ((response != null) && (response.program.size() != 0)) {

                    for (GetProgramsByDateProgram programItem : response.program) {
                        if (programItem != null) {
                            avaliablePrograms.add(programItem);
                            if (programItem.isLive()) {
                                livePos = avaliablePrograms.size() - 2;
                            }
                        }

                    }

                    if (programAdapter != null) {
                        programAdapter.setProgramList(avaliablePrograms, date);
                    }

                    epgProgress.setVisibility(View.GONE);
                    epgTV.setVisibility(View.VISIBLE);

                    // The guide auto-scrolls to the live entry only while following live and
                    // before any user pause or seek, so a user browsing a paused stream is not
                    // moved.
                    if ((livePos != null) && !userChangeProgress && isLive) {
                        scrollToPositionEPG(livePos);
                    }

                    activeProgramsList.addAll(avaliablePrograms);

                    // While live, the first entry reporting isLive becomes the active program and
                    // sets currentProgramPosition. The loop returns at that point, so later live
                    // entries are ignored. If none is live, activeProgram stays null.
                    if (isLive) {
                        activeProgram = null;
                        if (activeProgramsList.size() != 0) {
                            int activeProgramNum = 0;
                            for (GetProgramsByDateProgram program : activeProgramsList) {

                                if (program.isLive()) {
                                    activeProgram = program;
                                    currentProgramPosition = activeProgramNum;
                                    updateProgramInfo();
                                    return;
                                }
                                activeProgramNum++;
                            }
                        }
                    }

                } else {
                    epgProgress.setVisibility(View.GONE);
                    // An empty or null response shows the "no program" message and clears the
                    // active program, so the program times hide on the next updateProgramInfo.
                    epgErrorMessage.setText(ActivityMainTv.this.getResources().getString(R.string.epg_tv_no_program));
                    epgErrorMessage.setVisibility(View.VISIBLE);

                    activeProgram = null;

                }
            }

            @Override
            public void onProgramLoadFailed(Exception exc) {
                // A failed load shows a different message from an empty guide, and it also clears
                // the active program.
                epgProgress.setVisibility(View.GONE);
                epgErrorMessage.setText(ActivityMainTv.this.getResources().getString(R.string.epg_tv_error));
                epgErrorMessage.setVisibility(View.VISIBLE);

                activeProgram = null;

            }
        });
    }

    @Override
    public void setFav(GetPlaylistChannels channel) {
        if (channel.inBookmarks == 1) {
            removeFavoriteChannel(channel.id, channel.name);
        } else {
            addFavoriteChannel(channel.id, channel.name);
        }

    }

    private void addFavoriteChannel(Long channelID, String channelName) {

        tvLoader.putFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess() {
                Toast.makeText(ActivityMainTv.this, getString(R.string.channel) + " " + channelName + " " + getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();

                if (selectedCategory == CATEGORY_ID_FAVORITES) {
                    loadChannels(CATEGORY_ID_FAVORITES);

                }

            }

            @Override
            public void onFavoriteLoadError(Exception ex) {
                Toast.makeText(ActivityMainTv.this, getString(R.string.fav_error), Toast.LENGTH_SHORT).show();

                if (selectedCategory == CATEGORY_ID_FAVORITES) {
                    loadChannels(CATEGORY_ID_FAVORITES);
                }
            }
        });
    }

    private void removeFavoriteChannel(Long channelID, String channelName) {

        tvLoader.deleteFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess() {
                Toast.makeText(ActivityMainTv.this, getString(R.string.channel) + " " + channelName + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                if (selectedCategory == CATEGORY_ID_FAVORITES) {
                    loadChannels(CATEGORY_ID_FAVORITES);
                }
            }

            @Override
            public void onFavoriteLoadError(Exception ex) {
                Toast.makeText(ActivityMainTv.this, getString(R.string.fav_error), Toast.LENGTH_SHORT).show();
                if (selectedCategory == CATEGORY_ID_FAVORITES) {
                    loadChannels(CATEGORY_ID_FAVORITES);
                }
            }
        });
    }

    private void scrollToPositionEPG(int pos) {
        epgTV.smoothScrollToPosition(pos);
    }

    /**
     * Index of the active program inside activeProgramsList. selectProgram and the live search in
     * setEPG set it, and playPrevProgram and playNextProgram move it.
     */
    private int currentProgramPosition;

    @Override
    public void selectProgram(List<GetProgramsByDateProgram> programsList, GetProgramsByDateProgram program, int position, DateTime selectedTime) {
        currentProgramPosition = position;


        if (isFullscreenMode) {
            showUIControls();
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);
        }

        if ((activeProgram != null) && (activeProgram.id == program.id)) {
            isFullscreenMode = true;
            updateVideoViewSize();
            focusedView = epgTV;
        } else {
            activeProgramsList = programsList;
            activeProgram = program;

            activeDate = selectedTime;
            setEPG(activeDate, true);

            isLive = false;
            updateProgramInfo();
            playVideo(activeProgram.url);
            Toast.makeText(ActivityMainTv.this, getResources().getString(R.string.press_again_for_fsm), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Mirrors the active program's ID after each previous/next step; the method below reports -1
     * when nothing is active.
     */
    public long selectedProgramID;

    @Override
    public Long selectedProgramID() {
        return activeProgram != null ? activeProgram.id : -1L;
    }

    private void playPrevProgram() {
        // While live, the player is seeked to position 0 and the live program is remembered, so
        // the seekbar can later detect the end of timeshifted playback. While in the archive,
        // playback steps one entry back.
        if (isLive) {
            IPlayerController vci = getVideoControllerInterface();

            if (vci != null) {

                if (rememberedProgram == null)
                    rememberedProgram = activeProgram;

                userChangeProgress = true;
                vci.seek(0);
                Toast.makeText(ActivityMainTv.this, activeProgram.name, Toast.LENGTH_SHORT).show();
                isLive = false;
            }
        } else {

            // Steps back through the loaded program list. The first program stays where it is.
            if (currentProgramPosition > 0) {
                currentProgramPosition--;
                this.activeProgram = activeProgramsList.get(currentProgramPosition);
                this.selectedProgramID = activeProgram.id;

                isLive = false;

                playVideo(activeProgram.url);
                if (activeProgram != null) {
                    if (activeProgram.name != null)
                        Toast.makeText(ActivityMainTv.this, activeProgram.name, Toast.LENGTH_SHORT).show();
                }
                // After switching programs, the seekbar timer restarts, the guide reloads quietly
                // so its highlight moves, and the channel badges are refreshed.
                restartTrickplayTimer();
                setEPG(activeDate, true);
                updateChannelInfo();

            }
        }
    }

    private void playNextProgram() {
        // A live program has nothing after it to play, so the step is refused. Otherwise it moves
        // one entry forward. For example, position 3 in a list of 5 plays index 4, while position
        // 4 stops because 5 is not less than 5. Reaching the live entry switches back to live
        // mode.
        if (activeProgram.isLive())
            return;

        if (((currentProgramPosition + 1) < activeProgramsList.size())) {

            currentProgramPosition++;

            this.activeProgram = activeProgramsList.get(currentProgramPosition);
            this.selectedProgramID = activeProgram.id;

            if (activeProgram.isLive())
                isLive = true;

            playVideo(activeProgram.url);

            if (activeProgram != null) {
                if (activeProgram.name != null)
                    Toast.makeText(ActivityMainTv.this, activeProgram.name, Toast.LENGTH_SHORT).show();
            }

            restartTrickplayTimer();
            setEPG(activeDate, true);
            updateChannelInfo();
        }
    }

    private void setNextChannel() {

        // Asks the channel list adapter, through the event bus, to move to the next position; for
        // example, a playing channel at 4 requests 5.
        EventBus.getDefault().post(new ChannelSwitchMessage(TvMainRecyclerAdapter.EVENT_SWITCH_CHANNEL, selectedChannelPosition + 1));

    }

    private void setPrevChannel() {

        // Same request for the previous position; for example, a playing channel at 4 requests 3.
        EventBus.getDefault().post(new ChannelSwitchMessage(TvMainRecyclerAdapter.EVENT_SWITCH_CHANNEL, selectedChannelPosition - 1));

    }

    @Override
    public int getRecyclerWidth() {
        return (tvListsRecyclerWidth != null) ? tvListsRecyclerWidth : 0;
    }

    @Override
    public void onBackPressed() {
        // Outside fullscreen, Back first closes an open drawer; only with the drawer closed does
        // it leave the activity. In fullscreen, it hides the controls and the toast, shrinks video
        // to the preview, refocuses the remembered view and restarts the seekbar timer so the
        // preview bar keeps moving.
        if (!isFullscreenMode) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                recyclerView_tv_main.requestFocus();
            } else
                super.onBackPressed();
        } else {
            hideUIControls();

            toastHandler.removeCallbacks(autoUpdateRunnable);
            toast.setVisibility(View.GONE);

            isFullscreenMode = false;
            updateVideoViewSize();

            if (focusedView != null)
                focusedView.requestFocus();

            restartTrickplayTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Outside fullscreen, Left on the category column opens the drawer, Left on the guide
        // moves the title back to the archive column, and Right from the archive column moves to
        // the guide. Right also closes an open drawer and consumes the key so focus stays on the
        // grid. Keys without a case go to the default handling.
        if (!isFullscreenMode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if ((list_indicator.getCurrentItem() == 0) && (!drawer.isDrawerOpen(GravityCompat.START))) {
                        drawer.openDrawer(GravityCompat.START);
                        drawer_tv.requestFocus();
                        Fragment drawerFr = getSupportFragmentManager().findFragmentById(R.id.drawer_tv);
                        if (drawerFr instanceof DrawerTvFragment)
                            ((DrawerTvFragment) drawerFr).requestFocus();
                    }
                    if (list_indicator.getCurrentItem() == 3)
                        list_indicator.setCurrentItem(2);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (list_indicator.getCurrentItem() == 2) {
                        list_indicator.setCurrentItem(3);
                        epgTV.requestFocus();
                    }
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                        recyclerView_tv_main.requestFocus();
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                        drawer_tv.requestFocus();
                        Fragment drawerFr = getSupportFragmentManager().findFragmentById(R.id.drawer_tv);
                        if (drawerFr instanceof DrawerTvFragment)
                            ((DrawerTvFragment) drawerFr).requestFocus();
                    }
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                        recyclerView_tv_main.requestFocus();
                    }
                    break;

                default:
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            // In fullscreen, up and down switch channels, the media keys seek by 10 s or 60 s and
            // show the controls, and Left/Right move focus only between visible archive buttons.
            // Returning true blocks the system's own focus search. Volume keys return false, so
            // the system still changes the volume; the default case consumes everything else.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.onBackPressed();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:

                    setPrevChannel();
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    setNextChannel();
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    setPlayPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    rewind(STEP_NORMAL);
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    fastforward(STEP_NORMAL);
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);

                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    fastforward(STEP_FAST);
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    rewind(STEP_FAST);
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left is consumed when the controls are hidden, when the channel has no
                    // archive (the stepping buttons are gone), or when focus already sits on the
                    // leftmost previous-program button. Otherwise the controls stay up and focus
                    // is free to move.
                    if (fullscreenControls.getVisibility() == View.VISIBLE) {
                        if (selectedChannel.dvrDays != 0) {
                            if (fscr_btn_prevProgram.isFocused()) {
                                handled = true;
                            } else {
                                showUIControls();
                                runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                            }
                        } else {
                            handled = true;
                        }
                    } else
                        handled = true;

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Mirror of the Left rule, with the next-program button as the right edge.
                    if (fullscreenControls.getVisibility() == View.VISIBLE) {
                        if (selectedChannel.dvrDays != 0) {
                            if (fscr_btn_nextProgram.isFocused()) {
                                handled = true;
                            } else {
                                showUIControls();
                                runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                            }
                        } else {
                            handled = true;
                        }
                    } else
                        handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    showUIControls();
                    runAutoHide(AUTO_HIDE_DELAY_MILLIS);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    break;
                default:
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private void showUIControls() {
        // Focus goes to play/pause and the seekbar timer restarts only when the controls were
        // hidden, so repeated calls while visible just refresh the program name.
        if ((activeProgram != null) && (activeProgram.name != null)) {
            fscr_channelProg.setText(activeProgram.name);
        }
        if (fullscreenControls.getVisibility() != View.VISIBLE) {
            fullscreenControls.setVisibility(View.VISIBLE);
            fscr_btn_playPause.requestFocus();
            restartTrickplayTimer();
        }
        isControlsVisible = true;
    }

    private void hideUIControls() {
        // Controls are hidden only while the player is playing, so a paused or stopped player
        // keeps them on screen. The seekbar timer stops while they are hidden.
        IPlayerController vci = getVideoControllerInterface();
        if ((vci != null) && vci.isPlaying()) {
            stopTrickplayTimer();
            fullscreenControls.setVisibility(View.GONE);
            isControlsVisible = false;
        }
    }

    ////player
    private IPlayerController getVideoControllerInterface() {
        // Returns null when the video container holds no fragment or one that does not implement
        // IPlayerController; every caller checks for null.
        Fragment videoFragment = getSupportFragmentManager().findFragmentById(R.id.fullscreen_videoView);
        if (videoFragment instanceof IPlayerController) {
            return (IPlayerController) videoFragment;
        }

        return null;
    }

    private void playVideo(String selectedChannelUrl) {
        // A new fragment is created for each URL. commitNow places it synchronously, so
        // getVideoControllerInterface finds it immediately afterwards, and the view size and
        // program info are reapplied to the new player.
        videoFragment = FragmentVideoSimple.newInstance(selectedChannelUrl, FragmentVideoSimple.AR_FULL_WIDTH);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fullscreen_videoView, videoFragment)
                .commitNowAllowingStateLoss();

        updateVideoViewSize();
        updateProgramInfo();
    }

    /**
     * Four seconds without input before the fullscreen controls hide themselves.
     */
    private final int AUTO_HIDE_DELAY_MILLIS = 4000;

    private ControlsTvHiderTimerTask mControlsHiderTimerTask;
    private void updateVideoViewSize() {
        // The top of the window's visible frame gives the status bar height. In fullscreen, video
        // fills the parent with no margins. In preview, video takes the size of the placeholder
        // view, with its screen position minus the status bar as margins. For example, a
        // placeholder at screen position (120, 300) with a 40 px status bar gets left and top
        // margins of 120 and 260.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView()
                .getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        ///preview rect
        Rect previewRect = new Rect();
        previewView.getLocalVisibleRect(previewRect);

        int[] posXY = new int[2];
        previewView.getLocationOnScreen(posXY);

        if (isFullscreenMode) {
            ViewGroup.LayoutParams fullscreenLayoutParams = videoView.getLayoutParams();
            fullscreenLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullscreenLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(fullscreenLayoutParams);

            ViewGroup.MarginLayoutParams fullscreenMargins = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
            fullscreenMargins.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(fullscreenMargins);

            previewControls.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup.LayoutParams previewLayoutParams = videoView.getLayoutParams();
            previewLayoutParams.height = previewRect.height();
            previewLayoutParams.width = previewRect.width();
            videoView.setLayoutParams(previewLayoutParams);

            ViewGroup.MarginLayoutParams previewMargins = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
            previewMargins.setMargins(posXY[0], posXY[1] - statusBarHeight, 0, 0);
            videoView.setLayoutParams(previewMargins);

            previewControls.setVisibility(View.VISIBLE);
        }
    }

    class ControlsTvHiderTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so the hide is posted to the UI thread.
         */
        public void run() {
            runOnUiThread(() -> {
                hideUIControls();
            });
        }
    }

    class RefreshHandlerTimer extends TimerTask {
        /**
         * Only REFRESH_TYPE_CHANNELS and SELECT_CHANNEL are acted on in run; the other two types
         * fall to the default branch and do nothing.
         */
        public static final int REFRESH_TYPE_CHANNELS = 1;
        public static final int REFRESH_TYPE_ARCHIVE = 2;
        public static final int REFRESH_TYPE_EPG = 3;
        public static final int SELECT_CHANNEL = 4;
        private int refreshType;

        public RefreshHandlerTimer(int refreshType) {
            this.refreshType = refreshType;
        }

        public void run() {
            // Work is moved to the UI thread because it touches views and starts loaders.
            runOnUiThread(() -> {
                switch (refreshType) {
                    case REFRESH_TYPE_CHANNELS:
                        loadChannels(selectedCategory);
                        break;

                    case SELECT_CHANNEL:
                        setActiveChannel();
                        break;
                    default:
                        break;
                }
            });
        }
    }

    private void setActiveChannel() {
        // Order matters: the badges and archive dates need the new selectedChannel, the player
        // then switches to its URL, and the guide is loaded only while the title pager is on its
        // first page. The minute refresh starts last.
        updateChannelInfo();
        setArchiveMenu();
        playVideo(selectedChannel.url);
        if (list_indicator.getCurrentItem() == 0) {
            setEPG(todayDay, false);
        }
        setUpdateTimer();
    }

    private void updateProgramInfo() {
        // The preview bar stays indeterminate until the next seekbar tick sets real values.
        // Program times are not rewritten while userChangeProgress is set, so a paused live stream
        // keeps showing the program it was paused in.
        previewProgress.setIndeterminate(true);
        if (activeProgram != null) {
            previewStartTime.setVisibility(View.VISIBLE);
            previewEndTime.setVisibility(View.VISIBLE);
            fscr_progrStartTime.setVisibility(View.VISIBLE);
            fscr_progrEndTime.setVisibility(View.VISIBLE);
            // The live badge shows only for a live program that the user has not paused or seeked.
            if (!userChangeProgress & activeProgram.isLive())
                fscr_live_indicator.setVisibility(View.VISIBLE);
            else
                fscr_live_indicator.setVisibility(View.INVISIBLE);

            if(!userChangeProgress) {
                previewStartTime.setText(activeProgram.getStartTime());
                previewEndTime.setText(activeProgram.getEndTime());
                fscr_progrStartTime.setText(activeProgram.getStartTime());
                fscr_progrEndTime.setText(activeProgram.getEndTime());
                fscr_channelProg.setText(activeProgram.name);
            }

        } else {
            if(!userChangeProgress) {
                previewStartTime.setVisibility(View.INVISIBLE);
                previewEndTime.setVisibility(View.INVISIBLE);
                fscr_progrStartTime.setVisibility(View.INVISIBLE);
                fscr_progrEndTime.setVisibility(View.INVISIBLE);
            }
        }
        restartTrickplayTimer();
    }

    private void updateChannelInfo() {
        // The badge reads HD or SD. The timeshift badge is hidden for dvrDays 0 and reads 24 or 48
        // for 1 or 2. Channels without an archive also lose the rewind, forward and program
        // stepping buttons, which the Left/Right key rules rely on.
        if (selectedChannel != null) {
            if (selectedChannel.isChannelHD()) {
                previewHDBadge.setText("HD");
            } else {
                previewHDBadge.setText("SD");
            }

            if (selectedChannel.dvrDays == 0) {
                previewTimeshiftBadge.setVisibility(View.INVISIBLE);
            } else {
                previewTimeshiftBadge.setVisibility(View.VISIBLE);
            }

            if (selectedChannel.dvrDays == 1) {
                previewTimeshiftBadge.setText("24");
            }

            if (selectedChannel.dvrDays == 2) {
                previewTimeshiftBadge.setText("48");
            }

            String logoUrl = null;

            if (!TextUtils.isEmpty(selectedChannel.img)) {
                logoUrl = "https://static.provider.example/ca/" + selectedChannel.img;
            }
            Picasso.with(this).load(logoUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(fscr_channelLogo);
            fscr_channelName.setText(selectedChannel.name);
            // Concatenating with an empty string turns the int channel number into text, for
            // example 12 becomes "12".
            fscr_channelNum.setText("" + (selectedChannel.channelNum));

            if (selectedChannel.dvrDays == 0) {
                fscr_btn_prevProgram.setVisibility(View.GONE);
                fscr_btn_nextProgram.setVisibility(View.GONE);
                fscr_btn_fastforward.setVisibility(View.GONE);
                fscr_btn_rewind.setVisibility(View.GONE);
            } else {
                fscr_btn_prevProgram.setVisibility(View.VISIBLE);
                fscr_btn_rewind.setVisibility(View.VISIBLE);

                fscr_btn_nextProgram.setVisibility(View.VISIBLE);

                fscr_btn_fastforward.setVisibility(View.VISIBLE);

            }
        }
    }

    public void runSelectCategoryTimer(int duration) {
        // A cancelled java.util.Timer cannot schedule again, so each call cancels the old Timer,
        // dropping its pending task, and creates a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();

        }

        refreshTimer = new Timer();
        refreshHandlerTimer = new RefreshHandlerTimer(RefreshHandlerTimer.REFRESH_TYPE_CHANNELS);
        refreshTimer.schedule(refreshHandlerTimer, duration);
    }

    public void runSelectChannelTimer(int duration) {
        // Uses the same Timer field as the category debounce, so picking a channel cancels a
        // pending category load and vice versa.
        if (refreshTimer != null) {
            refreshTimer.cancel();

        }

        refreshTimer = new Timer();
        refreshHandlerTimer = new RefreshHandlerTimer(RefreshHandlerTimer.SELECT_CHANNEL);
        refreshTimer.schedule(refreshHandlerTimer, duration);
    }

    public void cancelRefreshTimer() {
        // Nulling the field after cancelling lets the next debounce call start clean.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void setUpdateTimer() {
        autoRefresh(ONE_MINUTE_REFRESH_DELAY);
    }


    /**
     * Reloads the guide for the playing date without the spinner, then schedules itself again, so
     * it repeats every minute until cancelled.
     */
    private Runnable autoUpdateProgramRunnable = () -> {
        setEPG(activeDate, true);
        autoRefresh(ONE_MINUTE_REFRESH_DELAY);
    };

    public void autoRefresh(Long duration) {
        // Cancelling first ensures at most one refresh is pending, however often this is called.
        cancelAutoRefresh();
        updateProgramHandler.postDelayed(autoUpdateProgramRunnable, duration);
    }

    public void cancelAutoRefresh() {
        updateProgramHandler.removeCallbacks(autoUpdateProgramRunnable);
    }

    public void runAutoHide(int duration) {
        // Each call replaces the previous hide timer, so the four seconds always count from the
        // most recent input.
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
        }

        visibilityTimer = new Timer();
        mControlsHiderTimerTask = new ControlsTvHiderTimerTask();
        visibilityTimer.schedule(mControlsHiderTimerTask, duration);
    }

    public void cancelAutoHide() {
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
            visibilityTimer = null;
        }
    }


    @Override
    public void onVideoPrepare() {

    }

    @Override
    public void onVideoPlay() {
        updatePlayPauseButton();
        if (isControlsVisible)
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);

    }

    @Override
    public void onVideoPause() {
        updatePlayPauseButton();
        showUIControls();
        cancelAutoHide();
    }

    @Override
    public void onVideoResume() {
        if (isControlsVisible)
            runAutoHide(AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    public void onVideoStop() {
        updatePlayPauseButton();
        if (!isControlsVisible) {
            showUIControls();
        }
    }

    @Override
    public void onVideoEnd() {
        playNextProgram();
    }

    @Override
    public void onVideoError(Exception e) {

    }

    @Override
    public void onVideoBuffering() {

    }

    ///Seekbars
    class UpdateSeekbarTask extends TimerTask {

        /**
         * Runs on the Timer thread once a second and posts to seekbarHandler. That handler was
         * created with the activity, so it runs on the main thread, where the player and the bar
         * are read and updated.
         */
        public void run() {
            seekbarHandler.post(() -> {
                IPlayerController vci = getVideoControllerInterface();
                if ((vci != null))
                    updateSeekbar(vci.getPosition(), vci.getDuration(), vci.getBufferedPosition());
            });
        }
    }

    private Timer mSeekbarTimer;
    private Timer visibilityTimer;

    private void updateSeekbar(int position, int duration, int buffered) {
        // Draws on the fullscreen bar in fullscreen and on the preview bar otherwise. Live and
        // untouched: percent of wall-clock time through the program; for example, with start 1000
        // s and stop 4600 s the weight is 36, so at 2800 s the bar shows 1800 / 36 = 50. Live
        // after a pause or seek: player position against the remembered program. Archive: the
        // player's own position, duration and buffered values.
        if (selectedChannel != null) {
            if (isFullscreenMode)
                progressView = fscr_progress;
            else
                progressView = previewProgress;

            progressView.setIndeterminate(false);
            if (isLive) {
                if (!userChangeProgress) {
                    progressView.setMax(100);
                    if (activeProgram != null) {
                        float progressWeight = ((activeProgram.stop - activeProgram.start) / 100f);
                        progressView.setProgress((int) ((System.currentTimeMillis() / 1000 - activeProgram.start) / progressWeight));
                    }
                } else {
                    if (selectedChannel.dvrDays != 0 && rememberedProgram != null) {
                        progressView.setMax(rememberedProgram.getDuration());
                        progressView.setProgress(position);
                        progressView.setSecondaryProgress(buffered);

                        // Once timeshifted playback reaches the end of the remembered program, the
                        // flags clear and the channel's live URL plays again, which resumes live
                        // tracking.
                        if (progressView.getProgress() == rememberedProgram.getDuration()) {
                            userChangeProgress = false;
                            rememberedProgram = null;
                            playVideo(selectedChannel.url);
                        }
                    } else {
                        // Without an archive, a paused live channel cannot be seeked; the bar is
                        // disabled and keeps tracking wall-clock time.
                        progressView.setEnabled(false);
                        progressView.setMax(100);
                        if (activeProgram != null) {
                            float progressWeight = ((activeProgram.stop - activeProgram.start) / 100f);
                            progressView.setProgress((int) ((System.currentTimeMillis() / 1000 - activeProgram.start) / progressWeight));
                        }
                    }

                }
            }
            else {
                progressView.setMax(duration);
                progressView.setProgress(position);
                progressView.setSecondaryProgress(buffered);
            }
        }
    }

    private void stopTrickplayTimer() {
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
        }
    }

    private void restartTrickplayTimer() {
        // Stops any running seekbar timer before creating a new one, so only one timer ticks. The
        // first tick comes after 100 ms, then every 1000 ms.
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        mSeekbarTimer.scheduleAtFixedRate(new ActivityMainTv.UpdateSeekbarTask(), 100, 1000);
    }


    private void setPlayPause() {
        // Pausing a live stream remembers the live program and marks that the user left the live
        // edge, so the seekbar switches to position-based tracking. The seekbar timer stops while
        // paused and restarts on resume.
        IPlayerController vci = getVideoControllerInterface();
        if (vci != null) {
            if (vci.isPlaying()) {
                vci.pause();
                stopTrickplayTimer();

                if (isLive) {
                    if (rememberedProgram == null)
                        rememberedProgram = activeProgram;
                    userChangeProgress = true;
                }
            } else {
                vci.resume();
                restartTrickplayTimer();

            }
        }
    }

    private void updatePlayPauseButton() {
        // Shows the pause icon while playing and the play icon otherwise; player callbacks call it
        // on every state change.
        IPlayerController vci = getVideoControllerInterface();
        if (vci != null) {
            if (vci.isPlaying()) {
                fscr_btn_playPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white_48dp));
            } else {
                fscr_btn_playPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_48dp));
            }
        }
    }

    private void fastforward(int deltaMs) {
        // With no program loaded the channel counts as live.
        boolean isLiveProgram = activeProgram == null || activeProgram.isLive();
        // On a live program, forward is refused until the user has paused or rewound, since
        // nothing lies ahead of the live edge. For example, after a 10 s rewind sets
        // userChangeProgress, a 10 s forward is allowed.
        if (!userChangeProgress & isLiveProgram) {
            return;
        }
        IPlayerController vci = getVideoControllerInterface();
        if (vci != null) {
            if (isLive) {
                if (rememberedProgram == null)
                    rememberedProgram = activeProgram;
                userChangeProgress = true;
            }

            vci.forward(deltaMs);
        }
    }

    private void rewind(int deltaMs) {
        // Rewinding is always allowed when a player exists. While live, it remembers the program
        // and marks the user change, just as pause does.
        IPlayerController vci = getVideoControllerInterface();
        if (vci != null) {
            if (isLive) {
                if (rememberedProgram == null)
                    rememberedProgram = activeProgram;
                userChangeProgress = true;
            }

            vci.rewind(deltaMs);
        }
    }
}
