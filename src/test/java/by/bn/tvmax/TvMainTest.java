/*
 * Robolectric tests of the TV main screen at a 960x540 landscape configuration, driven by focus
 * changes, clicks and key events. Before every test the user is logged in with device type TV, the
 * splash leads to ActivityMainTv, and setup waits until the unfiltered channel list holds five
 * channels; every test starts from that state held in the tv field. A horizontal RecyclerView
 * carries three pages, for categories, channels and archive dates, each with its own inner list
 * reached through list(page). The assertions check the stream URL handed to the player fragment by
 * the local stub server, the fullscreen layout, toasts, the colours of the archive dates and the
 * drawer's navigation.
 */
package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bn.tvmax.ActivityTV.ActivityCabinetTv;
import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.bn.tvmax.ActivityTV.ActivityMoviesAllPackagesTv;
import by.bn.tvmax.Adapter.ProgramAdapterTv;
import by.bn.tvmax.FragmentTv.DrawerTvFragment;
import by.galnodex.tv.core.video.IPlayerController;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 17 and 18: the TV main screen, driven by focus and keys, and its drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class TvMainTest extends AppTest {
    /**
     * Assigned in openTheTvScreen; every helper and test reads views through it.
     */
    private ActivityMainTv tv;

    @Before
    public void openTheTvScreen() {
        logIn();
        Settings.getInstance(RuntimeEnvironment.getApplication()).setDevType(Constants.DEV_TYPE_TV);
        start(ActivitySplash.class);
        tv = follow(ActivityMainTv.class);
        // Five channels in the unfiltered list is the ready signal; the tests below index channels
        // 0 to 4.
        await(() -> list(1).getAdapter().getItemCount() == 5);
    }

    /** The list on page 0 (categories), 1 (channels) or 2 (archive dates). */
    private RecyclerView list(int page) {
        // The outer pager list; item(pages, page) yields the page view, inside which the inner
        // list has the same id on every page.
        RecyclerView pages = (RecyclerView) tv.findViewById(R.id.recyclerView_tv);
        return (RecyclerView) item(pages, page).findViewById(R.id.tvlists_recycler_item);
    }

    /**
     * The player is the fragment placed in the fullscreen_videoView container;
     * trickPlayPausesAndSeeks casts it to IPlayerController.
     */
    private Fragment player() {
        return tv.getSupportFragmentManager().findFragmentById(R.id.fullscreen_videoView);
    }

    /**
     * Delegates with this activity and container; callers use the returned URL, so a prefix can
     * both wait for and read the current stream.
     */
    private String stream(String prefix) {
        return stream(tv, R.id.fullscreen_videoView, prefix);
    }

    /**
     * Sends a key down then up, as a remote does, and idles so that key handlers have run before
     * the caller asserts.
     */
    private void press(int keyCode) {
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Fullscreen is judged only by the video view's width being MATCH_PARENT.
     */
    private boolean fullscreen() {
        ViewGroup.LayoutParams video = tv.findViewById(R.id.video_view).getLayoutParams();
        return video.width == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Test
    public void channelsPlayAndGoFullscreenWithTheirToast() {
        assertTrue(texts(list(0)).contains("News"));
        // A channel row reads as its texts joined by a bar, the number then the name; the first
        // channel is already playing live stream 1 before any click.
        assertEquals("1|First HD", texts(list(1)).get(0));
        stream("http://127.0.0.1:8765/hls/live/1.m3u8");

        // Clicking the playing channel goes fullscreen; in fullscreen, focusing channel 3 switches
        // to its stream and shows the channel toast with its name.
        item(list(1), 0).performClick();
        assertTrue(fullscreen());
        item(list(1), 2).requestFocus();
        stream("http://127.0.0.1:8765/hls/live/3.m3u8");
        assertEquals(View.VISIBLE, tv.findViewById(R.id.channel_toast).getVisibility());
        assertEquals("Sport Arena HD", ((TextView) tv.findViewById(R.id.channel_toast_name)).getText().toString());

        // In fullscreen the d-pad zaps: down from channel 3 plays 4, and two ups from 4 play 2.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        stream("http://127.0.0.1:8765/hls/live/4.m3u8");
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        stream("http://127.0.0.1:8765/hls/live/2.m3u8");

        // BACK leaves fullscreen and restores the smaller video layout.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(!fullscreen());
    }

    @Test
    public void channelUpAndDownStopAtTheListsEnds() {
        item(list(1), 0).performClick();
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Waits a full second so any delayed switch would have happened; at the top of the list UP
        // must leave stream 1 playing.
        long until = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("http://127.0.0.1:8765/hls/live/1.m3u8", stream("http://127.0.0.1:8765/hls/live/"));

        // At the last channel, stream 5, DOWN does not wrap around to the first.
        item(list(1), 4).requestFocus();
        stream("http://127.0.0.1:8765/hls/live/5.m3u8");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        long later = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > later);
        assertEquals("http://127.0.0.1:8765/hls/live/5.m3u8", stream("http://127.0.0.1:8765/hls/live/"));
    }

    @Test
    public void categoriesFilterTheChannelsAndFavouritesToggle() {
        // The category at position 4 holds two channels, and the second one is channel 2, Cartoon
        // Time.
        item(list(0), 4).requestFocus();
        await(() -> list(1).getAdapter().getItemCount() == 2);
        assertEquals("2|Cartoon Time", texts(list(1)).get(1));

        // The star is reached by the remote: right from its row, OK, and left back to the row.
        View cartoon = item(list(1), 1);
        cartoon.requestFocus();
        dpad(tv, View.FOCUS_RIGHT);
        View star = cartoon.findViewById(R.id.tv_item_fav_btn);
        // The focused star shows a bitmap background as its current state drawable.
        assertTrue(star.isFocused() && star.getBackground().getCurrent() instanceof BitmapDrawable);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The toast is the channel label, the name and added_to_favorite joined by single spaces.
        await(() -> (text(R.string.channel) + " Cartoon Time " + text(R.string.added_to_favorite)).equals(toast()));
        dpad(tv, View.FOCUS_LEFT);
        assertTrue(cartoon.isFocused());
        // The category at position 1 is the favourites list, holding only Cartoon Time now;
        // clicking its star removes it, empties the list and shows no_channels_in_bookmarks in a
        // sibling of the list.
        item(list(0), 1).requestFocus();
        await(() -> list(1).getAdapter().getItemCount() == 1);
        item(list(1), 0).findViewById(R.id.tv_item_fav_btn).performClick();
        await(() -> list(1).getAdapter().getItemCount() == 0);
        View none = ((View) list(1).getParent()).findViewById(R.id.tv_no_channels_in_category);
        assertEquals(text(R.string.no_channels_in_bookmarks), ((TextView) none).getText().toString());
    }

    @Test
    public void archiveDaysAndTheGuidePlayRecordings() {
        // Five dates run from two days ago at position 0, through today at position 2 labelled
        // with R.string.today, to two days ahead.
        RecyclerView dates = list(2);
        await(() -> dates.getAdapter().getItemCount() == 5);
        assertEquals(DateTime.now().minusDays(2).toString("dd.MM.yyyy"), texts(item(dates, 0)));
        assertEquals(DateTime.now().toString("dd.MM.yyyy") + "|" + text(R.string.today), texts(item(dates, 2)));
        // For the first channel, the date two days back is green and the date at position 3 is
        // grey.
        int green = RuntimeEnvironment.getApplication().getColor(R.color.colorGreen);
        int grey = RuntimeEnvironment.getApplication().getColor(R.color.colorGreyLight);
        assertEquals(green, ((TextView) item(dates, 0).findViewById(R.id.tv_item_title)).getCurrentTextColor());
        assertEquals(grey, ((TextView) item(dates, 3).findViewById(R.id.tv_item_title)).getCurrentTextColor());

        // Focusing the channel at position 3 recolours the dates: yesterday loses green and today
        // shows white; going back to channel 0 makes yesterday green again.
        item(list(1), 3).requestFocus();
        await(() -> texts(item(dates, 0)).equals(DateTime.now().minusDays(2).toString("dd.MM.yyyy"))
                && ((TextView) item(dates, 1).findViewById(R.id.tv_item_title)).getCurrentTextColor() != green);
        int white = RuntimeEnvironment.getApplication().getColor(R.color.colorWhite);
        assertEquals(white, ((TextView) item(dates, 2).findViewById(R.id.tv_item_title)).getCurrentTextColor());
        item(list(1), 0).requestFocus();
        await(() -> ((TextView) item(dates, 1).findViewById(R.id.tv_item_title)).getCurrentTextColor() == green);

        // Focusing yesterday loads that day's guide of 24 programmes.
        item(dates, 1).requestFocus();
        RecyclerView guide = (RecyclerView) tv.findViewById(R.id.epg_tv);
        ProgramAdapterTv programmes = (ProgramAdapterTv) guide.getAdapter();
        // Today's guide may still be coming; the wait is for yesterday's.
        await(() -> guide.getVisibility() == View.VISIBLE && programmes.getItemCount() == 24
                && DateTime.now().minusDays(1).toLocalDate().equals(programmes.getProgramDate().toLocalDate())
                && texts(item(guide, 0)).contains("Morning News"));
        item(guide, 3).performClick();
        // Recording URLs end in "start-end.m3u8", in seconds; the first regex below keeps the end,
        // the second keeps the start.
        String recording = stream("http://127.0.0.1:8765/hls/rec/1/");
        assertEquals(text(R.string.press_again_for_fsm), toast());

        tv.findViewById(R.id.tv_next_program).performClick();
        // Next plays the programme whose start equals the current recording's end.
        stream("http://127.0.0.1:8765/hls/rec/1/" + recording.replaceAll(".*-(\\d+)\\.m3u8", "$1"));
        tv.findViewById(R.id.tv_prev_program).performClick();
        tv.findViewById(R.id.tv_prev_program).performClick();
        // After one next and two previous, the start is one hour earlier than the clicked
        // programme's: for a start S, next gives S+3600, then the two previous steps give S and
        // S-3600.
        assertEquals(recording.replaceAll(".*/(\\d+)-.*", "$1"), "" + (Long.parseLong(stream("http://127.0.0.1:8765/hls/rec/1/").replaceAll(".*/(\\d+)-.*", "$1")) + 3600));

        // Previous stops at the day's first programme, and next goes on from there.
        item(guide, 0).performClick();
        // The first programme starts at yesterday's midnight in epoch seconds; two previous
        // presses stay on it, and one next plays the programme starting at its end.
        String first = stream("http://127.0.0.1:8765/hls/rec/1/" + DateTime.now().minusDays(1).withTimeAtStartOfDay().getMillis() / 1000);
        tv.findViewById(R.id.tv_prev_program).performClick();
        tv.findViewById(R.id.tv_prev_program).performClick();
        tv.findViewById(R.id.tv_next_program).performClick();
        stream("http://127.0.0.1:8765/hls/rec/1/" + first.replaceAll(".*-(\\d+)\\.m3u8", "$1"));
    }

    @Test
    public void trickPlayPausesAndSeeks() {
        // Live stream 1 is already playing; OK on the focused first channel goes fullscreen.
        stream("http://127.0.0.1:8765/hls/live/1.m3u8");
        item(list(1), 0).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(fullscreen());
        IPlayerController player = (IPlayerController) player();
        await(() -> player.isPlaying() && player.getPosition() > 0);
        // Rewinding starts from the live programme, which comes with the guide's answer.
        await(() -> ((TextView) tv.findViewById(R.id.tv_program_name)).length() > 0);
        // A second OK in fullscreen shows the playback controls.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.tv_controlsView).getVisibility());
        pauseAndResume(tv.findViewById(R.id.tv_play_btn), player);

        // Rewind is expected to step back about a minute, with 10 seconds of slack: from a
        // position of 90,000 ms it must land at 40,000 or earlier, and from 30,000 at 0.
        int live = player.getPosition();
        press(KeyEvent.KEYCODE_MEDIA_REWIND);
        // A minute back, or to the start while the live programme is less than a minute old.
        assertTrue(player.getPosition() <= Math.max(0, live - 50_000));
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Fast forward must return to within 10 seconds of the position held before rewinding.
        assertTrue(player.getPosition() >= live - 10_000);

        // The controls hide on their own, and ENTER shows them again.
        await(() -> tv.findViewById(R.id.tv_controlsView).getVisibility() == View.GONE);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.tv_controlsView).getVisibility());
    }

    @Test
    public void withoutTheServerTheTvScreenSaysSoAndItsListsLeaveTheBus() {
        // With the server stopped, a fresh TV main screen shows error_server; the holder of the
        // channels page, at position 1, stays registered on the EventBus until the activity is
        // destroyed.
        server.stop();
        ActivityController<ActivityMainTv> offline = Robolectric.buildActivity(ActivityMainTv.class).setup();
        await(() -> text(R.string.error_server).equals(toast()));
        RecyclerView pages = (RecyclerView) offline.get().findViewById(R.id.recyclerView_tv);
        Object channels = pages.findViewHolderForAdapterPosition(1);
        assertTrue(EventBus.getDefault().isRegistered(channels));
        offline.pause().stop().destroy();
        assertTrue(!EventBus.getDefault().isRegistered(channels));
    }

    @Test
    public void drawerOpensTheThreeSections() {
        // DPAD_LEFT opens the drawer; its TV entry restarts the main screen with
        // FLAG_ACTIVITY_CLEAR_TASK.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        DrawerTvFragment drawer = (DrawerTvFragment) tv.getSupportFragmentManager().findFragmentById(R.id.drawer_tv);
        drawer.getView().findViewById(R.id.side_menu_movies).performClick();
        next(ActivityMoviesAllPackagesTv.class);
        drawer.getView().findViewById(R.id.side_menu_cabinet).performClick();
        next(ActivityCabinetTv.class);
        drawer.getView().findViewById(R.id.side_menu_tv).performClick();
        Intent home = next(ActivityMainTv.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
