/*
 * Shows a two-column grid of video-on-demand movies, either the movies of one package or the
 * results of a text search, and pages through them as the user scrolls. onCreate reads the package
 * id and optional search text, then either looks up the package title before loading its movies or
 * starts a search. The scroll listener calls loadNextPage, which continues whichever source is
 * active. The PAGE, isLastPage and isLoading fields are shared by both loaders and are reset
 * together to 1, false whenever the source changes, as the search submit, onNewIntent and
 * onBackPressed do. Tapping a card opens the movie detail screen.
 */
package by.bn.tvmax.ActivityMobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.Adapter.VodMoviesAdapter;
import by.bn.tvmax.Adapter.VodMoviesViewHolder;
import by.bn.tvmax.R;
import by.bn.tvmax.View.SpacesItemDecoration;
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

public class ActivityPackage extends AppCompatActivity implements VodMoviesViewHolder.MoviesListener {
    public final static String ARG_PACKET_ID = ActivityPackage.class.getName() + ".ARG_PACKET_ID";
    public final static String ARG_SEARCH_TEXT = ActivityPackage.class.getName() + ".ARG_SEARCH_TEXT";
    private String token;
    /**
     * Number of grid columns; the span lookup gives the progress footer this many spans so it
     * fills a whole row.
     */
    private int SPAN_COUNT = 2;
    /**
     * Page size asked of the server; the scroll listener also uses it as the least item count
     * before paging starts.
     */
    private int MOVIES_PER_PAGE = 20;
    /**
     * Next page to request, starting at 1; raised only after a non-empty page arrives, and while
     * it is 1 an arriving page replaces the adapter contents instead of appending.
     */
    private int PAGE = 1;
    /**
     * Set when a page comes back empty, which stops scroll-triggered loads until a new source
     * resets it.
     */
    private boolean isLastPage = false;
    /**
     * True while a request is in flight, so that scroll events do not fire a second request for
     * the same page.
     */
    private boolean isLoading = false;
    private GridLayoutManager filmsLayoutManager;
    private RecyclerView filmsList;
    private VodMoviesAdapter moviesAdapter;
    private Integer packageID;
    private String searchText;
    private Toolbar toolbar;
    private TextView errorText;
    private ProgressBar progress;
    private SearchView searchView;
    /**
     * Grid width in pixels, refreshed on every global layout; it stays 0 until the first layout
     * pass, and view holders read it through getRecyclerWidth.
     */
    private Integer recyclerWidth = 0;
    private MovieLoader movieLoader = new MovieLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        // The access key is read once here and passed to every loader call below.
        token = Credentials.getInstance(this).getAccessKey();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(arrow -> {
            onBackPressed();
        });

        errorText = (TextView) findViewById(R.id.error_text);
        progress = (ProgressBar) findViewById(R.id.progress);

        filmsList = (RecyclerView) findViewById(R.id.films_recycler);
        filmsList.addOnScrollListener(recyclerViewOnScrollListener);

