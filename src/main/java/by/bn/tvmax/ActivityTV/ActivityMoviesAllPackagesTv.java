/*
 * Shows the video-on-demand start screen on a TV: a vertical list fed by one TvVodMainListAdapter,
 * holding banner posters and package rows, next to a side drawer opened from a menu button.
 * onCreate wires the views, then fires two requests through a shared MovieLoader using the access
 * key read once into token. Each success callback drops null entries and hands the rest to the
 * adapter, while load errors are ignored. The adapter calls back through the listener methods to
 * load a package's first movies, open a movie or open a package screen. A detail screen that
 * reports a change makes the package list reload.
 */
package by.bn.tvmax.ActivityTV;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import by.bn.tvmax.Adapter.TvVodMainListAdapter;
import by.bn.tvmax.FragmentTv.DrawerTvFragment;
import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.MovieLoader;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.GetVideosResponse;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityMoviesAllPackagesTv extends AppCompatActivity implements TvVodMainListAdapter.TvVodMainListAdapterListener {

    /**
     * Shares the detail screen's request code so onActivityResult can recognise results coming
     * back from that screen.
     */
    private static final int INTENT_REQUEST_CODE = ActivityMovieDetailTv.REQUEST_CODE_MOVIE_DETAIL;

    private DrawerLayout drawer;
    private TextView dateView;
    private View vodRoot;

    private View menuBtn;
    private View drawer_tv;

    VerticalGridView mainList;
    View mainView;
    /**
     * Adapter position of the last selected row, written by the selection listener; onKeyDown
     * reads it to send focus from the first row up to the menu button.
     */
    private int focusedPosition;
    TvVodMainListAdapter mainListAdapter;

    private String token;

    /**
     * loadMoviesForCategory always asks for page 1 of MOVIES_PER_PAGE movies, and only a page of
     * exactly that size earns the extra trailing item.
     */
    final int PAGE = 1;
    final int MOVIES_PER_PAGE = 20;

    MovieLoader movieLoader = new MovieLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_all_packages_tv);

        vodRoot = findViewById(R.id.vod_root);

        // fullscreen without navigation bar, immersive modes off
        int uiOptions = vodRoot.getSystemUiVisibility();
        // Starts from the view's current flags so unrelated bits are kept; each step below sets or
        // clears a single flag.
        int newUiOptions = uiOptions;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        vodRoot.setSystemUiVisibility(newUiOptions);

        mainList = (VerticalGridView) findViewById(R.id.tv_vod_main_list);

        // Read once here; every later request on this screen uses this value, so a key change
        // while the screen is open is not picked up.
        token = Credentials.getInstance(this).getAccessKey();

        mainView = findViewById(R.id.mainView);
        ViewTreeObserver vto = mainView.getViewTreeObserver();
        // A global layout listener runs after every layout pass, so the banner width follows any
        // size change of mainView; the update is posted to mainList so it runs after the current
        // pass rather than inside it.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        mainList.post(() -> {
                            if (mainListAdapter != null) {
                                mainListAdapter.setBannerWidth(mainView.getWidth());
                            }
                        });
                    }
                });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_tv);
        dateView = (TextView) findViewById(R.id.date_view);
        drawer_tv = findViewById(R.id.drawer_tv);

        menuBtn = findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(view -> toggleDrawer());
        // Focus starts on the menu button rather than on the list.
        menuBtn.requestFocus();

        mainListAdapter = new TvVodMainListAdapter(this, this);
        mainList.setAdapter(mainListAdapter);
        mainList.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                focusedPosition = position;
            }
        });

        // Date and drawer are set up right away; the banner and package requests then go out
        // through movieLoader and fill the adapter when their callbacks fire.
        setDateView();
        setDrawer();
        setBigPosters();
        setMovieCategories();

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setDateView() {
        DateTime currentDay = new DateTime(System.currentTimeMillis());
        dateView.setText(currentDay.toString("dd.MM.yyyy"));
    }

    private void setDrawer() {
        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_tv, DrawerTvFragment.newInstance(DrawerTvFragment.DRAWER_ITEM_MOVIE))
                .commitAllowingStateLoss();
    }

    private void toggleDrawer() {
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
            // Focus moves into the drawer so D-pad navigation continues inside it after it opens.
            drawer_tv.requestFocus();
        } else {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the four D-pad keys and the menu key, so those events are reported as
        // not consumed even when they acted on the drawer or focus; only other keys reach the
        // default handling.
        boolean isHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!drawer.isDrawerOpen(Gravity.START)) {
                    // Only from the top row, focusedPosition 0, does Up jump to the menu button;
                    // from any lower row Up is left to the list's own focus handling.
                    if (focusedPosition == 0) {
                        menuBtn.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:

                break;
            case KeyEvent.KEYCODE_MENU:
                toggleDrawer();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    @Override
    public void loadMoviesForCategory(GetVODpacketsResponse packet) {
        // Asks for page 1 with 20 movies of the given package; the result goes to the adapter
        // together with packet.id.
        movieLoader.getVodMoviesByPackets(token, packet.id, PAGE, MOVIES_PER_PAGE, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                if (response != null) {
                    List<GetVideosResponse> videos = new ArrayList<>();
                    for (GetVideosResponse videoInfo : response.videos) {
                        if (videoInfo != null) {
                            videos.add(videoInfo);
                        }
                    }
                    int moviesNum = videos.size();
                    // Only a full page gets a trailing service item: 20 non-null movies become 21
                    // entries, while 19, or 20 with one null dropped, stay as they are. The extra
                    // item has no poster or name, is marked by setServiceMovie and carries the
                    // package id.
                    boolean enableAddingServiceView = moviesNum != 0 && moviesNum >= MOVIES_PER_PAGE;
                    if (enableAddingServiceView) {
                        GetVideosResponse lastItem = new GetVideosResponse();
                        lastItem.poster = null;
                        lastItem.name = null;
                        lastItem.setServiceMovie();
                        lastItem.packageID = packet.id;
                        videos.add(lastItem);
                    }
                    if (mainListAdapter != null) {
                        mainListAdapter.setMoviesForCategory(packet.id, videos);
                    }
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
            }
        });
    }


    @Override
    public void selectMovie(int movieID) {
        Intent intent = new Intent(this, ActivityMovieDetailTv.class);
        intent.putExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, movieID);
        // Started for a result so the detail screen can ask, through INTENT_UPDATE, for the
        // package list to be reloaded.
        startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    public void selectPackage(int packageID) {
        Intent intent = new Intent(this, ActivityPackageTv.class);
        intent.putExtra(ActivityPackageTv.ARG_PACKET_ID, packageID);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when all three checks hold; any other result, including a cancelled detail
        // screen, leaves the list untouched.
        if (resultCode == RESULT_OK
                && requestCode == INTENT_REQUEST_CODE
                && data.getBooleanExtra(ActivityMovieDetailTv.INTENT_UPDATE, false)) {
            setMovieCategories();
        }
    }

    private void setMovieCategories() {
        // Requests the package list with the arguments 1 and null; only non-null packages are
        // passed on, and a null response changes nothing.
        movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets response) {
                List<GetVODpacketsResponse> avaliablePackets = new ArrayList<>();
                if (response != null) {
                    for (GetVODpacketsResponse packet : response.packages) {
                        if (packet != null) {
                            avaliablePackets.add(packet);
                        }
                    }
                    if (mainListAdapter != null) {
                        mainListAdapter.setPackets(avaliablePackets);
                    }
                }
            }

            @Override
            public void onVODPacketsLoadError(Exception e) {
            }
        });
    }

    private void setBigPosters() {
        movieLoader.getVideosWithBigPoster(token, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                // A null or empty response leaves the banner unchanged; otherwise only videos with
                // a bigPoster are kept, so the list given to setBanner can still be empty.
                if (response != null && response.videos.size() != 0) {
                    List<GetVideosResponse> bigPosters = new ArrayList<>();
                    for (GetVideosResponse video : response.videos) {
                        boolean canAddBannerToList = (video != null) && (video.bigPoster != null);
                        if (canAddBannerToList) {
                            bigPosters.add(video);
                        }
                    }
                    if (mainListAdapter != null) {
                        mainListAdapter.setBanner(bigPosters);
                    }
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
            }
        });
    }

}
