/*
 * Robolectric tests for the TV movie screens: the catalogue, a package's grid, movie details, the
 * movie player and the cabinet, all answered by the OperatorServer stub from
 * stubs/server/data.json. Activities are started directly, either with a single int extra through
 * open or with a full intent, and content that loads asynchronously is polled with await. Some
 * tests stop the server or restart it with an edited copy of the data file to change its answers
 * mid-test. The server field is inherited and reassigned here, so later helpers reach whichever
 * server is currently running.
 */
package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import by.bn.tvmax.ActivityTV.ActivityCabinetTv;
import by.bn.tvmax.ActivityTV.ActivityMovieDetailTv;
import by.bn.tvmax.ActivityTV.ActivityMoviePlayerTv;
import by.bn.tvmax.ActivityTV.ActivityMoviesAllPackagesTv;
import by.bn.tvmax.ActivityTV.ActivityPackageTv;
import by.bn.tvmax.Adapter.TvVodMainListAdapter;
import by.bn.tvmax.View.BigSliderLayout;
import by.galnodex.tv.core.api.Credentials;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.OperatorServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.UnaryOperator;

/** Jobs 19 to 23: movies, package grid, details, playback and the cabinet on the TV box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class TvMoviesTest extends AppTest {

    /**
     * Builds an explicit intent carrying one int extra, such as a movie or package id, and starts
     * the activity with it.
     */
    private static <T extends Activity> T open(Class<T> activity, String extra, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        intent.putExtra(extra, value);
        return start(activity, intent);
    }

    /**
     * Waits until the movie name is filled in, so callers always get a detail screen whose data
     * has arrived.
     */
    private static ActivityMovieDetailTv detail(int id) {
        ActivityMovieDetailTv detail = open(ActivityMovieDetailTv.class, ActivityMovieDetailTv.ARG_MOVIE_ID, id);
        await(() -> ((TextView) detail.findViewById(R.id.tv_movie_detail_name)).length() > 0);
        return detail;
    }

    @Test
    public void catalogueShowsTheBannerAndRowsAndOpensThem() {
        logIn();
        ActivityMoviesAllPackagesTv movies = start(ActivityMoviesAllPackagesTv.class);
        RecyclerView rows = (RecyclerView) movies.findViewById(R.id.tv_vod_main_list);
        // Three rows: the poster banner at 0, the Cinema package at 1, and a third row.
        await(() -> rows.getAdapter().getItemCount() == 3);
        // The banner is looked up once its posters are in, as their answer rebinds it.
        await(() -> texts((View) item(rows, 0).findViewById(R.id.posterSlider)).contains("River"));
        BigSliderLayout banner = (BigSliderLayout) item(rows, 0).findViewById(R.id.posterSlider);
        ViewPagerEx slides = (ViewPagerEx) banner.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The infinite pager reports three real slides; clicking the banner opens whichever of
        // movies 1, 6 or 12 is current.
        assertEquals(3, ((InfinitePagerAdapter) slides.getAdapter()).getRealCount());
        banner.performClick();
        int bannerMovie = next(ActivityMovieDetailTv.class).getIntExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, 0);
        assertTrue(bannerMovie == 1 || bannerMovie == 6 || bannerMovie == 12);

        assertEquals("Cinema", ((TextView) item(rows, 1).findViewById(R.id.tv_vod_package_name)).getText().toString());
        RecyclerView cinema = (RecyclerView) item(rows, 1).findViewById(R.id.tv_vod_films_list);
        // The Cinema row holds at least 21 items; item 2 opens movie 3, while item 20 opens
        // package 1's grid instead of a movie.
        await(() -> cinema.getAdapter().getItemCount() >= 21);
        // Items 0 and 9 carry equal rating-star texts.
        assertEquals(texts((View) item(cinema, 0).findViewById(R.id.tv_vod_movie_rating_star)), texts((View) item(cinema, 9).findViewById(R.id.tv_vod_movie_rating_star)));
        item(cinema, 2).performClick();
        assertEquals(3, next(ActivityMovieDetailTv.class).getIntExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, 0));
        item(cinema, 20).performClick();
        assertEquals(1, next(ActivityPackageTv.class).getIntExtra(ActivityPackageTv.ARG_PACKET_ID, 0));

        ((TvVodMainListAdapter) rows.getAdapter()).setBanner(null);
        idle();
        assertEquals(0, ((InfinitePagerAdapter) slides.getAdapter()).getRealCount());
    }

    /** Serves the data file with this change from now on. */
    private void restartServer(UnaryOperator<String> change) throws Exception {
        // The running server is stopped first so the new one can take the same port.
        server.stop();
        File data = File.createTempFile("data", ".json");
        // The edited copy lives in a temp file deleted when the JVM exits; the stock data file
        // itself is only read.
        data.deleteOnExit();
        Files.write(data.toPath(), change.apply(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        // The new server uses OperatorServer.PORT again, so the app reaches it at the same place
        // as before.
        server = new OperatorServer(OperatorServer.PORT, data.getPath());
    }

    @Test
    public void bannerStaysEmptyWithoutBigPosters() throws Exception {
        // Removes each big_poster field together with the comma and space before it, leaving no
        // movie with a big poster.
        restartServer(data -> data.replaceAll(", \"big_poster\": \"[^\"]*\"", ""));
        logIn();
        ActivityMoviesAllPackagesTv movies = start(ActivityMoviesAllPackagesTv.class);
        RecyclerView rows = (RecyclerView) movies.findViewById(R.id.tv_vod_main_list);
        await(() -> rows.getAdapter().getItemCount() == 3);
        RecyclerView cinema = (RecyclerView) item(rows, 1).findViewById(R.id.tv_vod_films_list);
        await(() -> cinema.getAdapter().getItemCount() >= 21);
        assertEquals("", texts((View) item(rows, 0).findViewById(R.id.posterSlider)));
    }

    @Test
    public void catalogueReloadsAfterAPurchase() throws Exception {
        logIn();
        ActivityMoviesAllPackagesTv movies = start(ActivityMoviesAllPackagesTv.class);
        RecyclerView rows = (RecyclerView) movies.findViewById(R.id.tv_vod_main_list);
        await(() -> rows.getAdapter().getItemCount() == 3);
        // The package is renamed meanwhile; only a reload shows the new name.
        restartServer(data -> data.replace("\"name\": \"Cinema\"", "\"name\": \"Cinema Plus\""));

        // selectMovie starts the detail screen for a result; answering RESULT_OK with
        // INTENT_UPDATE set to true is what makes the catalogue reload and show the new name.
        movies.selectMovie(55);
        Intent detail = shadowOf(movies).getNextStartedActivityForResult().intent;
        Intent bought = new Intent().putExtra(ActivityMovieDetailTv.INTENT_UPDATE, true);
        shadowOf(movies).receiveResult(detail, Activity.RESULT_OK, bought);
        await(() -> texts((View) item(rows, 1).findViewById(R.id.tv_vod_package_name)).equals("Cinema Plus"));
    }

    @Test
    public void packageGridLoadsMoreAsTheFocusMovesDown() throws Exception {
        logIn();
        ActivityPackageTv grid = open(ActivityPackageTv.class, ActivityPackageTv.ARG_PACKET_ID, 1);
        RecyclerView movies = (RecyclerView) grid.findViewById(R.id.tv_movies_list);
        // The first load fills 48 items; focusing item 30 fetches nothing more within half a
        // second.
        await(() -> movies.getAdapter().getItemCount() == 48);
        assertEquals("Cinema", ((TextView) grid.findViewById(R.id.category_name_title)).getText().toString());
        item(movies, 30).requestFocus();
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(48, movies.getAdapter().getItemCount());
        // A page that fails is asked for again on the next move.
        server.stop();
        // With the server down the next page fails and the count stays at 48; after a restart the
        // same move adds a page of 8, reaching 56.
        dpad(grid, View.FOCUS_DOWN);
        await(() -> movies.getAdapter().getItemCount() == 48);
        server = OperatorServer.start();
        dpad(grid, View.FOCUS_DOWN);
        await(() -> movies.getAdapter().getItemCount() == 56);
        item(movies, 50).performClick();
        // Item 50 opens movie 51, so this package's ids run one above their positions.
        assertEquals(51, next(ActivityMovieDetailTv.class).getIntExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, 0));

        server.stop();
        // Opened while offline, the grid shows error_text and hides its progress view.
        ActivityPackageTv offline = open(ActivityPackageTv.class, ActivityPackageTv.ARG_PACKET_ID, 1);
        await(() -> offline.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void detailsPlayFreeMoviesAndSendPricedOnesToBilling() {
        logIn();
        // Movie 53 is free: confirming the dialog opens the player, passing the detail line "2010,
        // 18+" as ARG_MOVIE_DETAIL.
        ActivityMovieDetailTv free = detail(53);
        assertEquals("Midnight Express Line", ((TextView) free.findViewById(R.id.tv_movie_detail_name)).getText().toString());
        assertEquals("2010, 18+", ((TextView) free.findViewById(R.id.tv_movie_detail_year)).getText().toString());
        free.findViewById(R.id.tv_movie_detail_play_movie_btn).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent play = next(ActivityMoviePlayerTv.class);
        assertEquals("2010, 18+", play.getStringExtra(ActivityMoviePlayerTv.ARG_MOVIE_DETAIL));

        // Movie 56 is priced: confirming shows movie_purchase_error and starts nothing.
        ActivityMovieDetailTv priced = detail(56);
        assertEquals(texts((View) priced.findViewById(R.id.tv_movie_detail_rating_star)), texts((View) detail(10).findViewById(R.id.tv_movie_detail_rating_star)));
        priced.findViewById(R.id.tv_movie_detail_play_movie_btn).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.movie_purchase_error).equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        priced.findViewById(R.id.back_btn).performClick();
        // The default of true makes this check fail unless the back button explicitly returns
        // INTENT_UPDATE as false.
        assertTrue(!shadowOf(priced).getResultIntent().getBooleanExtra(ActivityMovieDetailTv.INTENT_UPDATE, true));
    }

    @Test
    public void playerShowsTheMovieAndItsDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMoviePlayerTv.class);
        intent.putExtra(ActivityMoviePlayerTv.ARG_SELECTED_VIDEO_URL, "http://127.0.0.1:8765/hls/movie/2.m3u8");
        intent.putExtra(ActivityMoviePlayerTv.ARG_MOVIE_NAME, "Northern River");
        intent.putExtra(ActivityMoviePlayerTv.ARG_MOVIE_DETAIL, "1992, 16+");
        ActivityMoviePlayerTv player = start(ActivityMoviePlayerTv.class, intent);
        assertEquals("1992, 16+", ((TextView) player.findViewById(R.id.movie_detail)).getText().toString());
        View loading = player.findViewById(by.galnodex.tv.core.R.id.loading);
        await(() -> loading.getVisibility() == View.GONE);
        // After the main looper is advanced by 83 minutes, the player activity is expected to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(83));
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerRestartsAfterAStopAndForwardsBeforeItsLength() {
        // The shared stop, resume and forward scenario runs against the movie player with movie
        // 2's stream.
        stopResumeAndForward(ActivityMoviePlayerTv.class, "http://127.0.0.1:8765/hls/movie/2.m3u8");
    }

    @Test
    public void cabinetShowsTheAccountListsAndLogsOut() {
        logIn();
        ActivityCabinetTv cabinet = start(ActivityCabinetTv.class);
        TextView balance = (TextView) cabinet.findViewById(R.id.account_balance);
        await(() -> balance.length() > 0);
        // The balance shows two decimals, 12.50, between the balance label and the currency.
        assertEquals(text(R.string.balance) + " 12.50 " + text(R.string.currency), balance.getText().toString());
        RecyclerView stored = (RecyclerView) cabinet.findViewById(R.id.user_movies_frame).findViewById(R.id.cabinet_recycler);
        // The first stored movie opens movie 54, and three TV packages load into the second
        // cabinet list.
        item(stored, 0).performClick();
        assertEquals(54, next(ActivityMovieDetailTv.class).getIntExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, 0));
        RecyclerView tvPackages = (RecyclerView) cabinet.findViewById(R.id.tv_packages_frame).findViewById(R.id.cabinet_recycler);
        await(() -> tvPackages.getAdapter().getItemCount() == 3);

        // Confirming the logout clears the access key and returns to the splash.
        cabinet.findViewById(R.id.tv_logout).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(Credentials.getInstance(RuntimeEnvironment.getApplication()).getAccessKey());
        next(ActivitySplash.class);
    }
}