        filmsList.addItemDecoration(new SpacesItemDecoration(UnitConverter.dpToPx(VodMoviesViewHolder.ITEM_DECORATOR_SPACE)));
        filmsLayoutManager = new GridLayoutManager(this, SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        filmsList.setLayoutManager(filmsLayoutManager);

        filmsList.getViewTreeObserver().addOnGlobalLayoutListener(() -> recyclerWidth = filmsList.getWidth());

        // Starts with no movies; each loader shows the adapter footer while a page loads and hides
        // it when the request ends.
        moviesAdapter = new VodMoviesAdapter(null, VodMoviesViewHolder.TWO_CARDS_PER_LINE, this);
        filmsList.setAdapter(moviesAdapter);
        filmsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = moviesAdapter.getItemViewType(position);
                // The progress footer spans both columns of the row. A movie takes one column, so
                // two cards share a row.
                return viewType == VodMoviesAdapter.VIEW_TYPE_PROGRESSBAR ? SPAN_COUNT :
                        viewType == VodMoviesAdapter.VIEW_TYPE_ITEM ? 1 : -1;
            }
        });

        // The package id and the search text are kept across recreation.
        if (savedInstanceState != null){
            packageID = savedInstanceState.getInt(ARG_PACKET_ID);
            searchText = savedInstanceState.getString(ARG_SEARCH_TEXT);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // The extras are read without a null check, so the activity must be started with an
            // intent carrying them; a missing package id reads as 0.
            packageID = extras.getInt(ARG_PACKET_ID);
            searchText = extras.getString(ARG_SEARCH_TEXT);
        }

        // Without search text the package title is fetched first and its movies follow; otherwise
        // the search starts at page 1.
        if (searchText == null){
            getPackageInfo(packageID);
        } else {
            searchVideos(PAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_PACKET_ID, packageID);
        outState.putString(ARG_SEARCH_TEXT, searchText);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a search: paging is reset and the package reloads, and only a second
        // back, or a search opened with package id 0, closes the screen.
        if (searchText != null){
            searchText = null;
            PAGE = 1;
            isLastPage = false;
            if (packageID != 0) {
                getPackageInfo(packageID);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onShowAll(int packageID) {

    }

    @Override
    public void selectMovie(int movieID) {
        Intent intent = new Intent(this, ActivityMovieDetail.class);
        intent.putExtra(ActivityMovieDetail.ARG_MOVIE_ID, movieID);
        startActivity(intent);
    }

    @Override
    public int getRecyclerWidth() {
        return recyclerWidth;
    }

    private void getPackageInfo(int packageID){
        // The grid stays hidden behind the spinner until getMoviesByPackage delivers its first
        // non-empty page.
        filmsList.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        // Fetches the package list only to find the entry whose id matches, for the title. A
        // package missing from the list loads its movies under the general title.
        movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets response) {
                if (response != null){
                    for (GetVODpacketsResponse vodPacket : response.packages) {
                        // The first match wins; its name becomes the toolbar title, the movie load
                        // starts, and the return skips the general-title fallback below.
                        if (vodPacket != null && vodPacket.id == packageID) {
                            toolbar.setTitle(vodPacket.name);
                            getMoviesByPackage(packageID, PAGE);
                            return;
                        }
                    }
                    toolbar.setTitle(getResources().getString(R.string.all_films_from_package));
                    getMoviesByPackage(packageID, PAGE);
                } else {
                    toolbar.setTitle(getResources().getString(R.string.all_films_from_package));
                }
            }

            @Override
            public void onVODPacketsLoadError(Exception e) {
                toolbar.setTitle(getResources().getString(R.string.all_films_from_package));
                progress.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void searchVideos(int page){
        isLoading = true;
        moviesAdapter.enableFooter(true);
        // The callback reads the PAGE field, not the page argument, when choosing between
        // replacing and appending.
        movieLoader.searchVodMovieByText(token, searchText, page, MOVIES_PER_PAGE, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                if (response != null){
                    if (response.videos.size() != 0) {
                        toolbar.setTitle(searchText);
                        errorText.setVisibility(View.GONE);
                        List<GetVideosResponse> videos = new ArrayList<>();
                        for (GetVideosResponse movie : response.videos) {
                            if (movie != null) {
                                videos.add(movie);
                            }
                        }

                        // On the first page the adapter list is replaced, so a new search drops
                        // the previous grid; later pages are appended.
                        if (PAGE == 1) {
                            moviesAdapter.setMovies(videos);
                        } else {
                            moviesAdapter.addMovies(videos);
                        }
                        progress.setVisibility(View.GONE);
                        filmsList.setVisibility(View.VISIBLE);
                        // Advanced only on success, so a failed request leaves the same page to be
                        // asked for on the next scroll.
                        PAGE++;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                    } else {
                        // An empty page ends paging and clears searchText, so a later back press
                        // or reload returns to package mode while the grid keeps what it already
                        // shows.
                        isLastPage = true;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                        searchText = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_found), Toast.LENGTH_SHORT).show();
                        // The error text appears only when the adapter holds no items at all.
                        if (moviesAdapter.getItemCount() == 0){
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
                // On failure only the loading flag and footer are cleared; PAGE is unchanged, so
                // scrolling again asks for the same page.
                isLoading = false;
                moviesAdapter.enableFooter(false);
            }
        });
    }
    private void getMoviesByPackage(int packageID, int page){
        isLoading = true;
        moviesAdapter.enableFooter(true);
        movieLoader.getVodMoviesByPackets(token, packageID, page, MOVIES_PER_PAGE, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                if (response != null){
                    // Same paging steps as the search callback, without changing the title or
                    // showing a toast.
                    if (response.videos.size() != 0) {
                        List<GetVideosResponse> videos = new ArrayList<>();
                        for (GetVideosResponse movie : response.videos) {
                            if (movie != null) {
                                videos.add(movie);
                            }
                        }

                        if (PAGE == 1) {
                            moviesAdapter.setMovies(videos);
                        } else {
                            moviesAdapter.addMovies(videos);
                        }
                        progress.setVisibility(View.GONE);
                        filmsList.setVisibility(View.VISIBLE);
                        PAGE++;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                    } else {
                        // An empty page marks the end of the package; searchText is left as it is
                        // here.
                        isLastPage = true;
                        isLoading = false;
                        moviesAdapter.enableFooter(false);
                    }
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
                isLoading = false;
                moviesAdapter.enableFooter(false);
            }
        });
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = filmsLayoutManager.getChildCount();
            int totalItemCount = filmsLayoutManager.getItemCount();
            int firstVisibleItemPosition = filmsLayoutManager.findFirstVisibleItemPosition();

            // True once the last adapter position is on screen and at least one full page exists.
            // Example: 20 items, first visible 14 and 6 visible gives 20 >= 20, so page 2 loads;
            // with 12 items it never fires, as a short first page is taken as the whole list.
            boolean lastItemOnPage = visibleItemCount + firstVisibleItemPosition >= totalItemCount && totalItemCount >= MOVIES_PER_PAGE;
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, and that case is
            // excluded.
            if (!isLastPage && !isLoading && lastItemOnPage && firstVisibleItemPosition >= 0) {
                loadNextPage();
            }
        }
    };

    private void loadNextPage(){
        // Uses the PAGE value already advanced by the last successful load of the same source.
        if (searchText == null) {
            getMoviesByPackage(packageID, PAGE);
        } else {
            searchVideos(PAGE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents reach here because the searchable info is bound to this activity in
        // onCreateOptionsMenu; other intents are ignored and do not replace getIntent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchText = intent.getStringExtra(SearchManager.QUERY);
            PAGE = 1;
            isLastPage = false;
            searchVideos(PAGE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submitting resets paging and runs the search directly, then collapses the search
                // widget.
                searchText = text;
                PAGE = 1;
                isLastPage = false;
                searchVideos(PAGE);
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                // Returning false leaves the SearchView free to run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds this activity's searchable configuration to the widget, so searches can also
        // arrive through onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }
}
