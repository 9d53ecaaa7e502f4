/*
 * Displays one video-on-demand movie on a TV screen and drives playing, renting or subscribing to
 * it. onCreate binds the views and calls getMovie, which loads the movie by ID with a MovieLoader.
 * The asynchronous callback stores the result in the movie field, and updateMovieDescription then
 * fills the views and picks the action behind the button. Purchases go through Payment and then
 * call getMovie again, so the button is rebuilt from the refreshed movie. On back, the activity
 * returns a result whose INTENT_UPDATE extra tells the caller whether a rental succeeded.
 */
package by.bn.tvmax.ActivityTV;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.ActivityMobile.ActivityMovieDetail;
import by.bn.tvmax.R;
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

import org.joda.time.DateTime;

public class ActivityMovieDetailTv extends AppCompatActivity {

    /**
     * Request code a caller can pass to startActivityForResult so it can recognise the result that
     * onBackPressed sets.
     */
    public static final int REQUEST_CODE_MOVIE_DETAIL = 1321;

    /**
     * Both keys are built from the mobile detail activity's class name, so callers must use these
     * constants rather than literal strings.
     */
    public final static String ARG_MOVIE_ID = ActivityMovieDetail.class.getName() + ".ARG_MOVIE_ID";
    public final static String INTENT_UPDATE = ActivityMovieDetail.class.getName() + ".INTENT_UPDATE";

