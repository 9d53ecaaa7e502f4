/*
 * Lists the VOD packages as rows of movies and lets the user refresh, search, and open single
 * movies or whole packages. onViewCreated sets up the list and VodPackagesAdapter and calls
 * getAvaliableCategories, which loads the package list into the adapter. The adapter receives this
 * fragment as its listener, and loadMoviesForCategory fetches one package's first page of movies
 * and hands it back keyed by package id. A tap on a movie or on a show-all item, or a submitted
 * search, opens another activity.
 */
package by.bn.tvmax.FragmentsMobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import by.bn.tvmax.ActivityMobile.ActivityMovieDetail;
import by.bn.tvmax.ActivityMobile.ActivityPackage;
import by.bn.tvmax.Adapter.VodMoviesViewHolder;
import by.bn.tvmax.Adapter.VodPackagesAdapter;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.IMovieCategoryListener;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.MovieLoader;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

public class FragmentMoviesMobileAllPackages extends Fragment implements VodPackagesAdapter.Listener, VodMoviesViewHolder.MoviesListener, IMovieCategoryListener {

    /**
     * Argument keys, prefixed with the class name to keep them distinct inside the Bundle.
     */
    private static final String ARG_MOVIES_IN_LINE = FragmentMoviesMobileAllPackages.class.getName() + ".ARG_MOVIES_IN_LINE";
    private static final String ARG_NEED_SNAP = FragmentMoviesMobileAllPackages.class.getName() + ".ARG_NEED_SNAP";

    public static double MOVIES_IN_LINE_SMARTPHONE = 2.5;
    public static double MOVIES_IN_LINE_TV = 10;

    private RecyclerView packagesRecyclerView;
    /**
     * Page size of every package request, and also the threshold for appending a show-all item.
     * PAGE stays 1 in this class, so each package row holds at most its first page.
     */
    private int MOVIES_PER_PAGE = 20;
    private int PAGE = 1;
    private String token;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progress;
    private VodPackagesAdapter vodPackagesAdapter;
    /**
     * Width of the package list in pixels; it stays 0 until the first layout pass.
     */
    private Integer recyclerWidth = 0;
    private MovieLoader movieLoader = new MovieLoader();
    private SearchView searchView;

