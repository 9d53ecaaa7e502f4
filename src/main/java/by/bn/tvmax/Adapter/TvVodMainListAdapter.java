/*
 * Feeds a vertical list whose row 0 is a rotating poster banner and whose later rows each show one
 * VOD packet with a horizontal grid of its movies. Data arrives through setBanner, setPackets and
 * setMoviesForCategory, and adapter positions are the packet index plus one because the banner
 * takes row 0. Binding a packet whose movies are not loaded asks the outer listener to load them;
 * the result comes back through setMoviesForCategory, which rebinds only that row. Movie and
 * package picks from the inner row adapters, for which this adapter is the listener, and banner
 * clicks are passed on to the outer listener.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.View.BigPosterSliderView;
import by.bn.tvmax.View.BigSliderLayout;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class TvVodMainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TvVodMoviesAdapter.TvVodMoviesListener {
    /**
     * Handed to each inner TvVodMoviesAdapter when a packet row holder is created.
     */
    final int ITEMS_VISIBLE_IN_ROW = 9;
    /**
     * Replaced under its own lock in setBanner, then read while binding the banner and when a
     * slide is clicked.
     */
    final List<GetVideosResponse> bigPosters = new ArrayList<>();
    /**
     * Index i here is shown at adapter position i + 1.
     */
    final List<GetVODpacketsResponse> packets = new ArrayList<>();
    /**
     * A dp amount; getRecyclerWidth adds three of these to the banner width.
     */
    public static int ITEM_DECORATOR_SPACE = 4;

    public interface TvVodMainListAdapterListener {

        void selectMovie(int movieID);

        void selectPackage(int packageID);

        void loadMoviesForCategory(GetVODpacketsResponse packet);
    }

    /**
     * Adds the pixel value of 12 dp to the banner width, so with bannerWidth 1200 and dpToPx(12)
     * giving 24 the result is 1224.
     */
    @Override
    public int getRecyclerWidth() {

        return bannerWidth + UnitConverter.dpToPx(ITEM_DECORATOR_SPACE * 3);

    }

    @Override
    public void selectMovie(int movieID) {

        // Selections from inner rows are dropped when no outer listener was given.
        if (listener != null) {

            listener.selectMovie(movieID);

        }

    }

    @Override
    public void selectPackage(int packageID) {

        if (listener != null) {

            listener.selectPackage(packageID);

        }

    }

    private static final List<GetVideosResponse> NO_MOVIES = new ArrayList<>();

    static {

        NO_MOVIES.add(new GetVideosResponse());

    }

    /**
     * Holds the banner row, whose slider is resized and refilled on every bind.
     */
    public class TvVodMainListAdapterBanner extends RecyclerView.ViewHolder {

        public View posterView;
        public View posterArrows;
        public BigSliderLayout posterSlider;

        public TvVodMainListAdapterBanner(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.poster_view);
            posterArrows = itemView.findViewById(R.id.slider_arrows);
            posterSlider = (BigSliderLayout) itemView.findViewById(R.id.posterSlider);
        }
    }

    /**
     * Holds one packet row: its title, its movie grid with its own adapter, and a progress bar
     * shown until the movies load.
     */
    public class TvVodMainListAdapterItem extends RecyclerView.ViewHolder {
        private static final int SPACING_BETWEEN_ITEMS_IN_DP = 2;

        public TextView packageName;
        public HorizontalGridView moviesList;
        public ProgressBar moviesLoading;
        public TvVodMoviesAdapter moviesAdapter;
        TextView focusedMovieName;
        /**
         * The name view last marked selected, so that only one movie name in this row stays
         * selected at a time.
         */
        TextView cachedMovieName = null;

        public TvVodMainListAdapterItem(View itemView, TvVodMoviesAdapter.TvVodMoviesListener tvVodMoviesListener) {
            super(itemView);
            packageName = (TextView) itemView.findViewById(R.id.tv_vod_package_name);
            moviesList = (HorizontalGridView) itemView.findViewById(R.id.tv_vod_films_list);
            moviesList.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Marks the focused movie name as selected and unselects the previously focused one
                    moviesList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Other holder types in the grid are ignored and leave the current
                            // selection unchanged.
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
                        }
                    });
                }
            });
            moviesList.setItemSpacing(UnitConverter.dpToPx(SPACING_BETWEEN_ITEMS_IN_DP));
            moviesLoading = (ProgressBar) itemView.findViewById(R.id.tv_progress);
            // Uses the outer adapter's context, which is why this holder is an inner, non-static
            // class.
            moviesAdapter = new TvVodMoviesAdapter(mContext, ITEMS_VISIBLE_IN_ROW, tvVodMoviesListener);
            moviesList.setAdapter(moviesAdapter);
        }
    }

    private Context mContext;
    private int bannerWidth = 0;
    private int recyclerHeight = 0;
    private TvVodMainListAdapterListener listener;

    public TvVodMainListAdapter(Context context, TvVodMainListAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void setBannerWidth(int bannerWidth) {
        // Skips the banner rebind when the width has not changed.
        if (this.bannerWidth != bannerWidth) {
            this.bannerWidth = bannerWidth;
            // The banner always sits at position 0.
            notifyItemChanged(0);
        }
    }

    public void setBanner(List<GetVideosResponse> bigPosters) {
        synchronized (this.bigPosters) {
            this.bigPosters.clear();
            // A null list leaves the banner empty rather than failing.
            if (bigPosters != null) {
                this.bigPosters.addAll(bigPosters);
            }
        }
        // Rebinds every row, so the banner slider is rebuilt from the new list.
        notifyDataSetChanged();

    }

    public void setPackets(List<GetVODpacketsResponse> packets) {
        synchronized (this.packets) {
            this.packets.clear();
            // A null list leaves only the banner row.
            if (packets != null) {
                this.packets.addAll(packets);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first packet whose id equals categoryId and stores the movies on it; if none
     * matches, nothing is stored or refreshed.
     */
    public void setMoviesForCategory(long categoryId, List<GetVideosResponse> movies) {
        int position = -1;
        synchronized (packets) {
            final int count = packets.size();
            for (int i = 0; i < count; ++i) {
                GetVODpacketsResponse categoryWithMovies = packets.get(i);
                if (categoryWithMovies.id == categoryId) {
                    categoryWithMovies.setMovies(movies);
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            // Shifted by one for the banner, so a packet at index 2 refreshes row 3.
            notifyItemChanged(position + 1);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;
        View itemLayoutView;
        switch (viewType) {
            case 0:
                itemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tv_vod_banner, parent, false);
                vh = new TvVodMainListAdapterBanner(itemLayoutView);
                break;
            case 1:
                itemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tv_vod_categories, parent, false);
                // This adapter is passed as the movies listener, so inner movie and package picks
                // reach selectMovie and selectPackage here.
                vh = new TvVodMainListAdapterItem(itemLayoutView, this);
                break;
        }

        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof TvVodMainListAdapterBanner) {

            // A width of 0 means none was set yet, and the inflated layout size is kept. Otherwise
            // 1000 px gives 1000 / 3.6 = 277.7, truncated to 277 px high.
            if (bannerWidth != 0) {
                // Banner keeps a 3.6:1 aspect ratio
                double heightDouble = bannerWidth / 3.6;
                int height = (int) heightDouble;
                ViewGroup.LayoutParams lp = ((TvVodMainListAdapterBanner) holder).posterSlider.getLayoutParams();
                lp.width = bannerWidth;
                lp.height = height;
                ((TvVodMainListAdapterBanner) holder).posterSlider.setLayoutParams(lp);
            }

            // The slides of an earlier bind are dropped, so each bind shows the current posters.
            ((TvVodMainListAdapterBanner) holder).posterSlider.removeAllSliders();
            // One slide per banner poster, carrying its price, rating and name with the poster
            // image.
            for (int i = 0; i < bigPosters.size(); ++i) {
                String bigPosterURL = bigPosters.get(i).bigPoster;
                BigPosterSliderView textSliderView = new BigPosterSliderView(mContext);
                textSliderView
                        .price(bigPosters.get(i).price)
                        .rating(bigPosters.get(i).rating.kinopoisk)
                        .description(bigPosters.get(i).name)
                        .image("https://static.images.example/ca/" + bigPosterURL)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                ((TvVodMainListAdapterBanner) holder).posterSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                ((TvVodMainListAdapterBanner) holder).posterSlider.addSlider(textSliderView);
            }
            ((TvVodMainListAdapterBanner) holder).posterSlider.setDuration(6000);
            ((TvVodMainListAdapterBanner) holder).posterSlider.setSliderListener(new BigSliderLayout.SliderListener() {
                @Override
                public void sliderViewHasFocus(boolean hasFocus) {

                }

                @Override
                public void sliderClicked() {

                    // The current slide is matched to a poster by its description, which was set
                    // from the poster name, so the first poster with that name is the one
                    // selected.
                    String sliderDescription = ((TvVodMainListAdapterBanner) holder).posterSlider.getCurrentSlider().getDescription();
                    for (GetVideosResponse bigPoster : TvVodMainListAdapter.this.bigPosters) {
                        if (sliderDescription.equals(bigPoster.name)) {

                            if (listener != null) {

                                listener.selectMovie(bigPoster.id);

                            }
                            break;

                        }
                    }

                }
            });

        }

        if (holder instanceof TvVodMainListAdapterItem) {

            // Packet rows start at position 1, so the banner offset is taken off here.
            GetVODpacketsResponse category = packets.get(position - 1);
            if (category != null) {
                ((TvVodMainListAdapterItem) holder).packageName.setText(category.name);
                // A load is requested on every bind while the movies are missing; the rows show
                // the progress bar until setMoviesForCategory stores them and rebinds the row.
                if (!category.isMoviesLoaded() && listener != null) {
                    listener.loadMoviesForCategory(category);
                }
                if (category.isMoviesLoaded()) {
                    ((TvVodMainListAdapterItem) holder).moviesAdapter.setMovies(category.getMovies());
                    ((TvVodMainListAdapterItem) holder).moviesList.setVisibility(View.VISIBLE);
                    ((TvVodMainListAdapterItem) holder).moviesLoading.setVisibility(View.INVISIBLE);
                    ((TvVodMainListAdapterItem) holder).moviesList.setSelectedPosition(0);
                } else {
                    ((TvVodMainListAdapterItem) holder).moviesList.setVisibility(View.INVISIBLE);
                    ((TvVodMainListAdapterItem) holder).moviesLoading.setVisibility(View.VISIBLE);
                }

            }

        }


    }

    @Override
    public int getItemCount() {
        // The extra item is the banner, so an empty packet list still yields one row.
        return packets.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is the banner holder and type 1 is a packet row, matching the cases in
        // onCreateViewHolder.
        if (position == 0) {

            return 0;

        }

        return 1;

    }
}