    private TextView dateView;
    private View back_btn;
    private View mainView;
    private View detailTvRoot;
    private View movieButton;
    private ProgressBar progress;
    private TextView errorText;
    private ImageView moviePoster;
    private TextView movieName;
    private TextView movieYear;
    private TextView movieDirectors;
    private TextView movieDescription;
    private TextView movieActors;
    private TextView movieCountries;
    private TextView movieGenres;
    private TextView availabeTime;
    private TextView movieRating;
    private TextView movieRatingImdb;
    private IconicsTextView movieRatingStar;
    private TextView moviePlayButton;
    private int movieID;
    private String token;
    /**
     * Icon markup strings for the IconicsTextView star, chosen by the rating bands in
     * updateMovieDescription.
     */
    private final String STAR_NULL_RATING = "{cmd-star-outline}";
    private final String STAR_LESS_FIVE_RATING = "{cmd-star-half}";
    private final String STAR_MORE_FIVE_RATING = "{cmd-star}";
    /**
     * Movies whose age rating is at least this value need the confirmation dialog before playback;
     * for example, age 18 asks first and age 16 plays at once.
     */
    private final int LEGAL_AGE = 18;
    private GetVideosResponse movie;
    private MovieLoader movieLoader = new MovieLoader();
    private Payment payment = new Payment();
    /**
     * Becomes true only after a successful single-movie rental and is never reset, so it stays
     * true for the rest of this activity instance.
     */
    private boolean needUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail_tv);

        detailTvRoot = findViewById(R.id.detailTvRoot);
        // The flags are changed starting from the view's current visibility, so any bits not named
        // below are kept as they are.
        int uiOptions = detailTvRoot.getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Hides the status and navigation bars but clears both immersive flags. Without immersive
        // mode, Android shows the bars again on the first user interaction.
        newUiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;

        detailTvRoot.setSystemUiVisibility(newUiOptions);

        // The access key is read once here and used for every later load and purchase request in
        // this activity.
        token = Credentials.getInstance(this).getAccessKey();

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(view -> ActivityMovieDetailTv.this.onBackPressed());

        dateView = (TextView) findViewById(R.id.date_view);
        setDateView();

        progress = (ProgressBar) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setVisibility(View.INVISIBLE);
        mainView = findViewById(R.id.mainView);
        movieButton = findViewById(R.id.tv_movie_detail_play_movie_btn);
        movieName = (TextView) findViewById(R.id.tv_movie_detail_name);
        // Selecting the title TextView is what lets a marquee ellipsize setting scroll a long
        // name.
        movieName.setSelected(true);
        moviePoster = (ImageView) findViewById(R.id.tv_movie_detail_poster);
        movieYear = (TextView) findViewById(R.id.tv_movie_detail_year);
        movieDirectors = (TextView) findViewById(R.id.tv_movie_detail_directors);
        movieDescription = (TextView) findViewById(R.id.tv_movie_detail_description);
        movieActors = (TextView) findViewById(R.id.tv_movie_detail_actors);
        movieCountries = (TextView) findViewById(R.id.tv_movie_detail_countries);
        movieGenres = (TextView) findViewById(R.id.tv_movie_detail_genres);
        availabeTime = (TextView) findViewById(R.id.tv_availableTime);
        // The rental-period line stays hidden until updateMovieDescription finds an active paid
        // movie.
        availabeTime.setVisibility(View.GONE);
        movieRating = (TextView) findViewById(R.id.tv_movie_detail_rating);
        movieRatingStar = (IconicsTextView) findViewById(R.id.tv_movie_detail_rating_star);
        movieRatingImdb = (TextView) findViewById(R.id.tv_movie_detail_rating_imdb);
        moviePlayButton = (TextView) findViewById(R.id.tv_movie_detail_play_movie);

        // After recreation, such as a configuration change, the ID comes from the saved state. On
        // a first launch the intent extras must hold it, because a null extras bundle would throw
        // here.
        if (savedInstanceState != null) {
            movieID = savedInstanceState.getInt(ARG_MOVIE_ID);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            movieID = extras.getInt(ARG_MOVIE_ID);
        }

        // The movie is always fetched fresh, including after recreation, because the loaded movie
        // object itself is not saved.
        getMovie(movieID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ID is kept, which is enough for onCreate to reload the movie.
        outState.putInt(ARG_MOVIE_ID, movieID);
    }

    @Override
    public void onBackPressed() {
        // Both branches set RESULT_OK and finish; they differ only in the boolean put under
        // INTENT_UPDATE.
        if(needUpdate){
            Intent intent = new Intent();
            intent.putExtra(INTENT_UPDATE, true);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            Intent intent = new Intent();
            intent.putExtra(INTENT_UPDATE, false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setDateView() {
        // Formats today's date from the device clock, for example 05.03.2024, in the header.
        DateTime currentDay = new DateTime(System.currentTimeMillis());
        dateView.setText(currentDay.toString("dd.MM.yyyy"));
    }

    private void getMovie(int movieID){
        // Shows the spinner and hides the content until a callback finishes. The success path ends
        // in updateMovieDescription, which makes the content visible again.
        setLoading(true);

        movieLoader.getVodMovieByID(
                token,
                movieID,
                new IOnVODMovies() {
                    @Override
                    public void onVODMoviesLoadSuccess(GetVideos response) {

                        if(response != null){
                            if(response.videos.size() != 0){
                                // Only the first video of the response is used, even if the ID
                                // lookup returns several.
                                movie = response.videos.get(0);
                                updateMovieDescription();
                            }
                            else
                            {
                                setLoading(false);
                                mainView.setVisibility(View.INVISIBLE);
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // setLoading(false) makes mainView visible, so it must run before
                            // mainView is hidden. Otherwise only the error text would stay on
                            // screen.
                            setLoading(false);
                            mainView.setVisibility(View.INVISIBLE);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVODMoviesLoadError(Exception exception) {
                        setLoading(false);
                        mainView.setVisibility(View.INVISIBLE);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private void updateMovieDescription() {
        if (movie != null) {
            if (movie.name != null) {
                movieName.setText(movie.name);
            }
            // Joins year and age rating, for example year 2010 and age 16 give "2010, 16+", with
            // digits formatted for the device locale.
            movieYear.setText(String.format(Locale.getDefault(), "%d", movie.year) + ", " + String.format(Locale.getDefault(), "%d", movie.age) + "+");
            movieRating.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.kinopoisk));
            movieRatingImdb.setText(String.format(Locale.getDefault(), "%.1f", movie.rating.imdb));

            // The three checks sort the first rating into bands: exactly 0 shows an outline star,
            // 4.3 shows a half star and 7.0 shows a full star. A negative value matches none, so
            // the star keeps whatever text it had.
            if (movie.rating.kinopoisk == 0) {
                movieRatingStar.setText(STAR_NULL_RATING);
            }

            if ((movie.rating.kinopoisk > 0) & (movie.rating.kinopoisk < 5)) {
                movieRatingStar.setText(STAR_LESS_FIVE_RATING);
            }

            if (movie.rating.kinopoisk >= 5) {
                movieRatingStar.setText(STAR_MORE_FIVE_RATING);
            }

            // Empty or null lists are skipped, so those views keep their previous or
            // layout-default text.
            if ((movie.directors != null) && (movie.directors.size() > 0)) {
                movieDirectors.setText(TextUtils.join(", ", movie.directors));
            }

            movieDescription.setText(movie.description);

            if ((movie.actors != null) && (movie.actors.size() > 0)) {
                movieActors.setText(buildString(R.string.actors, movie.actors));
            }

            if ((movie.countries != null) && (movie.countries.size() > 0)) {
                movieCountries.setText(buildString(R.string.countries, movie.countries));
            }

            if ((movie.genres != null) && (movie.genres.size() > 0)) {
                movieGenres.setText(buildString(R.string.genres, movie.genres));
            }

            String moviePosterUrl;
            // The poster field is appended as a path to a fixed host. Picasso shows the
            // placeholder while loading and the same drawable if the request fails.
            moviePosterUrl = "https://static.posters.example/ca/" + movie.poster;
            Picasso.with(this)
                    .load(moviePosterUrl)
                    .placeholder(R.drawable.nullposter)
                    .error(R.drawable.nullposter)
                    .into(moviePoster);

            // Показывает кнопку для вьюхи
            if (movie.pay == 0) {
                // Free movie: the rental line is hidden and the button reads as a free play.
                availabeTime.setVisibility(View.GONE);
                moviePlayButton.setText(getResources().getString(R.string.btn_free_play));

                // An active free movie plays directly or after the age dialog. Each reload
                // replaces the click listener, so the button always matches the latest movie
                // state.
                if (movie.isActive()) {
                    movieButton.setOnClickListener(view -> {
                        if (movie.age >= LEGAL_AGE) {
                            legalAgeConfirmation();
                        } else {
                            watchMovie();
                        }
                    });
                } else {
                    // A free movie that is not active sends the user to the package subscription
                    // check.
                    movieButton.setOnClickListener(view -> shouldPurchasePacket()
                    );
                }
            } else {
                // Paid movie: an active one has already been rented, so it shows the rental end
                // date from movie.end and plays like a free movie.
                if (movie.isActive()) {
                    // фильм уже арендован
                    availabeTime.setVisibility(View.VISIBLE);
                    availabeTime.setText(getResources().getString(R.string.available_to_view) + " " + UnitConverter.formatDateMovies(movie.end));
                    moviePlayButton.setText(getResources().getString(R.string.btn_free_play));
                    movieButton.setOnClickListener(view -> {
                        if (movie.age >= LEGAL_AGE) {
                            legalAgeConfirmation();
                        } else {
                            watchMovie();
                        }
                    });
                } else {
                    // фильм не арендован, предлагаем аренду

                    moviePlayButton.setText(
                            getResources().getString(R.string.btn_rent_play) + " " + movie.price + " " + getResources().getString(R.string.currency));

                    // The listener reads the movie field when clicked, which is the most recently
                    // loaded movie, and opens the rental confirmation.
                    movieButton.setOnClickListener(view ->
                            rentMovieDialog(movie.name, movie.price));

                }
            }

            setLoading(false);
        }
    }

    // Проверка пакета, является ли те или иные подпиской
    private void shouldPurchasePacket(){
        // Loads the package list and looks for the first package linked to this movie. If there is
        // no response, no match or an error, nothing is shown.
        movieLoader.getVodPackets(
                token,
                1,
                null,
                new IOnVODPacketsLoadListener() {
                    @Override
                    public void onVODPacketsLoadSuccess(GetVODpackets response) {
                        if (response != null) {
                            for (GetVODpacketsResponse vodPackets : response.packages) {
                                // Matching is by ID against the movie's first package only, and
                                // the loop stops at the first hit so only one dialog opens.
                                if (vodPackets != null && vodPackets.id == movie.packages.get(0).id) {
                                    showPurchasePacketDialog(
                                            vodPackets.price,
                                            vodPackets.name,
                                            vodPackets.id
                                    );

                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onVODPacketsLoadError(Exception exception) {

                    }
                }
        );
    }

    /**
     * Builds a non-cancelable dialog, so only its buttons close it, that shows the package name in
     * quotes and its price. Confirming starts purchasePacket with the matched package ID.
     */
    private void showPurchasePacketDialog(float packagePrice, String packageName, int packageID){
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getResources().getString(R.string.dlg_purchase_packet_from_movie_title))
                .setMessage(
                        getResources().getString(R.string.dlg_purchase_packet_from_movie_message_part1)+
                                "\n\n"+
                                "\"" + packageName +"\"" +"\n\n" +
                                getResources().getString(R.string.dlg_purchase_packet_from_movie_message_part2)+
                                " " +
                                packagePrice + " " + getResources().getString(R.string.currency)
                )
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm),
                        (dialog, id) -> purchasePacket(packageID))
                .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Buys the package and reloads the movie after OK, ERROR or a request failure, so the button
     * reflects the new subscription state. Other status strings and a null response do nothing.
     */
    private void purchasePacket(int packageID){
        payment.purchaseVodPackage(
                token,
                packageID,
                new IOnPurchase() {
                    @Override
                    public void purchaseResult(PurchaseResponse response) {
                        if(response != null){
                            // The status is compared exactly and case-sensitively with the
                            // literals "OK" and "ERROR".
                            if("OK".equals(response.status)){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.package_purchase_ok), Toast.LENGTH_SHORT).show();
                                getMovie(movieID);
                            }

                            if("ERROR".equals(response.status)){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                                getMovie(movieID);
                            }
                        }
                    }

                    @Override
                    public void purchaseError(Exception exception) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                        getMovie(movieID);

                    }
                }
        );
    }

    // Заголовок выделяется жирным, ниже список через запятую
    private SpannableStringBuilder buildString(int stringID, List stringsList) {
        // The resource header and the comma-joined list are separated by a newline; for example
        // "Actors" with A and B gives "Actors\nA, B".
        String allStrings = getResources().getString(stringID) + "\n" + TextUtils.join(", ", stringsList);
        SpannableStringBuilder sb = new SpannableStringBuilder(allStrings);
        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Bold covers only the header characters: with "Actors" that is positions 0 to 6, leaving
        // the list in normal weight.
        sb.setSpan(boldSpan, 0, getResources().getString(stringID).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    // Диалог кнопки покупки
    private void rentMovieDialog(String movieName, double moviePrice) {
        // The message shows the quoted movie name, two explanatory resource texts and the price
        // with currency. Confirming calls purchaseMovie, which rents the movie by its ID.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getResources().getString(R.string.confirm_rent_film))
                .setMessage(
                        getResources().getString(R.string.dlg_buy_movie_message_part1) +
                                "\n" +
                                "\"" + movieName + "\"" +"\n\n" +
                                getResources().getString(R.string.dlg_buy_movie_message_part2)+
                                "\n\n" +
                                getResources().getString(R.string.dlg_buy_movie_message_part3)+
                                " " +
                                moviePrice  + " " + getResources().getString(R.string.currency))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm),
                        (dialog, id) -> {
                            purchaseMovie();
                        })
                .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();

        alert.show();

    }

    // Проверка возраста
    private void legalAgeConfirmation() {
        // The positive button starts playback, and the negative one closes the dialog without
        // playing. Because the dialog cannot be cancelled, the user must choose one.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.alertDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(getResources().getString(R.string.dlg_legal_age_title))
                .setMessage(getResources().getString(R.string.dlg_legal_age_message))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm_rent_btn), (dialog, id) -> watchMovie())
                .setNegativeButton(getResources().getString(R.string.dismiss_rent_btn), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Запуск плеера с данными фильма
    private void watchMovie(){
        // Passes the same "year, age+" summary shown on screen, together with the ID, stream URL
        // and name, to the player activity.
        String movieDetails = movie.year +", "+movie.age+"+";
        Intent intent = new Intent(this, ActivityMoviePlayerTv.class);
        intent.putExtra(ActivityMoviePlayerTv.ARG_MOVIE_ID, movie.id);
        intent.putExtra(ActivityMoviePlayerTv.ARG_SELECTED_VIDEO_URL, movie.url);
        intent.putExtra(ActivityMoviePlayerTv.ARG_MOVIE_NAME, movie.name);
        intent.putExtra(ActivityMoviePlayerTv.ARG_MOVIE_DETAIL, movieDetails);
        startActivity(intent);
    }

    // Покупка фильма
    private void purchaseMovie(){
        // Rents the movie identified by movieID. Unlike purchasePacket, only an OK status reloads
        // the movie; an error shows a message and leaves the screen unchanged.
        payment.purchaseMovie(
                token,
                movieID,
                new IOnPurchase() {
                    @Override
                    public void purchaseResult(PurchaseResponse response) {
                        if(response != null){
                            if("OK".equals(response.status)){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_ok), Toast.LENGTH_SHORT).show();
                                getMovie(movieID);
                                // Set after the reload has been requested but before it finishes,
                                // so going back now still reports an update to the caller.
                                needUpdate = true;
                            }

                            if("ERROR".equals(response.status)){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void purchaseError(Exception exception) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    // Переключение между индикатором загрузки и основным содержимым
    private void setLoading(boolean isLoading) {
        // Keeps the spinner and content mutually exclusive; INVISIBLE, unlike GONE, keeps the
        // layout size so the screen does not jump.
        if (isLoading) {
            progress.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.INVISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
            mainView.setVisibility(View.VISIBLE);
        }
    }
}
