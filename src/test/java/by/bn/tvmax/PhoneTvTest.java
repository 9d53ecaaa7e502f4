package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityChannel;
import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.FragmentsMobile.FragmentEPGMobile;
import by.bn.tvmax.FragmentsMobile.FragmentTvMobile;
import by.bn.tvmax.TvUtils.ActualChannels;
import by.galnodex.tv.core.video.IPlayerController;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

/** Jobs 5 to 9 and 24: the phone's main screen, channel list, favourites, channel screen and guide. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTvTest extends AppTest {
    /**
     * Only the top-level fragments are searched; the test fails with an AssertionError when the
     * main screen has no TV section.
     */
    private static FragmentTvMobile tvSection(ActivityMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentTvMobile) {
                return (FragmentTvMobile) fragment;
            }
        }
        throw new AssertionError("no TV section");
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private static List<String> channels(FragmentTvMobile tv) {
        RecyclerView channels = list(tv, R.id.channelsRecyclerView);
        // Waits for the swipe refresh to end, so the rows reflect a finished load; each returned
        // string is one row's texts joined with "|".
        await(() -> !((android.support.v4.widget.SwipeRefreshLayout) tv.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return texts(channels);
    }

    private static void chooseInMenu(View channelItem, int itemId) {
        // Opens the channel's popup menu, then chooses the item by calling the latest popup's
        // click listener directly.
        channelItem.findViewById(R.id.channel_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Waits until the channel name is filled, so the channel's answer is in before callers look;
     * the address may be null, as for channel 2 below.
     */
    private static ActivityChannel channel(long id, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChannel.class);
        intent.putExtra(ActivityChannel.ARG_CHANNEL_ID, id);
        intent.putExtra(ActivityChannel.ARG_SELECTED_VIDEO_URL, url);
        ActivityChannel channel = start(ActivityChannel.class, intent);
        await(() -> ((TextView) channel.findViewById(R.id.channel_name)).length() > 0);
        return channel;
    }

    private static Fragment player(ActivityChannel channel) {
        return channel.getSupportFragmentManager().findFragmentById(R.id.playerFrame);
    }

    /** Waits until the channel's player fragment has its stream ready. */
    private static IPlayerController playing(ActivityChannel channel) {
        await(() -> player(channel) != null && player(channel).getView() != null
                && player(channel).getView().findViewById(by.galnodex.tv.core.R.id.loading).getVisibility() == View.GONE);
        return (IPlayerController) player(channel);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (10, 10), so touch listeners see it but no click follows.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * Pages are matched by the local date of their ARG_PROGRAM_DATE argument, so the time of day
     * plays no part; only pages with a view count. Example: -1 finds yesterday's page.
     */
    private static FragmentEPGMobile guidePage(ActivityChannel channel, int daysFromToday) {
        DateTime day = DateTime.now().plusDays(daysFromToday);
        for (Fragment fragment : channel.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentEPGMobile && fragment.getView() != null
                    && ((DateTime) fragment.getArguments().getSerializable(FragmentEPGMobile.ARG_PROGRAM_DATE)).toLocalDate().equals(day.toLocalDate())) {
                return (FragmentEPGMobile) fragment;
            }
        }
        throw new AssertionError("no guide page for " + day);
    }

    @Test
    public void mainScreenOpensAChannelWithItsStream() {
        logIn();
        // Once logged in, the splash screen leads on to the main screen with its 3 tabs.
        start(ActivitySplash.class);
        ActivityMain main = follow(ActivityMain.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());

        // The second channel row starts the channel screen with id 2 and its live HLS address.
        item(list(tvSection(main), R.id.channelsRecyclerView), 1).performClick();
        Intent intent = next(ActivityChannel.class);
        assertEquals(2L, intent.getLongExtra(ActivityChannel.ARG_CHANNEL_ID, 0));
        assertEquals("http://127.0.0.1:8765/hls/live/2.m3u8", intent.getStringExtra(ActivityChannel.ARG_SELECTED_VIDEO_URL));
    }

    @Test
    public void categoriesFilterThePlaylist() {
        logIn();
        FragmentTvMobile tv = tvSection(start(ActivityMain.class));
        // All 5 channels are listed first; each row reads as number|name|…
        assertEquals(5, channels(tv).size());
        assertTrue(channels(tv).get(0).startsWith("1|First HD|"));
        RecyclerView categories = list(tv, R.id.categoriesRecyclerView);
        await(() -> categories.getAdapter().getItemCount() == 5);
        // The category list puts All and Favourites ahead of the server's categories, so position
        // 4 is Kids, with 2 channels.
        assertEquals("[All channels, Favourites, News, Sport, Kids]", texts(categories).toString());

        item(categories, 4).performClick();
        List<String> kids = channels(tv);
        assertEquals(2, kids.size());
        assertTrue(kids.get(1).startsWith("2|Cartoon Time|"));

        // Favourites has no channel yet, so the list comes back empty.
        item(categories, 1).performClick();
        assertTrue(channels(tv).isEmpty());

        // With the server stopped, going back to All channels shows the error view.
        server.stop();
        item(categories, 0).performClick();
        View error = tv.getView().findViewById(R.id.error_view);
        await(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesFromTheChannelMenu() {
        logIn();
        FragmentTvMobile tv = tvSection(start(ActivityMain.class));
        RecyclerView channels = list(tv, R.id.channelsRecyclerView);
        // The third row's menu adds Sport Arena HD, and the toast names that channel.
        chooseInMenu(item(channels, 2), R.id.favorite_add);
        await(() -> (text(R.string.channel) + " Sport Arena HD " + text(R.string.added_to_favorite)).equals(toast()));
        // The add reloads all channels; Favourites is picked once that answer is in.
        assertEquals(5, channels(tv).size());

        item(list(tv, R.id.categoriesRecyclerView), 1).performClick();
        List<String> favourites = channels(tv);
        assertEquals(1, favourites.size());
        assertTrue(favourites.get(0).contains("Sport Arena HD"));

        // Favourites now holds only that channel, at row 0, so removing it empties the list.
        chooseInMenu(item(channels, 0), R.id.favorite_remove);
        await(() -> (text(R.string.channel) + " Sport Arena HD " + text(R.string.removed_from_favorites)).equals(toast()));
        await(() -> channels.getAdapter().getItemCount() == 0);

        server.stop();
        // The error view is awaited first, so the direct add below runs with the server gone and
        // must end in the favourite-error toast.
        item(list(tv, R.id.categoriesRecyclerView), 0).performClick();
        await(() -> tv.getView().findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        tv.addFavoriteChannel(1L, 0, "First HD");
        await(() -> text(R.string.fav_error).equals(toast()));
    }

    @Test
    public void channelScreenPlaysTheLiveStreamWithItsControls() {
        logIn();
        ActivityChannel channel = channel(1, "http://127.0.0.1:8765/hls/live/1.m3u8");
        assertEquals("First HD", ((TextView) channel.findViewById(R.id.channel_name)).getText().toString());
        String programme = ((TextView) channel.findViewById(R.id.program_name)).getText().toString();
        String times = ((TextView) channel.findViewById(R.id.program_time)).getText().toString();
        // Programme times must read as HH:mm - HH:mm.
        assertTrue(times, times.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertTrue(((TextView) channel.findViewById(R.id.video_start_time)).length() > 0);

        IPlayerController player = playing(channel);
        assertTrue(player.isPlaying());
        pauseAndResume(channel.findViewById(R.id.play_pause_button), player);

        View controls = channel.findViewById(R.id.playerControls);
        // A tap brings the controls up; they then hide on their own.
        tap(channel.findViewById(R.id.playerFrame));
        assertEquals(View.VISIBLE, controls.getVisibility());
        await(() -> controls.getVisibility() == View.GONE);

        // Fullscreen asks for sensor landscape; the landscape configuration is then delivered by
        // hand, and the content below the player is hidden.
        channel.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, channel.getRequestedOrientation());
        Configuration landscape = new Configuration(channel.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        channel.onConfigurationChanged(landscape);
        assertEquals(View.GONE, channel.findViewById(R.id.content_wrapper).getVisibility());

        // The favourite star on the channel screen adds the channel and names it in the toast.
        channel.findViewById(R.id.channel_favorite).performClick();
        await(() -> (text(R.string.channel) + " First HD " + text(R.string.added_to_favorite)).equals(toast()));
        assertNotEquals("", programme);
    }

    @Test
    public void seekBarShiftsTimeInTheLiveProgrammeAndGoesBackToLive() {
        logIn();
        ActivityChannel channel = channel(1, "http://127.0.0.1:8765/hls/live/1.m3u8");
        IPlayerController player = playing(channel);
        SeekBar bar = (SeekBar) channel.findViewById(R.id.seekbar);
        // The bar counts percent of an hour from the top of the current hour: 36,000 ms is 1% of
        // 3,600,000. Example: 30 minutes in, livePercent = 1,800,000 / 36,000 = 50.
        long start = DateTime.now().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        int livePercent = (int) ((System.currentTimeMillis() - start) / 36_000);
        // A drag needs the live programme's answer. The bar shows the live percentage once it is in,
        // while the controls are up; a tap brings them back, as a user's would.
        View controls = channel.findViewById(R.id.playerControls);
        await(() -> {
            if (controls.getVisibility() != View.VISIBLE) {
                tap(channel.findViewById(R.id.playerFrame));
            }
            return bar.getProgress() >= livePercent;
        });
        // The drag is replayed through the bar's own listener: start, two moves, stop; the
        // expected position comes from the last move.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, livePercent / 4, true);
        drag.onProgressChanged(bar, livePercent / 2, true);
        drag.onStopTrackingTouch(bar);
        // Integer division first: at livePercent 50, expected is 25 * 36,000 = 900,000 ms, and 5
        // seconds of slack covers playback since the seek.
        int expected = livePercent / 2 * 36_000;
        assertTrue(player.getPosition() + " ~ " + expected, Math.abs(player.getPosition() - expected) < 5_000);

        // Going live swaps in a new player fragment whose VIDEO_URL argument is the channel's live
        // address.
        channel.findViewById(R.id.go_to_live).performClick();
        await(() -> player(channel) != player && player(channel) != null);
        assertEquals("http://127.0.0.1:8765/hls/live/1.m3u8", player(channel).getArguments().getString(VIDEO_URL));
        // Before its channel has loaded, the screen has no live stream to go back to.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChannel.class)
                .putExtra(ActivityChannel.ARG_CHANNEL_ID, 1L).putExtra(ActivityChannel.ARG_SELECTED_VIDEO_URL, "http://127.0.0.1:8765/hls/live/1.m3u8");
        ActivityChannel offline = start(ActivityChannel.class, intent);
        Fragment first = player(offline);
        offline.findViewById(R.id.go_to_live).performClick();
        // idle runs any posted work before the same player fragment is checked to still be in
        // place.
        idle();
        assertTrue(player(offline) == first);
    }

    @Test
    public void guideMarksTheLiveProgrammeAndPlaysRecordings() {
        logIn();
        ActivityChannel channel = channel(1, "http://127.0.0.1:8765/hls/live/1.m3u8");
        TabLayout tabs = (TabLayout) channel.findViewById(R.id.epgTabs);
        // Five day tabs with Today at index 2: two days back, today and two ahead.
        assertEquals(5, tabs.getTabCount());
        assertEquals(text(R.string.today), tabs.getTabAt(2).getText().toString());

        RecyclerView today = list(guidePage(channel, 0), R.id.program_recyclerView);
        // Today holds 24 hourly programmes, so the current hour's row has the live badge and the
        // next row, 23 wrapping to 0, has it invisible.
        await(() -> today.getAdapter().getItemCount() == 24);
        int hour = DateTime.now().getHourOfDay();
        assertEquals(View.VISIBLE, item(today, hour).findViewById(R.id.program_live_badge).getVisibility());
        assertEquals(View.INVISIBLE, item(today, (hour + 1) % 24).findViewById(R.id.program_live_badge).getVisibility());

        RecyclerView yesterday = list(guidePage(channel, -1), R.id.program_recyclerView);
        // Yesterday's first programme plays as a recording; stream gives the player's address
        // under channel 1's rec prefix.
        item(yesterday, 0).performClick();
        String first = stream(channel, R.id.playerFrame, "http://127.0.0.1:8765/hls/rec/1/");
        playing(channel);

        // The recording ends after its hour; the next programme follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        String second = stream(channel, R.id.playerFrame, "http://127.0.0.1:8765/hls/rec/1/");
        // The first address ends -<end>.m3u8 and the next has /<start>-, and the two numbers must
        // match. Example: rec/1/1000-4600.m3u8 then rec/1/4600-8200.m3u8 compares 4600 with 4600.
        assertEquals(Long.parseLong(first.replaceAll(".*-(\\d+)\\.m3u8", "$1")), Long.parseLong(second.replaceAll(".*/(\\d+)-.*", "$1")));
    }

    @Test
    public void onlyRecordedProgrammesPlay() {
        logIn();
        // Channel 2 opened without a stream address shows no player container.
        ActivityChannel channel = channel(2, null);
        assertEquals(View.GONE, channel.findViewById(R.id.playerContainer).getVisibility());
        // Clicks on the programmes of two days back and of tomorrow must leave no player fragment.
        item(list(guidePage(channel, -2), R.id.program_recyclerView), 0).performClick();
        item(list(guidePage(channel, 1), R.id.program_recyclerView), 0).performClick();
        idle();
        assertNull(player(channel));

        // Yesterday's programme shows the container and plays from channel 2's recordings.
        item(list(guidePage(channel, -1), R.id.program_recyclerView), 0).performClick();
        assertEquals(View.VISIBLE, channel.findViewById(R.id.playerContainer).getVisibility());
        stream(channel, R.id.playerFrame, "http://127.0.0.1:8765/hls/rec/2/");
    }

    @Test
    public void actualChannelsKeepsThePlaylistAndADayOfProgrammes() {
        logIn();
        // The refresh delay is a static field, shortened to 10 and restored in finally so the
        // tests that follow keep its value.
        Long delay = ActualChannels.ONE_MINUTE_REFRESH_DELAY;
        ActualChannels.ONE_MINUTE_REFRESH_DELAY = 10L;
        try {
            ActualChannels actual = new ActualChannels();
            actual.startKeepActualChannelsTimer();
            await(() -> actual.getChannelsByCategoryID(3) != null);
            // Category 3 comes back as Kids Club with channel number 4.
            assertEquals("Kids Club", actual.getChannelsByCategoryID(3).name);
            assertEquals(4, actual.getChannelsByCategoryID(3).channelNum);

            // With yesterday's date the list fills with that day's programmes but has no live one;
            // null asks for today, where a live programme is found.
            actual.startKeepActualProgramsTimer(1, DateTime.now().minusDays(1));
            await(() -> !actual.getActualProgramList().isEmpty());
            assertNull(actual.getLiveProgram());
            // Programme starts are in seconds, hence the * 1000 before building the DateTime.
            assertEquals(DateTime.now().minusDays(1).toLocalDate(), new DateTime(actual.getActualProgramList().get(0).start * 1000).toLocalDate());

            actual.startKeepActualProgramsTimer(1, null);
            await(() -> actual.getLiveProgram() != null);
            assertTrue(actual.getLiveProgram().isLive());
        } finally {
            ActualChannels.ONE_MINUTE_REFRESH_DELAY = delay;
        }
    }
}
