/*
 * Shows one video-on-demand movie fetched by ID and sends the play button to playback, an age
 * check, a single-movie rental or a package purchase, depending on the movie's pay flag and active
 * state. onCreate binds the views, reads the movie ID from saved state or the launching intent,
 * and calls getMovie. When that load succeeds, the first returned video is stored in the shared
 * movie field and updateMovieDescription fills the screen and wires the button. The click handlers
 * read movie, so they depend on a completed load. Successful purchases call getMovie again so the
 * button shows the new access state.
 */
package by.bn.tvmax.ActivityMobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.ConstantsCore;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.MovieLoader;
import by.galnodex.tv.core.api.Payment;
import by.galnodex.tv.core.api.iface.IOnPurchase;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.api.model.PurchaseResponse;
import by.galnodex.tv.core.utils.UnitConverter;

import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class ActivityMovieDetail extends AppCompatActivity {
    /**
     * Key used both for the launching intent's extra and for the saved-instance bundle, so the
     * same ID is read on first start and after recreation.
     */
    public final static String ARG_MOVIE_ID = ActivityMovieDetail.class.getName() + ".ARG_MOVIE_ID";

    private TextView movieName;
    private ImageView moviePoster;
    private TextView movieYear;
    private TextView movieDirectors;
    private TextView movieDescription;
    private TextView movieActors;
    private TextView movieCountries;
    private TextView movieGenres;
    private TextView movieRating;
    private IconicsTextView movieRatingStar;
    private TextView movieRatingImdb;
    private TextView moviePlayButton;
    private TextView searchKinopoiskBtn;
    private TextView availabeTime;

    /**
     * Icon markup for the IconicsTextView star, picked in updateMovieDescription by comparing the
     * first rating to 0 and 5.
     */
    private final String STAR_NULL_RATING = "{cmd-star-outline}";
    private final String STAR_LESS_FIVE_RATING = "{cmd-star-half}";
    private final String STAR_MORE_FIVE_RATING = "{cmd-star}";
    /**
     * Minimum age rating that makes the play button ask for confirmation first. For example, a
     * movie marked 18 opens the dialog, while one marked 16 plays at once.
     */
    private final int LEGAL_AGE = 18;

    /**
     * Kept across recreation through onSaveInstanceState, and reused by every reload after a
     * purchase.
     */
    private int movieID;

    /**
     * Stays null until the first load returns at least one video. Later reloads replace it.
     */
    private GetVideosResponse movie;

    private MovieLoader movieLoader = new MovieLoader();
    private Payment payment = new Payment();

    /**
     * Read once in onCreate and passed to every loader and payment request.
     */
    private String token;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ProgressBar progress;
    private NestedScrollView movieContent;
    private TextView movieError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);

        // The key has to be read before getMovie at the end of onCreate, because the first request
        // already sends it.
        token = Credentials.getInstance(this).getAccessKey();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar!= null;
        // The default action-bar title is cleared so only toolbarTitle shows text, which
        // updateMovieDescription later sets to the movie name.
        getSupportActionBar().setTitle(null);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        movieError = (TextView) findViewById(R.id.error_text);
        // The error text starts hidden and is shown only when a load fails or returns an empty
        // list.
        movieError.setVisibility(View.GONE);

        movieContent = (NestedScrollView) findViewById(R.id.movie_content);
        progress = (ProgressBar) findViewById(R.id.progress);
        movieName = (TextView) findViewById(R.id.movie_detail_name);
        moviePoster = (ImageView) findViewById(R.id.movie_detail_poster);
        moviePoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoster();
            }
        });
        movieYear = (TextView) findViewById(R.id.movie_detail_year);
        movieDirectors = (TextView) findViewById(R.id.movie_detail_directors);
        movieDescription = (TextView) findViewById(R.id.movie_detail_description);
        movieActors = (TextView) findViewById(R.id.movie_detail_actors);
        movieCountries = (TextView) findViewById(R.id.movie_detail_countries);
        movieGenres = (TextView) findViewById(R.id.movie_detail_genres);
        availabeTime = (TextView) findViewById(R.id.availableTime);
        // Hidden by default. Only paid movies that are already active show their end date here.
        availabeTime.setVisibility(View.GONE);

        movieRating = (TextView) findViewById(R.id.movie_detail_rating);
        movieRatingStar = (IconicsTextView) findViewById(R.id.movie_detail_rating_star);
        movieRatingImdb = (TextView) findViewById(R.id.movie_detail_rating_imdb);
        moviePlayButton = (TextView) findViewById(R.id.movie_detail_play_movie);
        searchKinopoiskBtn = (TextView) findViewById(R.id.search_kinopoisk);
        searchKinopoiskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is encoded, so '&', '#' or '+' in it stay part of the query.
                String encodeUrl = ConstantsCore.KINOPOISK_SEARCH_URL + Uri.encode(movie.name);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(encodeUrl));
                startActivity(browserIntent);
            }
        });

        // The up arrow is turned on here, and the navigation listener below makes it act like the
        // back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Saved state takes priority over the intent, so a rotated screen reloads the same movie.
        // Bundle.getInt returns 0 when the key is absent.
        if (savedInstanceState != null){
            movieID = savedInstanceState.getInt(ARG_MOVIE_ID);
        } else {
            Intent data = getIntent();
            Bundle bundle = data.getExtras();
            movieID = bundle.getInt(ARG_MOVIE_ID);
        }

        // Starts the first load, which shows the spinner until the response arrives.
        getMovie(movieID);
    }

    /**
     * Opens the full-size poster screen only when the loaded movie has a poster URL. Otherwise the
     * tap does nothing.
     */
    private void showPoster(){
        if (movie.getPosterUrl()!=null){
            Intent data = new Intent(this, ActivityPoster.class);
            data.putExtra(ActivityPoster.ARG_MOVIE_POSTER_URL, movie.getPosterUrl());
            startActivity(data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_MOVIE_ID, movieID);
    }

    /**
     * Shows the spinner, then asks the loader for the movie by ID. Only the first video in the
     * result is used. An empty list hides the content and shows the error text.
     */
    private void getMovie(int movieID){
        setLoading(true);
        movieLoader.getVodMovieByID(token, movieID, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos result) {
                // Clears an error that an earlier failed load may have left visible before the new
                // result is shown.
                movieError.setVisibility(View.GONE);
                if (result!=null){
                    if (result.videos.size() != 0){
                        movie = result.videos.get(0);
                        updateMovieDescription();
                    } else {
                        movieContent.setVisibility(View.GONE);
                        movieError.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onVODMoviesLoadError(Exception e) {
                movieContent.setVisibility(View.GONE);
                movieError.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the loaded movie into the views, then picks one of four play-button setups. For
     * example, year 2010 and age 16 become "2010, 16+". A rating of 7.46 becomes "7.5", with the
     * decimal separator taken from the default locale.
     */
    private void updateMovieDescription(){
        if (movie!=null) {
            if (movie.name != null) {
                toolbarTitle.setText(movie.name);
                movieName.setText(movie.name);
            }
            movieYear.setText(String.format(Locale.getDefault(), "%d", movie.year) + ", " +
                    String.format(Locale.getDefault(), "%d", movie.age) + "+");
            movieRating.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.kinopoisk));
            movieRatingImdb.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.imdb));

            // The star follows the first rating: 0 gives the outline star, 3.2 gives the half
            // star, and 5.0 or more gives the full star. Any other value leaves the star text as
            // it was.
            if (movie.rating.kinopoisk==0){
                movieRatingStar.setText(STAR_NULL_RATING);
            }
            if (movie.rating.kinopoisk > 0 & movie.rating.kinopoisk < 5){
                movieRatingStar.setText(STAR_LESS_FIVE_RATING);
            }
            if (movie.rating.kinopoisk >= 5){
                movieRatingStar.setText(STAR_MORE_FIVE_RATING);
            }

            // Directors are joined with ", " and no bold header, unlike the lists below. A null or
            // empty list leaves the view's current text.
            if (movie.directors != null && movie.directors.size() > 0){
                movieDirectors.setText(TextUtils.join(", ", movie.directors));
            }

            movieDescription.setText(movie.description);

            if (movie.actors != null && movie.actors.size()>0){
                // buildString adds a bold resource header above the comma-joined list, so each
                // section reads as a title line followed by its names.
                movieActors.setText(buildString(R.string.actors, movie.actors));
            }

            if (movie.countries != null && movie.countries.size()>0){
                movieCountries.setText(buildString(R.string.countries, movie.countries));
            }

            if (movie.genres != null && movie.genres.size()>0){
                movieGenres.setText(buildString(R.string.genres, movie.genres));
            }

            // Picasso loads the poster asynchronously and shows the launcher icon both while it
            // loads and if it fails.
            Picasso.with(this)
                    .load("https://static.content.example/ca/" + movie.poster)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(moviePoster);

            // Play button cases: a free active movie plays; a free inactive movie offers its
            // package; a paid active movie plays and shows its end date; a paid inactive movie
            // offers a rental at movie.price.
            if (movie.pay==0){
                availabeTime.setVisibility(View.GONE);
                moviePlayButton.setText(getResources().getString(R.string.btn_free_play));
                moviePlayButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_play_movie));
                // Each branch registers a new click listener, so after a reload the button follows
                // the latest movie state.
                if (movie.isActive()) {
                    moviePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The age is checked at click time against the current movie, so a
                            // reload between the two is taken into account.
                            if (movie.age >= LEGAL_AGE) {
                                legalAgeConfirmation();
                            } else {
                                watchMovie();
                            }
                        }
                    });
                } else {
                    moviePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shouldPurchasePacket();
                        }
                    });
                }
            } else {
                if (movie.isActive()){
                    availabeTime.setVisibility(View.VISIBLE);
                    // The end date is formatted by UnitConverter and placed after the resource
                    // label with a space between them.
                    availabeTime.setText(getResources().getString(R.string.available_to_view) + " " + UnitConverter.formatDateMovies(movie.end));
                    moviePlayButton.setText(getResources().getString(R.string.btn_free_play));
                    moviePlayButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_play_movie));
                    moviePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (movie.age >= LEGAL_AGE) {
                                legalAgeConfirmation();
                            } else {
                                watchMovie();
                            }
                        }
                    });
                } else {
                    // The label is the rent text, the price and the currency. The double is
                    // concatenated as-is, so 2.5 shows as "2.5".
                    moviePlayButton.setText(getResources().getString(R.string.btn_rent_play) + " " + movie.price + " " + getResources().getString(R.string.currency));
                    moviePlayButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_play_movie));
                    moviePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rentMovieDialog(movie.name, movie.price);
                        }
                    });

                }
            }
            // The spinner is hidden here only after the button is wired. The error paths in
            // getMovie hide the spinner themselves.
            setLoading(false);
        }
    }

    /**
     * Builds the header, a newline and the list joined with ", ", each item's toString being used.
     * Only the header is made bold. For example, with header "Actors" the span covers characters 0
     * to 6. INCLUSIVE_EXCLUSIVE means text inserted at the span's start becomes bold, but text
     * added at its end does not.
     */
    private SpannableStringBuilder buildString(int stringID, List stringsList){
        String string = getResources().getString(stringID) + "\n" + TextUtils.join(", ", stringsList);
        SpannableStringBuilder str = new SpannableStringBuilder(string);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, getResources().getString(stringID).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * Shows a rental confirmation with the quoted title and the price. Because the dialog cannot
     * be cancelled, the user must pick a button. Confirm calls purchaseMovie, which buys by the
     * movieID field; the name and price here are only displayed.
     */
    private void rentMovieDialog(String name, double price){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(getResources().getString(R.string.confirm_rent_film))
                .setMessage(getResources().getString(R.string.dlg_buy_movie_message_part1) + "\n" +"\"" + name + "\"\n\n"
                        + getResources().getString(R.string.dlg_buy_movie_message_part2) + "\n\n"
                        + getResources().getString(R.string.dlg_buy_movie_message_part3) + " " + price + " " + getResources().getString(R.string.currency))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchaseMovie();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the user to confirm their age before playback. Confirm starts the player and cancel
     * only closes the dialog. Back cannot dismiss it because it is not cancelable.
     */
    private void legalAgeConfirmation(){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(getResources().getString(R.string.dlg_legal_age_title))
                .setMessage(getResources().getString(R.string.dlg_legal_age_message))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm_rent_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        watchMovie();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dismiss_rent_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads the package list and opens a purchase dialog for the first package whose id equals the
     * id of the movie's first package, then stops searching. If nothing matches, the result is
     * null, or the load fails, the tap does nothing visible.
     */
    private void shouldPurchasePacket() {
        movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets result) {
                if (result != null) {
                    for (GetVODpacketsResponse packet : result.packages) {
                        if (packet != null) {
                            if (packet.id == movie.packages.get(0).id) {
                                showPurchasePacketDialog(packet.price, packet.name, packet.id);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onVODPacketsLoadError(Exception e) {
            }
        });
    }

    /**
     * packageID is final so the confirm listener can capture it. price and name are only formatted
     * into the message.
     */
    private void showPurchasePacketDialog(float price, String name, final int packageID) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(getResources().getString(R.string.dlg_purchase_packet_from_movie_title))
                .setMessage(getResources().getString(R.string.dlg_purchase_packet_from_movie_message_part1) + "\n\n\"" + name + "\"\n\n" + getResources().getString(R.string.dlg_purchase_packet_from_movie_message_part2) + " " + price + " " + getResources().getString(R.string.currency))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchasePacket(packageID);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Buys the package through Payment. OK, ERROR and a server failure each show a toast and then
     * reload the movie, so the button reflects whatever the server now reports. A status other
     * than OK or ERROR shows nothing and does not reload.
     */
    private void purchasePacket(int packageID) {
        payment.purchaseVodPackage(token, packageID, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse result) {
                if (result != null) {
                    if ("OK".equals(result.status)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.package_purchase_ok), Toast.LENGTH_SHORT).show();
                        getMovie(movieID);
                    }
                    if ("ERROR".equals(result.status)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                        getMovie(movieID);
                    }
                }
            }

            @Override
            public void purchaseError(Exception ex) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                getMovie(movieID);
            }
        });

    }

    /**
     * Passes the loaded movie's id, stream URL and name to the player screen. It relies on movie
     * having been set by a successful load.
     */
    private void watchMovie(){
        Intent data = new Intent(this, ActivityMoviePlayer.class);
        data.putExtra(ActivityMoviePlayer.ARG_MOVIE_ID, movie.id);
        data.putExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL, movie.url);
        data.putExtra(ActivityMoviePlayer.ARG_MOVIE_NAME, movie.name);
        startActivity(data);
    }

    /**
     * Rents the movie by movieID. Only an OK status reloads the screen. An ERROR status or a
     * server failure shows a toast and leaves the rental button as it was.
     */
    private void purchaseMovie(){
        payment.purchaseMovie(token, movieID, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse result) {
                if (result != null) {
                    if ("OK".equals(result.status)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_ok), Toast.LENGTH_SHORT).show();
                        getMovie(movieID);
                    }
                    if ("ERROR".equals(result.status)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void purchaseError(Exception ex) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Swaps the spinner and the content. INVISIBLE keeps the hidden view's layout space, unlike
     * GONE, which the error paths use for the content.
     */
    private void setLoading(boolean isLoading){
        if (isLoading){
            progress.setVisibility(View.VISIBLE);
            movieContent.setVisibility(View.INVISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
            movieContent.setVisibility(View.VISIBLE);
        }
    }
}