    /**
     * needSnap is an int flag: only 1 turns on top snapping, and any other value leaves scrolling
     * free. moviesInLine is passed on to the adapter unchanged.
     */
    public static Fragment newInstance(double moviesInLine, int needSnap) {
        final Bundle args = new Bundle();
        args.putDouble(ARG_MOVIES_IN_LINE, moviesInLine);
        args.putInt(ARG_NEED_SNAP, needSnap);
        final Fragment fragment = new FragmentMoviesMobileAllPackages();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the search item does not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_movies_mobile_all_packages, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        token = Credentials.getInstance(getActivity().getApplicationContext()).getAccessKey();

        progress = (ProgressBar) root.findViewById(R.id.progress);
        packagesRecyclerView = (RecyclerView) root.findViewById(R.id.vod_all_packages_recycler);
        packagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The width is known only after the first layout. The listener removes itself, so the
        // width is read once and stays 0 until then.
        packagesRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        recyclerWidth = packagesRecyclerView.getWidth();
                        packagesRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        // This fragment is passed three times, so the adapter's callbacks come back to the
        // listener methods below.
        vodPackagesAdapter = new VodPackagesAdapter(this, this, getArguments().getDouble(ARG_MOVIES_IN_LINE), this);

        packagesRecyclerView.setAdapter(vodPackagesAdapter);

        if  (getArguments().getInt(ARG_NEED_SNAP) == 1){
            final SnapHelper snapHelperStart = new GravitySnapHelper(Gravity.TOP);
            snapHelperStart.attachToRecyclerView(packagesRecyclerView);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.tvmaxAqua);
        // The user must pull 500 pixels before a refresh starts, and each refresh reloads the
        // whole package list.
        swipeRefreshLayout.setDistanceToTriggerSync(500);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAvaliableCategories();
            }
        });

        getAvaliableCategories();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Opens the package screen in search mode with the query, then closes and
                // collapses the search view so it is shut when the user comes back. Returning
                // false leaves the SearchView free to run its default action as well.
                Intent intent = new Intent(FragmentMoviesMobileAllPackages.this.getActivity(), ActivityPackage.class);
                intent.putExtra(ActivityPackage.ARG_SEARCH_TEXT, query);
                startActivity(intent);

                if(!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress bar and requests the package list. On success, null packages are skipped
     * and the adapter gets the list; if the response is null, the list it gets is empty. On error
     * only the swipe-refresh indicator is stopped.
     */
    final void getAvaliableCategories() {
        progress.setVisibility(View.VISIBLE);

        movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets response) {
                List<GetVODpacketsResponse> avaliablePackets = new ArrayList<GetVODpacketsResponse>();
                if (response != null) {
                    for(GetVODpacketsResponse vodPckt : response.packages){
                        if(vodPckt != null){
                            avaliablePackets.add(vodPckt);
                        }
                    }
                }
                // setPackets runs even for a null response, so the old rows are replaced with an
                // empty list rather than kept.
                vodPackagesAdapter.setPackets(avaliablePackets);

                progress.setVisibility(View.GONE);
            }

            @Override
            public void onVODPacketsLoadError(Exception e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void loadMoviesForCategory(final GetVODpacketsResponse packet) {
        // Requests the first page of movies for one package; the result goes back to the adapter
        // under packet.id so it can fill the matching row.
        movieLoader.getVodMoviesByPackets(token, packet.id, PAGE, MOVIES_PER_PAGE, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos response) {
                if (response != null) {
                    List<GetVideosResponse> videos = new ArrayList<GetVideosResponse>();

                    for (GetVideosResponse mvs : response.videos) {
                        if (mvs != null){
                            videos.add(mvs);
                        }
                    }

                    // A full page is taken as a sign that more may exist, so a service entry is
                    // appended: with 20 movies the row gets 21 items, the last a show-all tile
                    // carrying the package id; with 19 nothing is added.
                    boolean needShowAll = videos.size() != 0 & videos.size() >= MOVIES_PER_PAGE;

                    if (needShowAll){
                        // The placeholder has no poster or name and carries only the package id,
                        // which the show-all action uses to open the package.
                        GetVideosResponse showAll = new GetVideosResponse();
                        showAll.poster = null;
                        showAll.name = null;
                        showAll.setServiceMovie();
                        showAll.packageID = packet.id;
                        videos.add(showAll);
                    }

                    vodPackagesAdapter.setMoviesForCategory(packet.id, videos);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onShowAll(int packageID) {
        // Opens the full package by id; showAllMoviesFromCategory also calls this, so both entry
        // points behave the same.
        final Intent intent = new Intent(getActivity(), ActivityPackage.class);
        intent.putExtra(ActivityPackage.ARG_PACKET_ID, packageID);
        startActivity(intent);
    }

    @Override
    public void selectMovie(int movieID) {
        // Opens the detail screen for the tapped movie, passing only its id.
        final Intent intent = new Intent(getActivity(), ActivityMovieDetail.class);
        intent.putExtra(ActivityMovieDetail.ARG_MOVIE_ID, movieID);
        startActivity(intent);
    }

    @Override
    public int getRecyclerWidth() {
        // Adds three item-decoration gaps, converted from dp to pixels, to the measured width;
        // before the first layout recyclerWidth is 0, so only the gap term is returned.
        return recyclerWidth + UnitConverter.dpToPx(VodMoviesViewHolder.ITEM_DECORATOR_SPACE * 3);
    }

    @Override
    public void showAllMoviesFromCategory(int packageID) {
        onShowAll(packageID);
    }

}
