/*
 * Feeds a RecyclerView grid of video entries, turning each GetVideosResponse into a poster card
 * sized from the current list width, with an optional trailing loading row. Callers fill the
 * shared movies list through setMovies or addMovies and switch the trailing row with enableFooter.
 * getItemCount and getItemViewType then expose one extra position whose holder only spins a
 * progress bar. Binding a card loads the poster from cache first, fills in name, price or expiry
 * and rating, and sends clicks to the listener as a movie id or, for service entries, a package
 * id. Writes and most reads lock on the list itself.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TvVodMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean isFooterEnabled = false;                    // Flag to add additional item at the bottom for loading icon or messages
    /**
     * View type for the trailing footer row, reported only for the position just past the last
     * movie.
     */
    public static final int VIEW_TYPE_PROGRESSBAR = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Poster height divided by width, so a 200 px wide poster is drawn 286 px tall.
     */
    private static double POSTER_ASPECT_RATIO = 1.43;
    /**
     * Gap in dp between cards; binding subtracts three of these from the list width before
     * dividing it among the cards.
     */
    public static int ITEM_DECORATOR_SPACE = 4;

    /**
     * Backing list for all movie positions, final so every synchronized block locks the same
     * object.
     */
    final List<GetVideosResponse> movies;
    /**
     * Width in pixels used to size posters; it stays null until a listener reports one, and until
     * then posters keep their layout size.
     */
    Integer recyclerWidth;
    /**
     * May be fractional, so a row can show part of the next card; zero would make the computed
     * width infinite.
     */
    private double itemsPerLine;

    private TvVodMoviesListener tvVodMoviesListener;
    private Context mContext;

    private final String STAR_NULL_RATING = "{cmd-star-outline}";
    private final String STAR_LESS_FIVE_RATING = "{cmd-star-half}";
    private final String STAR_MORE_FIVE_RATING = "{cmd-star}";

    /**
     * Host callbacks: the width query is made on every card bind, and the two select methods
     * receive the id of the tapped entry.
     */
    public interface TvVodMoviesListener {
        int getRecyclerWidth();

        void selectMovie(int id);

        void selectPackage(int packageID);
    }

    /**
     * Starts with an empty list and no footer; nothing shows until setMovies or addMovies is
     * called.
     */
    public TvVodMoviesAdapter(Context context, double itemsPerLine, TvVodMoviesListener listener) {
        movies = new ArrayList<>();
        this.tvVodMoviesListener = listener;
        this.itemsPerLine = itemsPerLine;
        mContext = context;
    }

    /**
     * Replaces the whole list, and a null argument leaves it empty; notifyDataSetChanged runs
     * after the lock is released.
     */
    public void setMovies(List<GetVideosResponse> movies) {
        synchronized (this.movies) {
            this.movies.clear();
            if (movies != null)
                this.movies.addAll(movies);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list for paging; a null argument adds nothing but still triggers a
     * full refresh.
     */
    public void addMovies(List<GetVideosResponse> movies) {
        synchronized (this.movies) {
            if (movies != null)
                this.movies.addAll(movies);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_movie, parent, false);
            return new TvVodMoviesViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_movie_loading, parent, false);
            return new TvVodMoviesLoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - replace the contents of the view with that element
        if (holder instanceof TvVodMoviesLoadingViewHolder) {
            ((TvVodMoviesLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
        else {
            // Any position outside the list gives a null movie, and the card is then left unbound.
            final GetVideosResponse movie;
            synchronized (movies) {
                if (position >= 0 && position < movies.size())
                    movie = movies.get(position);
                else
                    movie = null;
            }

            if (movie != null) {
                // Service entries hide the film details and open a package instead of a movie; no
                // poster, name or rating is set for them.
                if (movie.isServiceMovie()) {
                    ((TvVodMoviesViewHolder) holder).filmView.setVisibility(View.INVISIBLE);
                    ((TvVodMoviesViewHolder) holder).movieView.setOnClickListener(view -> {
                        if (tvVodMoviesListener != null) {
                            tvVodMoviesListener.selectPackage(movie.packageID);
                        }
                    });
                }
                else {
                    ((TvVodMoviesViewHolder) holder).filmView.setVisibility(View.VISIBLE);
                    // The first request uses NetworkPolicy.OFFLINE, so only a cached poster can
                    // load; its onError callback repeats the request with network access allowed
                    // and the null poster as error image.
                    Picasso.with(mContext).load("https://static.cdn.example/ca/" +
                            movie.poster).placeholder(R.drawable.nullposter).networkPolicy(NetworkPolicy.OFFLINE).into(((TvVodMoviesViewHolder) holder).moviePoster, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            //Try again online if cache failed
                            Picasso.with(mContext)
                                    .load("https://static.cdn.example/ca/" + movie.poster)
                                    .placeholder(R.drawable.nullposter)
                                    .error(R.drawable.nullposter)
                                    .into(((TvVodMoviesViewHolder) holder).moviePoster, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        }
                    });


                    //Set movie name
                    ((TvVodMoviesViewHolder) holder).movieName.setText(movie.name);

                    //Set compact movie details
                    if (((GetVideosResponse) movie).pay == 0) {
                        ((TvVodMoviesViewHolder) holder).movieDetail.setText(Long.toString(movie.year) + ", " + Integer.toString(movie.age) + "+");
                        (((TvVodMoviesViewHolder) holder).movieDetail).setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
                    }
                    else {
                        // Paid entries show the expiry date while active and otherwise the price
                        // with two decimals in the default locale, e.g. 3.5 becomes "3.50" or
                        // "3,50".
                        if (movie.isActive()) {
                            ((TvVodMoviesViewHolder) holder).movieDetail.setText(mContext.getResources().getString(R.string.expires) + ": " + UnitConverter.formatDateMovies(movie.end));
                            (((TvVodMoviesViewHolder) holder).movieDetail).setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
                        }
                        else {
                            ((TvVodMoviesViewHolder) holder).movieDetail.setText(mContext.getResources().getString(R.string.cost) + " " + String.format(Locale.getDefault(), "%.2f", ((GetVideosResponse) movie).price) + " " + mContext.getResources().getString(R.string.currency));
                            (((TvVodMoviesViewHolder) holder).movieDetail).setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
                        }
                    }

                    // With no rating both text views are cleared, so a recycled card does not keep
                    // another movie's rating.
                    if (movie.rating != null) {
                        // The star glyph is chosen from the rating: 0 gives an outline, between 0
                        // and 5 a half star, 5 and above a full star.
                        if (movie.rating.kinopoisk == 0.0f)
                            ((TvVodMoviesViewHolder) holder).movieRatingStar.setText(STAR_NULL_RATING);
                        if (movie.rating.kinopoisk > 0.0f & movie.rating.kinopoisk < 5.0f)
                            ((TvVodMoviesViewHolder) holder).movieRatingStar.setText(STAR_LESS_FIVE_RATING);
                        if (movie.rating.kinopoisk >= 5.0f)
                            ((TvVodMoviesViewHolder) holder).movieRatingStar.setText(STAR_MORE_FIVE_RATING);
                        ((TvVodMoviesViewHolder) holder).movieRating.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.kinopoisk));
                    } else {
                        ((TvVodMoviesViewHolder) holder).movieRatingStar.setText("");
                        ((TvVodMoviesViewHolder) holder).movieRating.setText("");
                    }

                    // The listener is checked when the card is tapped, not when it is bound.
                    final View.OnClickListener movieClickListener = view -> {
                        if (tvVodMoviesListener != null) {
                            tvVodMoviesListener.selectMovie(movie.id);
                        }
                    };

                    ((TvVodMoviesViewHolder) holder).movieView.setOnClickListener(movieClickListener);
                }

                // The poster's own layout params are changed in place and set again so the new
                // size takes effect.
                ViewGroup.LayoutParams lp = ((TvVodMoviesViewHolder) holder).moviePoster.getLayoutParams();
                double boxWidth;
                double boxHeight;

                // The width is measured again on every bind; with no listener the width from the
                // last bind is kept, and before any the poster keeps its layout size.
                if (tvVodMoviesListener != null)
                    recyclerWidth = tvVodMoviesListener.getRecyclerWidth() - UnitConverter.dpToPx(ITEM_DECORATOR_SPACE * 3);
                if (recyclerWidth == null)
                    return;

                // E.g. a reported width of 1000 px with dpToPx(12) returning 24 gives 976; at 4.5
                // per line the width is 216.9 and the height 310.17, cast down to 216 and 310.
                boxWidth = (recyclerWidth / itemsPerLine);
                boxHeight = boxWidth * POSTER_ASPECT_RATIO;

                lp.width = (int) boxWidth;
                lp.height = (int) boxHeight;

                ((TvVodMoviesViewHolder) holder).moviePoster.setLayoutParams(lp);
            }
        }
    }


    // The content of a movie
    public class TvVodMoviesViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row root that receives the click listener for both movie and service entries.
         */
        public View movieView;
        /**
         * Holds the film details, hidden for service entries and shown again for normal ones.
         */
        public View filmView;
        public ImageView moviePoster;
        public TextView movieName;
        public TextView movieDetail;
        public TextView movieRating;
        public IconicsTextView movieRatingStar;
        public View showAllView;
        public TextView showAllText;

        /**
         * Looks up every child view once, so binding needs no further searches.
         */
        public TvVodMoviesViewHolder(View v) {
            super(v);
            movieView = v.findViewById(R.id.tv_vod_movie_view);
            filmView = v.findViewById(R.id.film_view);
            moviePoster = (ImageView) v.findViewById(R.id.tv_vod_movie_poster);
            movieName = v.findViewById(R.id.tv_vod_movie_name);
            movieDetail = v.findViewById(R.id.tv_vod_movie_detail);
            movieRating = v.findViewById(R.id.tv_vod_movie_rating);
            movieRatingStar = v.findViewById(R.id.tv_vod_movie_rating_star);
            showAllView = v.findViewById(R.id.tv_vod_movie_show_all_view);
            showAllText = v.findViewById(R.id.tv_vod_movie_show_all_text);
        }
    }

    /**
     * Holder for the footer row; binding only sets its progress bar to indeterminate.
     */
    public class TvVodMoviesLoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public TvVodMoviesLoadingViewHolder(View view) {
            super(view);
            // The footer layout must contain a ProgressBar with id progress, or binding will throw
            // on a null field.
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

    //region Footer
    // Enable footer. Useful to display loading icon and error messages while fetch more data from server
    public void enableFooter(boolean isEnabled) {
        // Changes the item count by one, so the whole list is refreshed rather than a single
        // insert or removal.
        isFooterEnabled = isEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        synchronized (movies) {
            // With the footer on, 10 movies give 11 items, and position 10 is the loading row.
            return isFooterEnabled ? movies.size() + 1 : movies.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to movies.size() can pass this check, since getItemCount never
        // reports more than one extra item.
        if (isFooterEnabled && position >= movies.size()) {
            return VIEW_TYPE_PROGRESSBAR;
        }
        else {
            return VIEW_TYPE_ITEM;
        }
    }
    //endregion
}
