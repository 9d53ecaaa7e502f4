/*
 * Exercises the phone app's movie side under Robolectric against a local server: the catalogue
 * rows on the main screen, package and search grids that page as they scroll, a turned screen,
 * movie details with their play, rent and adult prompts, the poster and player screens, and the
 * cabinet's account and purchased lists. The helpers at the top find shown fragments through
 * nested fragment managers, open package or detail screens from intents, and scroll a grid until a
 * pass adds no movies. Each test checks the views it awaits and the intents its clicks start.
 * Where a test calls server.stop(), that comes after the checks that need answers, so the later
 * steps cover the offline paths.
 */
package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.ActivityMobile.ActivityMovieDetail;
import by.bn.tvmax.ActivityMobile.ActivityMoviePlayer;
import by.bn.tvmax.ActivityMobile.ActivityPackage;
import by.bn.tvmax.ActivityMobile.ActivityPoster;
import by.bn.tvmax.Adapter.VodMoviesAdapter;
import by.bn.tvmax.FragmentsMobile.FragmentCabinetMobile;
import by.bn.tvmax.FragmentsMobile.FragmentMoviesMobileAllPackages;
import by.bn.tvmax.FragmentsMobile.FragmentTvMobile;
import by.bn.tvmax.FragmentsMobile.FragmentUserData;
import by.galnodex.tv.core.api.Core;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.utils.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 to 16: movies, details, playback and the cabinet on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMoviesTest extends AppTest {

    /**
     * Starts at the activity's own support manager, so the recursive overload also reaches
     * fragments nested inside the main screen's pages.
     */
    private static <T extends Fragment> List<T> fragments(ActivityMain main, Class<T> type) {
        return fragments(main.getSupportFragmentManager(), type);
    }

    /** The shown fragments of this type in a manager, and in those of its fragments. */
    private static <T extends Fragment> List<T> fragments(FragmentManager manager, Class<T> type) {
        // Matches are collected depth first: a fragment comes before the matches in its own child
        // manager.
        List<T> found = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            // A fragment counts only while it has a view, so ones added but not yet created, or
            // already torn down, are skipped; a null entry fails isInstance and is skipped too.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                found.add(type.cast(fragment));
            }
            // Only fragments with a host are walked into, since a child manager belongs to an
            // attached fragment.
            if (fragment != null && fragment.getHost() != null) {
                found.addAll(fragments(fragment.getChildFragmentManager(), type));
            }
        }
        return found;
    }

    /** A catalogue row's movie list. Its movies' answer rebinds the row in a new view, so it is looked up again then. */
    private static RecyclerView row(ActivityMain main, int position) {
        // Takes the first shown movies fragment; its packages list holds one row per package, and
        // each row nests its own horizontal movie list, which is what gets returned.
        Fragment movies = fragments(main, FragmentMoviesMobileAllPackages.class).get(0);
        RecyclerView packages = (RecyclerView) movies.getView().findViewById(R.id.vod_all_packages_recycler);
        return (RecyclerView) item(packages, position).findViewById(R.id.vod_films_recycler);
    }

    /**
     * An Integer value goes in as an int extra and anything else is cast to String, so one helper
     * opens a package by id or a search by its text; any other type fails that cast.
     */
    private static ActivityPackage packageScreen(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPackage.class);
        if (value instanceof Integer) {
            intent.putExtra(extra, (int) (Integer) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        return start(ActivityPackage.class, intent);
    }

    /**
     * The wait for the content view means callers read fields only after the movie's details have
     * been shown.
     */
    private static ActivityMovieDetail detail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMovieDetail.class);
        intent.putExtra(ActivityMovieDetail.ARG_MOVIE_ID, id);
        ActivityMovieDetail detail = start(ActivityMovieDetail.class, intent);
        await(() -> detail.findViewById(R.id.movie_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Reads the text of one TextView of the detail screen by its view id.
     */
    private static String shown(ActivityMovieDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Scrolls the grid to its end until no more pages come. */
    private static int scrollToTheEnd(RecyclerView grid) {
        // The adapter is read once; the loop ends when a pass adds no items. Example: 20, then 40,
        // then 56, then an empty page leaves 56, so 56 is returned.
        RecyclerView.Adapter<?> movies = grid.getAdapter();
        int count;
        do {
            count = movies.getItemCount();
            // Laying the last movie out asks for the next page, with the progress footer shown
            // until its answer is in.
            item(grid, count - 1);
            // A progress footer as the last item means the page is still loading; when no footer
            // is shown the wait passes at once.
            await(() -> movies.getItemViewType(movies.getItemCount() - 1) != VodMoviesAdapter.VIEW_TYPE_PROGRESSBAR);
        } while (movies.getItemCount() != count);
        return count;
    }

    @Test
    public void catalogueRowsOpenPackagesSearchAndMovies() {
        logIn();
        ActivityMain main = start(ActivityMain.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        // Page 1 of the pager is the movies section. The first row holds 21 items once its answer
        // is in: 20 movie cards and, at index 20, a card that opens the whole package rather than
        // a movie.
        await(() -> row(main, 0).getAdapter().getItemCount() == 21);
        RecyclerView cinema = row(main, 0);
        assertTrue(texts(item(cinema, 0)).contains("Silent River|1991, 6+"));
        // A rating of exactly 5.0 gets the full star of higher ratings.
        assertEquals(texts((View) item(cinema, 0).findViewById(R.id.movie_rating_star)), texts((View) item(cinema, 9).findViewById(R.id.movie_rating_star)));
        // The cinema row was looked up after the wait, so these clicks reach the rebound views.
        // The last card opens package 1 and the second card movie 2.
        item(cinema, 20).findViewById(R.id.film_card_view).performClick();
        assertEquals(1, next(ActivityPackage.class).getIntExtra(ActivityPackage.ARG_PACKET_ID, 0));
        item(cinema, 1).findViewById(R.id.film_card_view).performClick();
        assertEquals(2, next(ActivityMovieDetail.class).getIntExtra(ActivityMovieDetail.ARG_MOVIE_ID, 0));

        // The second row, package 2, has 6 items; its view-all button sits two parents above the
        // movie list, in the row's own layout.
        await(() -> row(main, 1).getAdapter().getItemCount() == 6);
        RecyclerView premiere = row(main, 1);
        ((View) premiere.getParent().getParent()).findViewById(R.id.vod_package_view_all_btn).performClick();
        assertEquals(2, next(ActivityPackage.class).getIntExtra(ActivityPackage.ARG_PACKET_ID, 0));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the toolbar search opens the package screen in search mode, with the query as
        // its search text extra.
        search.setQuery("harbour", true);
        assertEquals("harbour", next(ActivityPackage.class).getStringExtra(ActivityPackage.ARG_SEARCH_TEXT));
    }

    @Test
    public void packageGridPagesUntilAnEmptyPage() {
        logIn();
        ActivityPackage cinema = packageScreen(ActivityPackage.ARG_PACKET_ID, 1);
        RecyclerView grid = (RecyclerView) cinema.findViewById(R.id.films_recycler);
        // The first page holds 20 movies; scrolling then asks for pages until one comes back
        // empty, 56 movies in all.
        await(() -> grid.getAdapter().getItemCount() == 20);
        assertEquals(56, scrollToTheEnd(grid));
        // A search after the package's last page pages on its own.
        Toolbar toolbar = (Toolbar) cinema.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("er", true);
        // The search starts again from a first page of 20 and pages to 27 hits, whatever the
        // package's own paging had reached.
        await(() -> grid.getAdapter().getItemCount() == 20);
        assertEquals(27, scrollToTheEnd(grid));

        // Package 2 gives all 6 movies at once, so scrolling adds none and the count stays 6.
        RecyclerView small = (RecyclerView) packageScreen(ActivityPackage.ARG_PACKET_ID, 2).findViewById(R.id.films_recycler);
        await(() -> small.getAdapter().getItemCount() == 6);
        assertEquals(6, scrollToTheEnd(small));

        ActivityPackage unlisted = packageScreen(ActivityPackage.ARG_PACKET_ID, 3);
        // For package 3 the title ends as the generic all-films text, which the wait compares with
        // the toolbar's title.
        await(() -> text(R.string.all_films_from_package).equals(String.valueOf(((Toolbar) unlisted.findViewById(R.id.toolbar)).getTitle())));
        // Once the server is gone, a freshly opened package screen shows its error text and hides
        // its progress view.
        server.stop();
        ActivityPackage offline = packageScreen(ActivityPackage.ARG_PACKET_ID, 1);
        await(() -> offline.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void searchShowsResultsOrSaysNothingWasFound() {
        logIn();
        ActivityPackage found = packageScreen(ActivityPackage.ARG_SEARCH_TEXT, "river");
        RecyclerView grid = (RecyclerView) found.findViewById(R.id.films_recycler);
        // 13 results arrive for "river", and the toolbar title is the query itself.
        await(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals("river", ((Toolbar) found.findViewById(R.id.toolbar)).getTitle().toString());

        ActivityPackage none = packageScreen(ActivityPackage.ARG_SEARCH_TEXT, "no such film");
        // A search with no hits shows the nothing-found toast and leaves the error text visible.
        await(() -> text(R.string.nothing_found).equals(toast()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void turningThePhoneKeepsTheCatalogueAndTheSearch() {
        logIn();
        Bundle state = new Bundle();
        // A first main screen runs its full setup, saves its state and is torn down, as on a turn;
        // that bundle seeds the second screen.
        Robolectric.buildActivity(ActivityMain.class).setup().saveInstanceState(state).pause().stop().destroy();
        // The turned screen has its packages before its first layout.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).create(state).start();
        Fragment movies = fragments(main.get(), FragmentMoviesMobileAllPackages.class).get(0);
        await(() -> ((RecyclerView) movies.getView().findViewById(R.id.vod_all_packages_recycler)).getAdapter().getItemCount() == 2);
        // postCreate, resume and visible finish the lifecycle; the first catalogue row must then
        // fill with its 21 items again.
        main.postCreate(state).resume().visible();
        await(() -> row(main.get(), 0).getAdapter().getItemCount() == 21);
        // The channels and the cabinet's pages are filled again.
        View tv = fragments(main.get(), FragmentTvMobile.class).get(0).getView();
        await(() -> ((RecyclerView) tv.findViewById(R.id.channelsRecyclerView)).getAdapter().getItemCount() == 5);
        List<FragmentUserData> tabs = fragments(main.get(), FragmentUserData.class);
        // Three user-data pages are expected; the first is awaited with 3 items.
        assertEquals(3, tabs.size());
        await(() -> ((RecyclerView) tabs.get(0).getView().findViewById(R.id.cabinet_recycler)).getAdapter().getItemCount() == 3);

        Intent search = new Intent(RuntimeEnvironment.getApplication(), ActivityPackage.class).putExtra(ActivityPackage.ARG_SEARCH_TEXT, "river");
        // setup runs the whole lifecycle and idle lets the search answer come in before recreate,
        // so the recreated screen must show the 13 results again and keep the query as its title.
        ActivityController<ActivityPackage> found = Robolectric.buildActivity(ActivityPackage.class, search).setup();
        idle();
        found.recreate();
        RecyclerView grid = (RecyclerView) found.get().findViewById(R.id.films_recycler);
        await(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals("river", ((Toolbar) found.get().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void movieDetailsShowTheMovieAndPlayIt() {
        logIn();
        // Movie 1 has no price, so its play button shows the free-play text; the last assert
        // compares its star text with that of movie 10.
        ActivityMovieDetail detail = detail(1);
        assertEquals("Silent River", shown(detail, R.id.movie_detail_name));
        assertEquals("1991, 6+", shown(detail, R.id.movie_detail_year));
        assertEquals(text(R.string.genres) + "\nComedy, Adventure", shown(detail, R.id.movie_detail_genres));
        assertEquals("Karl Mend", shown(detail, R.id.movie_detail_directors));
        assertEquals(text(R.string.btn_free_play), shown(detail, R.id.movie_detail_play_movie));
        assertEquals(shown(detail, R.id.movie_detail_rating_star), shown(detail(10), R.id.movie_detail_rating_star));

        detail.findViewById(R.id.movie_detail_poster).performClick();
        // The poster click hands the poster's relative path to the poster screen.
        assertEquals("posters/1.jpg", next(ActivityPoster.class).getStringExtra(ActivityPoster.ARG_MOVIE_POSTER_URL));
        detail.findViewById(R.id.search_kinopoisk).performClick();
        // The Kinopoisk search is read from the shadow application as the next started activity;
        // its address ends with the title, with the space encoded as %20.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(browser.getDataString().endsWith("kp_query=Silent%20River"));

        detail.findViewById(R.id.movie_detail_play_movie).performClick();
        Intent play = next(ActivityMoviePlayer.class);
        // Playback gets movie 1's HLS address on the local server together with its name.
        assertEquals("http://127.0.0.1:8765/hls/movie/1.m3u8", play.getStringExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL));
        assertEquals("Silent River", play.getStringExtra(ActivityMoviePlayer.ARG_MOVIE_NAME));
    }

    @Test
    public void adultFilmsAskFirst() {
        logIn();
        // Movie 53 asks before playing: declining starts no screen, and accepting starts the
        // player.
        ActivityMovieDetail detail = detail(53);
        detail.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        detail.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        next(ActivityMoviePlayer.class);
    }

    @Test
    public void pricedItemsGoThroughBilling() {
        logIn();
        ActivityMovieDetail rented = detail(54);
        // Movie 54 is rented: the shown end is now plus two days in seconds, 2 * 86400 = 172800,
        // formatted with UnitConverter.formatDateMovies.
        assertEquals(text(R.string.available_to_view) + " " + UnitConverter.formatDateMovies(System.currentTimeMillis() / 1000 + 2 * 86400),
                shown(rented, R.id.availableTime));

        ActivityMovieDetail film = detail(55);
        // Movie 55 rents for 2.5; until server.billing is set to answer OK below, a confirmed rent
        // ends in the purchase-error toast.
        assertEquals(text(R.string.btn_rent_play) + " 2.5 " + text(R.string.currency), shown(film, R.id.movie_detail_play_movie));
        film.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.movie_purchase_error).equals(toast()));

        ActivityMovieDetail packaged = detail(57);
        // The toast is cleared so the wait below cannot pass on the identical error toast left by
        // movie 55.
        ShadowToast.reset();
        packaged.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.movie_purchase_error).equals(toast()));
        // The failed purchase for movie 57 starts no screen either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // From here the billing handler answers OK for any path and body, so the same rent of
        // movie 55 now succeeds.
        server.billing = (path, body) -> "OK";
        film.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.movie_purchase_ok).equals(toast()));

        // With the server gone the request itself fails, so the toast is the server error rather
        // than the purchase error.
        server.stop();
        film.findViewById(R.id.movie_detail_play_movie).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.purchase_server_error).equals(toast()));
    }

    @Test
    public void posterShowsAndCloses() {
        // No login is needed; the poster path alone is passed to the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPoster.class);
        intent.putExtra(ActivityPoster.ARG_MOVIE_POSTER_URL, "posters/1.jpg");
        ActivityPoster poster = start(ActivityPoster.class, intent);
        // A tap on the image finishes the screen.
        poster.findViewById(R.id.poster_image).performClick();
        assertTrue(poster.isFinishing());
    }

    @Test
    public void playerPlaysTheMovieToItsEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMoviePlayer.class);
        intent.putExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL, "http://127.0.0.1:8765/hls/movie/1.m3u8");
        intent.putExtra(ActivityMoviePlayer.ARG_MOVIE_NAME, "Silent River");
        ActivityMoviePlayer player = start(ActivityMoviePlayer.class, intent);
        assertEquals("Silent River", ((TextView) player.findViewById(R.id.movie_name)).getText().toString());
        View loading = player.findViewById(by.galnodex.tv.core.R.id.loading);
        // The player's loading view goes once the stream is ready.
        await(() -> loading.getVisibility() == View.GONE);
        assertTrue(!player.isFinishing());
        // idleFor moves the main looper's clock 81 minutes ahead, past the end of movie 1's
        // stream, and the screen then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(81));
        assertTrue(player.isFinishing());

        // The same intent, now with movie 999's address, must end with the error text shown.
        intent.putExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL, "http://127.0.0.1:8765/hls/movie/999.m3u8");
        ActivityMoviePlayer broken = start(ActivityMoviePlayer.class, intent);
        await(() -> broken.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void playerRestartsAfterAStopAndForwardsBeforeItsLength() {
        stopResumeAndForward(ActivityMoviePlayer.class, "http://127.0.0.1:8765/hls/movie/1.m3u8");
    }

    @Test
    public void tabsLeftBeforeTheirAnswersStayQuiet() throws Exception {
        logIn();
        ActivityMain main = start(ActivityMain.class);
        FragmentManager manager = main.getSupportFragmentManager();
        // Each tab is added and removed at once, so the requests it started are still in flight
        // when it is gone.
        for (Fragment tab : new Fragment[]{new FragmentTvMobile(), new FragmentCabinetMobile()}) {
            manager.beginTransaction().add(android.R.id.content, tab).commitNow();
            manager.beginTransaction().remove(tab).commitNow();
        }
        // The answers come in after the tabs are gone.
        Field client = Core.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // The poll ends only when no call is running or queued, so every answer has reached the
        // removed tabs; idle then runs what they posted to the main looper, and the test passes if
        // nothing throws.
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
        idle();
    }

    @Test
    public void cabinetShowsTheAccountAndLogsOut() {
        logIn();
        ActivityMain main = start(ActivityMain.class);
        View cabinet = fragments(main, FragmentCabinetMobile.class).get(0).getView();
        TextView balance = (TextView) cabinet.findViewById(R.id.balance);
        // The balance fills once the account answer arrives, shown with two decimals and the
        // currency.
        await(() -> balance.length() > 0);
        assertEquals(text(R.string.login) + " demo", ((TextView) cabinet.findViewById(R.id.account)).getText().toString());
        assertEquals(text(R.string.balance) + " 12.50 " + text(R.string.currency), balance.getText().toString());

        // A confirmed logout clears the stored access key and leads through the splash screen to
        // the login screen.
        cabinet.findViewById(R.id.logout).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(Credentials.getInstance(RuntimeEnvironment.getApplication()).getAccessKey());
        follow(ActivitySplash.class);
        next(by.bn.tvmax.ActivityMobile.ActivityLogin.class);
    }

    @Test
    public void cabinetListsPackagesAndStoredMovies() {
        logIn();
        ActivityMain main = start(ActivityMain.class);
        List<FragmentUserData> tabs = fragments(main, FragmentUserData.class);
        assertEquals(3, tabs.size());
        RecyclerView tv = (RecyclerView) tabs.get(0).getView().findViewById(R.id.cabinet_recycler);
        RecyclerView vod = (RecyclerView) tabs.get(1).getView().findViewById(R.id.cabinet_recycler);
        RecyclerView stored = (RecyclerView) tabs.get(2).getView().findViewById(R.id.cabinet_recycler);
        // The three pages fill from separate answers, so all counts are awaited together: 3 TV
        // packages, 1 movie package and 1 stored movie.
        await(() -> tv.getAdapter().getItemCount() == 3 && vod.getAdapter().getItemCount() == 1 && stored.getAdapter().getItemCount() == 1);
        assertEquals("Basic|" + text(R.string.channels_count) + " 4", texts(item(tv, 0)));
        // The third TV package has autorenew on, which adds a third text to its row.
        assertEquals("Family|" + text(R.string.channels_count) + " 1|" + text(R.string.item_autorenew_active), texts(item(tv, 2)));
        assertTrue(texts(item(vod, 0)).startsWith("Premiere Club|4.50 " + text(R.string.currency)));

        // Toggling the second package, once confirmed, gets the purchase-error toast from the
        // billing answer.
        item(tv, 1).findViewById(R.id.item_checkbox).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.movie_purchase_error).equals(toast()));

        // The third package's change meets a server error; its checkbox must end checked again.
        item(tv, 2).findViewById(R.id.item_checkbox).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(R.string.purchase_server_error).equals(toast()));
        await(() -> ((CheckBox) item(tv, 2).findViewById(R.id.item_checkbox)).isChecked());

        // The stored movie opens its detail screen with id 54.
        item(stored, 0).performClick();
        assertEquals(54, next(ActivityMovieDetail.class).getIntExtra(ActivityMovieDetail.ARG_MOVIE_ID, 0));

        // The pages come back with a new view of the cabinet.
        Fragment cabinet = fragments(main, FragmentCabinetMobile.class).get(0);
        main.getSupportFragmentManager().beginTransaction().detach(cabinet).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(cabinet).commitNow();
        await(() -> texts(cabinet.getView()).contains("Basic|" + text(R.string.channels_count) + " 4"));
    }
}
