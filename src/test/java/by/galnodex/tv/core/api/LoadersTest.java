package by.galnodex.tv.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.galnodex.tv.core.StubServerTest;
import by.galnodex.tv.core.api.iface.IOnCategoryLoadListener;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPacketsLoadListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.iface.IOnPurchase;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetPackets;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;
import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;
import by.galnodex.tv.core.api.model.GetUser;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.PurchaseResponse;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest extends StubServerTest {

    /** What a listener was given: a body or an error. */
    static class Result<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        void set(Object o) {
            value.set(o);
        }

        @SuppressWarnings("unchecked")
        T get() {
            await(() -> value.get() != null);
            assertTrue("expected a body, got " + value.get(), !(value.get() instanceof Exception));
            return (T) value.get();
        }

        String error() {
            await(() -> value.get() != null);
            return ((Exception) value.get()).getMessage();
        }
    }

    private static Result<GetUser> user(String key) {
        Result<GetUser> result = new Result<>();
        new UserLoader().getUser(key, new IOnUserLoadListener() {
            public void onUserLoadSuccess(GetUser body) { result.set(body); }
            public void onUserLoadError(Exception e) { result.set(e); }
        });
        return result;
    }

    private static Result<GetPlaylist> playlist(String category, Integer bookmarks) {
        Result<GetPlaylist> result = new Result<>();
        new TvLoader().getPlaylist(KEY, category, bookmarks, new IOnPlaylistLoadListener() {
            public void onPlaylistLoadSuccess(GetPlaylist body) { result.set(body); }
            public void onPlaylistLoadError(Exception e) { result.set(e); }
        });
        return result;
    }

    private static Result<String> favorite(boolean add, String id) {
        Result<String> result = new Result<>();
        IOnFavoriteChannelListener listener = new IOnFavoriteChannelListener() {
            public void onFavoriteSuccess() { result.set("ok"); }
            public void onFavoriteLoadError(Exception e) { result.set(e); }
        };
        if (add) {
            new TvLoader().putFavoriteChannel(KEY, id, listener);
        } else {
            new TvLoader().deleteFavoriteChannel(KEY, id, listener);
        }
        return result;
    }

    private static IOnVODMovies movies(Result<GetVideos> result) {
        return new IOnVODMovies() {
            public void onVODMoviesLoadSuccess(GetVideos body) { result.set(body); }
            public void onVODMoviesLoadError(Exception e) { result.set(e); }
        };
    }

    private static IOnPurchase purchase(Result<PurchaseResponse> result) {
        return new IOnPurchase() {
            public void purchaseResult(PurchaseResponse response) { result.set(response); }
            public void purchaseError(Exception e) { result.set(e); }
        };
    }

    private static List<String> names(GetPlaylist playlist) {
        List<String> names = new ArrayList<>();
        for (GetPlaylistChannels channel : playlist.channels) {
            names.add(channel.name);
        }
        return names;
    }

    private void pointAt(String vendorURL) {
        Credentials.getInstance(RuntimeEnvironment.getApplication()).setVendorURL(vendorURL);
    }

    @Test
    public void userLoaderTellsItsErrorsApart() {
        GetUser user = user(KEY).get();
        assertEquals("demo", user.username);
        assertEquals(12.5, user.balance, 0.001);

        assertEquals("InvalidCredentials", user("ZGVtbzp3cm9uZw==").error());

        pointAt("http://127.0.0.1:8765/missing/");
        assertEquals("UnknownError", user(KEY).error());

        server.stop();
        assertEquals("ServerError", user(KEY).error());
    }

    @Test
    public void packetsLoadAndFail() {
        Result<GetPackets> result = new Result<>();
        IOnPacketsLoadListener listener = new IOnPacketsLoadListener() {
            public void onPacketLoadSuccess(GetPackets body) { result.set(body); }
            public void onPacketLoadError(Exception e) { result.set(e); }
        };
        new UserLoader().getPackets(KEY, listener);
        GetPackets packets = result.get();
        assertEquals(3, packets.packages.size());
        assertEquals(4, packets.packages.get(0).channelsCount);

        result.set(null);
        new UserLoader().getPackets(null, listener);
        assertEquals("Packets error", result.error());

        result.set(null);
        server.stop();
        new UserLoader().getPackets(KEY, listener);
        assertTrue(result.error().contains("ConnectException"));
    }

    @Test
    public void categoriesAndPlaylistFilters() {
        Result<GetTvCategoriesResponse> categories = new Result<>();
        new TvLoader().getTvCategories(KEY, false, new IOnCategoryLoadListener() {
            public void onCategotyLoadSuccess(GetTvCategoriesResponse body) { categories.set(body); }
            public void onCategotyLoadError(Exception e) { categories.set(e); }
        });
        assertEquals("Sport", categories.get().categories.get(1).name);

        GetPlaylist all = playlist(null, null).get();
        assertEquals(5, all.channels.size());
        assertEquals("[Kids Club, Cartoon Time]", names(playlist("3", null).get()).toString());
        assertTrue(playlist(null, 1).get().channels.isEmpty());

        assertEquals("ok", favorite(true, "2").get());
        GetPlaylist favorites = playlist(null, 1).get();
        assertEquals("[City News]", names(favorites).toString());
        assertTrue(favorites.channels.get(0).isInBookmarks());
        assertEquals("ok", favorite(false, "2").get());
        assertTrue(playlist(null, 1).get().channels.isEmpty());

        assertEquals("error", favorite(true, "999").error());
        pointAt("http://127.0.0.1:8765/missing/");
        assertEquals("Error", playlist(null, null).error());
        server.stop();
        assertEquals("ServerError", playlist(null, null).error());
    }

    @Test
    public void programmesOfADayMarkTheLiveOne() {
        GetPlaylistChannels first = playlist(null, null).get().channels.get(0);
        Result<GetProgramsByDate> result = new Result<>();
        IOnProgramLoadListener listener = new IOnProgramLoadListener() {
            public void onProgramLoadSuccess(GetProgramsByDate body) { result.set(body); }
            public void onProgramLoadFailed(Exception e) { result.set(e); }
        };
        new TvLoader().getProgram(KEY, first.id, DateTime.now(), listener);
        int live = 0;
        for (GetProgramsByDateProgram program : result.get().program) {
            if (program.isLive()) {
                live++;
                assertEquals(first.live.id, (int) program.id);
                assertTrue(program.isRecorded());
            }
        }
        assertEquals(1, live);

        result.set(null);
        new TvLoader().getProgram(KEY, 999L, DateTime.now(), listener);
        assertEquals("error", result.error());
    }

    @Test
    public void movieQueries() {
        Result<GetVODpackets> packets = new Result<>();
        new MovieLoader().getVodPackets(KEY, 1, null, new IOnVODPacketsLoadListener() {
            public void onVODPacketsLoadSuccess(GetVODpackets body) { packets.set(body); }
            public void onVODPacketsLoadError(Exception e) { packets.set(e); }
        });
        assertEquals("Cinema", packets.get().packages.get(0).name);

        Result<GetVideos> page = new Result<>();
        new MovieLoader().getVodMoviesByPackets(KEY, 1, 3, 20, movies(page));
        assertEquals(16, page.get().videos.size());
        assertEquals(41, page.get().videos.get(0).id);

        Result<GetVideos> pastEnd = new Result<>();
        new MovieLoader().getVodMoviesByPackets(KEY, 1, 4, 20, movies(pastEnd));
        assertTrue(pastEnd.get().videos.isEmpty());

        Result<GetVideos> search = new Result<>();
        new MovieLoader().searchVodMovieByText(KEY, "premiere: open", 1, 20, movies(search));
        assertEquals("Premiere: Open Sea", search.get().videos.get(0).name);

        Result<GetVideos> one = new Result<>();
        new MovieLoader().getVodMovieByID(KEY, 54, movies(one));
        assertEquals("Premiere: Glass Tower", one.get().videos.get(0).name);
        assertEquals(1, one.get().videos.get(0).packages.get(0).id);
        assertEquals("[Drama, Thriller]", one.get().videos.get(0).genres.toString());

        Result<GetVideos> posters = new Result<>();
        new MovieLoader().getVideosWithBigPoster(KEY, movies(posters));
        assertEquals(3, posters.get().videos.size());

        Result<GetVideos> mine = new Result<>();
        new MovieLoader().getUserVideos(KEY, movies(mine));
        assertEquals(1, mine.get().videos.size());
        assertTrue(mine.get().videos.get(0).isActive());

        Result<GetVideos> refused = new Result<>();
        new MovieLoader().getUserVideos("bad", movies(refused));
        assertEquals("Error", refused.error());

        server.stop();
        Result<GetVideos> failed = new Result<>();
        new MovieLoader().getVodMoviesByPackets(KEY, 1, 1, 20, movies(failed));
        assertEquals("ServerError", failed.error());
    }

    @Test
    public void purchasesAnswerUnpaidUnlessBillingPays() {
        Result<PurchaseResponse> film = new Result<>();
        new Payment().purchaseMovie(KEY, 55, purchase(film));
        assertEquals("ERROR", film.get().status);

        server.billing = (path, body) -> "OK";
        Result<PurchaseResponse> paid = new Result<>();
        new Payment().purchaseVodPackage(KEY, 2, purchase(paid));
        assertEquals("OK", paid.get().status);

        Result<PurchaseResponse> refused = new Result<>();
        new Payment().autopurchaseTvPackage("bad", 2, 1, purchase(refused));
        assertEquals("Error", refused.error());
        server.stop();
        Result<PurchaseResponse> failed = new Result<>();
        new Payment().purchaseTvPackage(KEY, 2, purchase(failed));
        assertEquals("ServerError", failed.error());
    }
}
