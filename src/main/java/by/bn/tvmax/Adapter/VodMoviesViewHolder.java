/*
 * Shows one video response as a card in a movie grid. The constructor looks up the card's views
 * once, and the adapter then calls bind for each position. bind sizes the poster from the
 * listener's recycler width and itemsPerLine. For a normal movie it fills in the name, rating,
 * star icon and price line, loads the poster with Picasso and wires the card click to selectMovie.
 * A service entry hides the content and sends clicks to onShowAll, and any other entry is left
 * empty with no click.
 */
package by.bn.tvmax.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class VodMoviesViewHolder extends InflaterViewHolder {

    public static double TWO_CARDS_PER_LINE = 2.0;
    public static double TWOHALF_CARDS_PER_LINE = 2.5;
    /**
     * Given in dp; bind takes it three times and removes that from the recycler width before
     * dividing among cards.
     */
    public static int ITEM_DECORATOR_SPACE = 4;

    /**
     * Poster height is the computed width times this ratio.
     */
    private static double POSTER_ASPECT_RATIO = 1.43;

    private final FrameLayout wrapper;
    private final TextView movieName;
    private final TextView moviePrice;
    private final ImageView moviePoster;
    private final LinearLayout filmView;
    private final CardView filmCardView;
    private final TextView movieRating;
    private final IconicsTextView movieRatingStar;
    /**
     * Keeps its value from the previous bind and is only updated when a listener is present. Until
     * then the poster keeps its layout size.
     */
    Integer recyclerWidth;

    Context context;
    private Fragment fragment;
    private double itemsPerLine;
    private final MoviesListener moviesListener;

    /**
     * Iconics icon keys that are set as text on movieRatingStar; bind chooses one by rating.
     */
    private final String STAR_NULL_RATING = "{cmd-star-outline}";
    private final String STAR_LESS_FIVE_RATING = "{cmd-star-half}";
    private final String STAR_MORE_FIVE_RATING = "{cmd-star}";

    public VodMoviesViewHolder(LayoutInflater inflater, ViewGroup parent, Context mContext, Fragment fragment, double itemsPerLine, MoviesListener moviesListener) {
        super(inflater, R.layout.item_mobile_movie, parent);

        context = mContext;
        this.fragment = fragment;
        this.itemsPerLine = itemsPerLine;
        this.moviesListener = moviesListener;
        wrapper = (FrameLayout) itemView.findViewById(R.id.item_wrapper);
        movieName = (TextView) itemView.findViewById(R.id.movie_name);
        moviePrice = (TextView) itemView.findViewById(R.id.movie_cost);
        moviePoster = (ImageView) itemView.findViewById(R.id.movie_poster);
        filmView = (LinearLayout) itemView.findViewById(R.id.film_view);
        filmCardView = (CardView) itemView.findViewById(R.id.film_card_view);
        movieRating = (TextView) itemView.findViewById(R.id.movie_rating);
        movieRatingStar = (IconicsTextView) itemView.findViewById(R.id.movie_rating_star);
    }

    public void bind(@NonNull final GetVideosResponse movie) {

        ViewGroup.LayoutParams lp = moviePoster.getLayoutParams();

        if (moviesListener != null) {
            // Example: if the recycler is 1080 px wide and dpToPx(12) returns 36, recyclerWidth is
            // 1044. With 2.5 items per line, width is 417.6 and height is 597.168, and the int
            // casts give 417 by 597.
            recyclerWidth = moviesListener.getRecyclerWidth() - UnitConverter.dpToPx(ITEM_DECORATOR_SPACE * 3);
        }

        if (recyclerWidth != null) {
            double width = recyclerWidth / itemsPerLine;
            double height = width * POSTER_ASPECT_RATIO;

            lp.width = (int)width;
            lp.height = (int)height;

            moviePoster.setLayoutParams(lp);
        }

        // Only entries that have both a name and a poster are shown as movies; the rating is
        // formatted with one decimal.
        if (movie.name != null && movie.poster != null) {
            movieName.setText(movie.name);
            movieRating.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.kinopoisk));
            // Star icon: outline for 0, half for values above 0 and below 5, full for 5 and above.
            if(movie.rating.kinopoisk==0){
                movieRatingStar.setText(STAR_NULL_RATING);
            }
            // A negative rating matches none of the three checks, so the star keeps the text it
            // had before.
            if(movie.rating.kinopoisk>0 & movie.rating.kinopoisk<5){
                movieRatingStar.setText(STAR_LESS_FIVE_RATING);
            }
            if(movie.rating.kinopoisk>=5){
                movieRatingStar.setText(STAR_MORE_FIVE_RATING);
            }

            // A pay value of 0 shows year and age, for example "2015, 16+". Any other value shows
            // the expiry date if the movie is active, or otherwise the price with two decimals and
            // the currency.
            switch (movie.pay) {
                case 0:
                    moviePrice.setText(Long.toString(movie.year) + ", " + Integer.toString(movie.age) + "+");
                    moviePrice.setTextColor(ContextCompat.getColor(context, R.color.colorGreyLight));
                    break;
                default:
                    if (movie.isActive()) {
                        moviePrice.setText(context.getResources().getString(R.string.expires) + ": " +
                                UnitConverter.formatDateMovies(movie.end));
                        moviePrice.setTextColor(ContextCompat.getColor(context, R.color.colorGreyLight));

                    } else {
                        moviePrice.setText(context.getResources().getString(R.string.cost) + " " +
                                String.format(Locale.getDefault(), "%.2f", movie.price) + " " +
                                context.getResources().getString(R.string.currency));
                        moviePrice.setTextColor(ContextCompat.getColor(context, R.color.colorGreyLight));
                    }
            }
            // The poster path is added to a fixed base URL. The placeholder image covers both
            // loading and load errors.
            Picasso.with(context)
                    .load("https://static.cdn.example/ca/" + movie.poster)
                    .placeholder(R.drawable.nullposter)
                    .error(R.drawable.nullposter)
                    .into(moviePoster);
            // Set visible again because a recycled holder may have been hidden by one of the
            // branches below.
            filmView.setVisibility(View.VISIBLE);

            // A new listener is made on each bind so the click carries the id of the movie bound
            // now, not an earlier one.
            filmCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moviesListener != null) {
                        moviesListener.selectMovie(movie.id);
                    }
                }
            });
        } else if (movie.isServiceMovie()) {
            // INVISIBLE keeps the card's space in the grid, while a click on the card asks the
            // listener to show everything in movie.packageID.
            filmView.setVisibility(View.INVISIBLE);
            filmCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moviesListener != null) {
                        moviesListener.onShowAll(movie.packageID);
                    }
                }
            });
        } else {
            // Nothing to show or open: the card is left empty.
            filmView.setVisibility(View.INVISIBLE);
            // Removing the listener stops a recycled card from opening the movie it showed before.
            filmCardView.setOnClickListener(null);
        }
    }

    /**
     * Implemented by the host. getRecyclerWidth is asked on every bind, so the poster size follows
     * the current width of the list.
     */
    public interface MoviesListener {
        // callbacks for clicks from VodMoviesViewHolder
        void selectMovie(int movieId);
        void onShowAll(int packageId);
        int getRecyclerWidth();
    }

}
