/*
 * Shows all movies of one package on a TV as an eight-column grid that loads further pages as
 * focus moves down. onCreate reads the package id from saved state or from the launching intent,
 * then getPackageInfo fetches the package list to find the title and starts the first page load.
 * getMoviesByPackage and the scroll listener share the paging fields: PAGE is the next page to
 * request, isLoading blocks overlapping requests, isLastPage stops requests after an empty page,
 * and POSITION_FOR_NEXT_PAGE is the focus position that triggers the next one. The adapter calls
 * back for the grid width and to open a movie's detail screen.
 */
package by.bn.tvmax.ActivityTV;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.Adapter.TvVodMoviesAdapter;
import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.MovieLoader;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityPackageTv extends AppCompatActivity implements TvVodMoviesAdapter.TvVodMoviesListener {

    /**
     * Passed to both the grid and the adapter, so they are built with the same number of columns.
     */
    private static final int COLUMNS_NUM = 8;
    private static final int SPACING_BETWEEN_ITEMS_IN_DP = 4;
    private static final int INTENT_REQUEST_CODE = ActivityMovieDetailTv.REQUEST_CODE_MOVIE_DETAIL;

    /**
     * Built from the class name so the key is unique to this class; it is also reused as the
     * saved-state key.
     */
    public static final String ARG_PACKET_ID = ActivityPackageTv.class.getName() + ".ARG_PACKET_ID";

    private TextView dateView;
    private TextView categoryName;
    private ProgressBar progress;
    private TextView errorText;
    private View wrapper;
    /**
     * Last measured width of the wrapper, 0 until its first layout pass; getRecyclerWidth hands it
     * to the adapter.
     */
    private int wrapperWidth;
    private View packageTvRoot;

    private String token;

    private TvVodMoviesAdapter moviesAdapter;
    private Integer packageID;

    /* paging */
    private int MOVIES_PER_PAGE = 48;
    /**
     * PAGE is the next page to ask for, not the last one shown: it starts at 1 and only a
     * non-empty page advances it.
     */
    private int PAGE = 1;
    /**
     * Focus position that triggers the next page; it starts 15 items before the end of the first
     * 48 and grows by MOVIES_PER_PAGE with each request, e.g. 33, then 81, then 129.
     */
    private int POSITION_FOR_NEXT_PAGE = 33;
    private boolean isLastPage = false;
    private boolean isLoading = false;

    VerticalGridView tvMovieList;
    TextView focusedMovieName;
    /**
     * The name view that was selected last, kept so it can be deselected when focus moves to
     * another item.
     */
    TextView cachedMovieName = null;
    int currentFocusedPosition;
    private RecyclerView.LayoutManager tvListLayoutManager;

    private MovieLoader movieLoader = new MovieLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_package_tv);

        packageTvRoot = findViewById(R.id.tvPackageRoot);

        // fullscreen without navigation bar, immersive modes off
        int uiOptions = packageTvRoot.getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        packageTvRoot.setSystemUiVisibility(newUiOptions);

        token = Credentials.getInstance(this).getAccessKey();

        dateView = (TextView) findViewById(R.id.date_view);
        setDateView();
        categoryName = (TextView) findViewById(R.id.category_name_title);
        progress = (ProgressBar) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.error_text);

        wrapper = findViewById(R.id.tv_content_wrapper);
        ViewTreeObserver vto = wrapper.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        wrapperWidth = wrapper.getWidth();
                    }
                });

        tvMovieList = (VerticalGridView) findViewById(R.id.tv_movies_list);
        tvMovieList.setNumColumns(COLUMNS_NUM);
        tvMovieList.setItemSpacing(UnitConverter.dpToPx(SPACING_BETWEEN_ITEMS_IN_DP));

        moviesAdapter = new TvVodMoviesAdapter(this, COLUMNS_NUM, this);
        tvMovieList.setAdapter(moviesAdapter);

        // A recreated activity takes the id from its own saved state instead of the intent; getInt
        // returns 0 when the key is absent.
        if (savedInstanceState != null) {
            packageID = savedInstanceState.getInt(ARG_PACKET_ID);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            packageID = extras.getInt(ActivityPackageTv.ARG_PACKET_ID);
        }

        tvMovieList.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                currentFocusedPosition = position;

                // Posted so it runs after the selection pass; it marks the newly focused name
                // selected and clears the previous one, so at most one name is selected, and
                // holders of other types are ignored.
                tvMovieList.post( () -> {
                    if (child instanceof TvVodMoviesAdapter.TvVodMoviesViewHolder) {
                        focusedMovieName = ((TvVodMoviesAdapter.TvVodMoviesViewHolder) child).movieName;
                        focusedMovieName.setSelected(true);
                        if (cachedMovieName == null) {
                            cachedMovieName = focusedMovieName;
                        } else if (cachedMovieName != focusedMovieName) {
                            cachedMovieName.setSelected(false);
                            cachedMovieName = focusedMovieName;
                        }
                    }
                });

            }
        });

        tvMovieList.addOnScrollListener(listViewOnScrollListener);

        getPackageInfo(packageID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // packageID is unboxed here, so it must already have been set in onCreate.
        outState.putInt(ARG_PACKET_ID, packageID);
    }

    private RecyclerView.OnScrollListener listViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Checked on every scroll event once focus has reached the trigger: with 48 items per
            // page, focusing item 33 requests page 2 and raises the trigger to 81, and isLoading
            // stops later scroll events from sending page 2 again before it arrives.
            if (currentFocusedPosition >= POSITION_FOR_NEXT_PAGE
                    && !isLastPage
                    && !isLoading) {
                getMoviesByPackage(packageID, PAGE);
                POSITION_FOR_NEXT_PAGE += MOVIES_PER_PAGE;
            }
        }
    };

    private void setDateView() {
        DateTime currentDay = new DateTime(System.currentTimeMillis());
        dateView.setText(currentDay.toString("dd.MM.yyyy"));
    }

    private void getPackageInfo(final int packageID) {
        // The grid stays hidden and the progress bar shows until the first page arrives.
        tvMovieList.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        // The whole package list is fetched to find this package's name; movies are requested only
        // after that answer.
        movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets response) {
                if (response != null) {
                    for (GetVODpacketsResponse categoryResponse : response.packages) {
                        if (categoryResponse != null) {
                            if (categoryResponse.id == packageID) {
                                getMoviesByPackage(packageID, PAGE);
                                categoryName.setText(categoryResponse.name);
                                return;
                            }
                        }
                    }
                    // A package missing from the list still shows its movies, with no title.
                    getMoviesByPackage(packageID, PAGE);
                } else {
                    // A null response only clears the title and requests no movies.
                    categoryName.setText("");
                }
            }

            @Override
            public void onVODPacketsLoadError(Exception e) {
                categoryName.setText("");
                // On failure no movies are requested and the progress bar gives way to the error
                // text.
                progress.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getMoviesByPackage(int packageID, int pageNumber) {
        // Set before the request and cleared in every callback branch, so the scroll listener
        // sends no second request while one is pending.
        isLoading = true;
        moviesAdapter.enableFooter(true);
        movieLoader.getVodMoviesByPackets(token, packageID, pageNumber, MOVIES_PER_PAGE, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                if (response != null) {
                    if (response.videos.size() != 0) {
                        List<GetVideosResponse> videos = new ArrayList<>();
                        for (GetVideosResponse video : response.videos) {
                            if (video != null) {
                                videos.add(video);
                            }
                        }
                        // Decides by the shared PAGE field, not by pageNumber: the first
                        // successful page replaces the adapter contents and later pages are
                        // appended.
                        if (PAGE == 1) {
                            moviesAdapter.setMovies(videos);
                        } else {
                            moviesAdapter.addMovies(videos);
                        }
                        progress.setVisibility(View.GONE);
                        tvMovieList.setVisibility(View.VISIBLE);
                        // Advanced only after a non-empty page, so a failed or null page is
                        // requested again with the same number.
                        PAGE++;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                    } else {
                        progress.setVisibility(View.GONE);
                        // An empty page ends paging for good; the list visibility is not changed
                        // here, so if page 1 itself is empty the grid stays hidden.
                        isLastPage = true;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                    }
                } else {
                    // A null response keeps PAGE and isLastPage as they were.
                    progress.setVisibility(View.GONE);
                    isLoading = false;
                    moviesAdapter.enableFooter(false);
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
                isLoading = false;
                moviesAdapter.enableFooter(false);
                progress.setVisibility(View.GONE);
                // A scrolled-to page was not loaded, so the next scroll past the same position asks
                // again.
                if (pageNumber > 1)
                    POSITION_FOR_NEXT_PAGE -= MOVIES_PER_PAGE;

            }
        });
    }

    @Override
    public int getRecyclerWidth() {
        return wrapperWidth;
    }

    @Override
    public void selectMovie(int movieID) {
        Intent intent = new Intent(this, ActivityMovieDetailTv.class);
        intent.putExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, movieID);
        // Started for a result with the same detail request code the start screen uses.
        startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    public void selectPackage(int packageID) {

    }

}
