/*
 * Shows a horizontal strip of TV categories above a vertical list of channels, both fetched
 * through TvLoader with the stored access key. Picking a category stores its id in
 * selectedCategory. getPlaylist turns that id into request parameters and puts the result into the
 * channel adapter. Adding or removing a favorite calls the server, shows a toast and reloads the
 * list. While the fragment is resumed, a Handler reloads the playlist every five minutes. The last
 * playlist and categories are kept in the saved-instance bundle.
 */
package by.bn.tvmax.FragmentsMobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.Adapter.CategoriesAdapter;
import by.bn.tvmax.Adapter.ChannelsAdapter;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.ICategoriesAdapterListener;
import by.bn.tvmax.iface.IChannelsAdapterListener;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.TvLoader;
import by.galnodex.tv.core.api.iface.IOnCategoryLoadListener;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;
import by.galnodex.tv.core.api.model.TvCategory;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTvMobile extends Fragment implements ICategoriesAdapterListener, IChannelsAdapterListener {

    /**
     * Ids for the two entries that getCategories adds at the front of the strip. getPlaylist turns
     * FAVORITES into a bookmarks request, and ALL into a request with no category filter.
     */
    public static final int CATEGORY_ID_FAVORITES = -1;
    public static final int CATEGORY_ID_ALL = -2;

    /**
     * Bundle keys prefixed with the class name, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String STATE_PLAYLIST = FragmentTvMobile.class.getName()+".STATE_PLAYLIST";
    public static final String STATE_CATEGORIES = FragmentTvMobile.class.getName()+".STATE_CATEGORIES";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, the unit that Handler.postDelayed expects.
     */
    public static Long FIVE_MINUTES_REFRESH_DELAY = 5 * 60 * 1000L;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * auto-refresh runnable runs on that thread.
     */
    final Handler updateChannelsHandler = new Handler();

    private TvLoader tvLoader;

    /**
     * Read in onViewCreated. Every TvLoader call passes it, so it must be set before the first
     * request at the end of that method.
     */
    private String token;

    private RecyclerView.Adapter tvCategoriesAdapter;
    private RecyclerView.LayoutManager categoriesLayoutManager;

    private RecyclerView.Adapter tvChannelsAdapter;
    private RecyclerView.LayoutManager channelsLayoutManager;

    private RecyclerView categoriesRecyclerView;
    private RecyclerView channelsRecyclerView;

    private LinearLayout errorView;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Last responses that were not null. They are kept only so onSaveInstanceState can put them
     * into the bundle.
     */
    private GetPlaylist tvPlaylist;
    private GetTvCategoriesResponse tvCategories;


    /**
     * Starts at ALL, so the first request has neither a category id nor the bookmarks flag.
     */
    private int selectedCategory = CATEGORY_ID_ALL;

    public FragmentTvMobile()
    {
        this.tvLoader = new TvLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_tv_mobile, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        token = Credentials.getInstance(getActivity().getApplicationContext()).getAccessKey();
        this.errorView = (LinearLayout)root.findViewById(R.id.error_view);
        this.swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.tvmaxAqua);
        this.swipeRefreshLayout.setDistanceToTriggerSync(100);
        // Pulling down reloads the playlist for the category that is currently selected.
        this.swipeRefreshLayout.setOnRefreshListener(() -> getPlaylist());

        this.categoriesRecyclerView = (RecyclerView)root.findViewById(R.id.categoriesRecyclerView);
        this.categoriesLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        this.categoriesRecyclerView.setLayoutManager(this.categoriesLayoutManager);
        this.tvCategoriesAdapter = new CategoriesAdapter(getActivity(), this);
        this.categoriesRecyclerView.setAdapter(this.tvCategoriesAdapter);
        this.categoriesRecyclerView.setHasFixedSize(false);
        // After a fling, the first visible category snaps to the start edge. The channel list
        // below snaps its first item to the top in the same way.
        SnapHelper snapHelperStart = new GravitySnapHelper(Gravity.START);
        snapHelperStart.attachToRecyclerView(categoriesRecyclerView);


        this.channelsRecyclerView = (RecyclerView)root.findViewById(R.id.channelsRecyclerView);
        this.channelsLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        this.channelsRecyclerView.setLayoutManager(channelsLayoutManager);
        this.tvChannelsAdapter = new ChannelsAdapter(getActivity(), this);
        this.channelsRecyclerView.setAdapter(this.tvChannelsAdapter);
        this.channelsRecyclerView.setHasFixedSize(false);
        SnapHelper snapHelperTop = new GravitySnapHelper(Gravity.TOP);
        snapHelperTop.attachToRecyclerView(channelsRecyclerView);

        // After recreation, the playlist and categories are read from the bundle. Both are loaded
        // from the server to fill the new lists.
        if (savedInstanceState != null) {
            this.tvPlaylist = savedInstanceState.getParcelable(STATE_PLAYLIST);
            this.tvCategories = savedInstanceState.getParcelable(STATE_CATEGORIES);
        }
        // false keeps the list where it is, because nothing has been loaded yet. getCategories
        // passes its false straight on to the loader as the allCategories argument.
        updatePlaylist(false);
        getCategories(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The superclass saves its own state first. The two parcelables are then added under this
        // class's keys.
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PLAYLIST,this.tvPlaylist);
        outState.putParcelable(STATE_CATEGORIES,this.tvCategories);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        cancelAutoRefresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        cancelAutoRefresh();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        cancelAutoRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setUpdateTimer();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Builds the strip as All at index 0, Favorites at index 1, then the server categories in
     * server order with null entries skipped. For example, [News, null, Sport] becomes [All,
     * Favorites, News, Sport]. On a null response the adapter gets an empty list and tvCategories
     * keeps its old value.
     */
    private void getCategories(Boolean allCategories)
    {
        tvLoader.getTvCategories(token,allCategories,new IOnCategoryLoadListener() {

            @Override
            public void onCategoryLoadSuccess(GetTvCategoriesResponse response)
            {
                // An answer that comes after the user left has nothing to fill.
                if (!isAdded()) return;
                List<TvCategory> avaliableCats = new ArrayList<>();
                if (response != null) {
                    tvCategories = response;
                    for(TvCategory tvCat: response.categories) {
                        if (tvCat != null) {
                            avaliableCats.add(tvCat);
                        }
                    }
                    TvCategory allCat = new TvCategory();
                    allCat.id = CATEGORY_ID_ALL;
                    allCat.name = getString(R.string.cats_all);
                    avaliableCats.add(0,allCat);

                    TvCategory favCat = new TvCategory();
                    favCat.id = CATEGORY_ID_FAVORITES;
                    favCat.name = getString(R.string.cats_fav);
                    avaliableCats.add(1,favCat);

                }
                // The field is typed as the base adapter, so it is cast before the category list
                // is handed over.
                if (tvCategoriesAdapter instanceof CategoriesAdapter) { ((CategoriesAdapter)tvCategoriesAdapter).setCategories(avaliableCats); }
            }

            @Override
            public void onCategoryLoadError(Exception e) {}
        });
    }

    /**
     * Hides the error view and shows the spinner, then builds the request from selectedCategory.
     * FAVORITES (-1) sends isBookmarks 1 and no category. ALL (-2) sends neither. Any other id,
     * such as 7, sends categoryID "7" and no bookmarks flag.
     */
    final void getPlaylist()
    {
        String categoryID = null;
        Integer isBookmarks = null;
        this.errorView.setVisibility(View.GONE);
        this.swipeRefreshLayout.setRefreshing(true);

        if (this.selectedCategory == CATEGORY_ID_FAVORITES) { isBookmarks = 1; }

        if (this.selectedCategory != CATEGORY_ID_ALL & this.selectedCategory != CATEGORY_ID_FAVORITES) { categoryID = Integer.toString(this.selectedCategory); }
        tvLoader.getPlaylist(token, categoryID, isBookmarks, new IOnPlaylistLoadListener() {
            @Override
            public void onPlaylistLoadSuccess(GetPlaylist playlist)
            {
                List<GetPlaylistChannels> avaliableChannels = new ArrayList<GetPlaylistChannels>();
                // A null playlist leaves the adapter and tvPlaylist unchanged and shows the error
                // view instead.
                if (playlist != null) {
                    tvPlaylist = playlist;
                    for(GetPlaylistChannels tvChannel: playlist.channels) {
                        if (tvChannel != null) { avaliableChannels.add(tvChannel); }
                    }
                    if (tvChannelsAdapter instanceof ChannelsAdapter) { ((ChannelsAdapter)tvChannelsAdapter).setChannels(avaliableChannels); }
                }
                else {
                    errorView.setVisibility(View.VISIBLE);
                }
                // Both callbacks stop the spinner, so a request always ends the refresh state that
                // getPlaylist started.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPlaylistLoadError(Exception e)
            {
                // On failure the channels already shown stay in the list behind the error view.
                errorView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The scroll to the top is requested right after the request starts, not from the load
     * callback.
     */
    private void updatePlaylist(Boolean isNeedScroll)
    {
        getPlaylist();
        if (isNeedScroll  == true) { this.channelsRecyclerView.smoothScrollToPosition(0); }
    }

    @Override
    public void onCategorySelect(int categoryID)
    {
        // The id is stored before the reload because getPlaylist reads selectedCategory to build
        // its parameters. true scrolls the channel list back to its first item.
        selectedCategory = categoryID;
        updatePlaylist(true);
    }

    @Override
    public void addFavoriteChannel(Long channelID, int positionID, String channelName)
    {
        // The channel id is sent as a decimal string. On success the playlist is reloaded for the
        // current category. The isAdded check skips the toast and reload once the fragment is
        // detached, since getString and getActivity need a host.
        tvLoader.putFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess()
            {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.channel) + " " + channelName + " " + getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                updatePlaylist(false);
            }

            @Override
            public void onFavoriteLoadError(Exception e)
            {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.fav_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void removeFavoriteChannel(Long channelID, int positionID, String channelName)
    {
        // Mirrors addFavoriteChannel with the delete call. When Favorites is selected, the reload
        // drops the removed channel from the list.
        tvLoader.deleteFavoriteChannel(token, Long.toString(channelID), new IOnFavoriteChannelListener() {
            @Override
            public void onFavoriteSuccess()
            {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.channel) + " " + channelName + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                updatePlaylist(false);
            }

            @Override
            public void onFavoriteLoadError(Exception e)
            {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.fav_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void selectChannel(Long channelID, String videoURL)
    {
        // Only an ActivityMain host receives the selected channel and its video URL. Under any
        // other host the tap does nothing.
        Activity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ((ActivityMain)activity).selectChannel(channelID,videoURL);
        }
    }

    /**
     * Reloads the playlist, then schedules itself again, so refreshes repeat every
     * FIVE_MINUTES_REFRESH_DELAY while the fragment is resumed.
     */
    private Runnable autoUpdateChannelsRunnable = () ->{
        getPlaylist();
        autoRefresh(FIVE_MINUTES_REFRESH_DELAY);
    };

    private void setUpdateTimer()
    {
        // Called from onResume. The first refresh comes five minutes later, not at once, because
        // onViewCreated has already loaded the list.
        autoRefresh(FIVE_MINUTES_REFRESH_DELAY);
    }

    public void autoRefresh(Long delay)
    {
        // removeCallbacks drops every pending post of this runnable. After this call exactly one
        // post is waiting, however often autoRefresh runs.
        cancelAutoRefresh();
        updateChannelsHandler.postDelayed(autoUpdateChannelsRunnable,delay);
    }

    public void cancelAutoRefresh()
    {
        // Called from onPause, onStop and onDestroy. If nothing is pending the call does nothing,
        // so running it several times in a row does no harm.
        updateChannelsHandler.removeCallbacks(autoUpdateChannelsRunnable);
    }

}
