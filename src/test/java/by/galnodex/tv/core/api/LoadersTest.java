/*
 * Checks the error each loader reports to its listener when a call fails against the stub server
 * that StubServerTest starts. The failing cases are a missing or bad key, an unknown channel, a
 * vendor URL with a /missing/ path, or a stopped server. Each test passes an anonymous listener
 * that stores the body or the exception in a Result, and Result.error runs the main looper until
 * one arrives and returns the exception's message.
 */
package by.galnodex.tv.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import by.galnodex.tv.core.StubServerTest;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPacketsLoadListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.iface.IOnPurchase;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.model.GetPackets;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetUser;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.PurchaseResponse;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest extends StubServerTest {

    /** What a listener was given: a body or an error; tests here expect the error. */
    static class Result<T> {
        /**
         * Null means nothing has arrived yet; the AtomicReference makes a value set from another
         * thread visible to the polling in error().
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        void set(Object o) {
            value.set(o);
        }

        /**
         * Waits through StubServerTest.await, which fails after 10 seconds; if a body arrived
         * instead of an exception, the cast throws ClassCastException and the test fails.
         */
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

    private void pointAt(String vendorURL) {
        Credentials.getInstance(RuntimeEnvironment.getApplication()).setVendorURL(vendorURL);
    }

    @Test
    public void userLoaderTellsItsErrorsApart() {
        // A vendor URL on the server's port but with a /missing/ path is expected to give
        // UnknownError, while a stopped server gives ServerError, so the loader must report the
        // two failures apart.
        pointAt("http://127.0.0.1:8765/missing/");
        assertEquals("UnknownError", user(KEY).error());

        server.stop();
        assertEquals("ServerError", user(KEY).error());
    }

    @Test
    public void packetsFailWithoutAKeyOrAServer() {
        Result<GetPackets> result = new Result<>();
        IOnPacketsLoadListener listener = new IOnPacketsLoadListener() {
            public void onPacketLoadSuccess(GetPackets body) { result.set(body); }
            public void onPacketLoadError(Exception e) { result.set(e); }
        };
        new UserLoader().getPackets(null, listener);
        assertEquals("Packets error", result.error());

        // Clearing the stored exception makes the next error() wait for the second call's answer
        // instead of returning the first one at once.
        result.set(null);
        server.stop();
        new UserLoader().getPackets(KEY, listener);
        // With nothing listening on the port, only part of the message is checked: it must name
        // ConnectException.
        assertTrue(result.error().contains("ConnectException"));
    }

    @Test
    public void unknownChannelsAnswerError() {
        Result<String> favorite = new Result<>();
        // Channel 999 serves as an id that the stub server's data is expected not to know, for
        // both the favourite call and the programme call.
        new TvLoader().putFavoriteChannel(KEY, "999", new IOnFavoriteChannelListener() {
            public void onFavoriteSuccess() { favorite.set("ok"); }
            public void onFavoriteLoadError(Exception e) { favorite.set(e); }
        });
        assertEquals("error", favorite.error());

        Result<GetProgramsByDate> programmes = new Result<>();
        new TvLoader().getProgram(KEY, 999L, DateTime.now(), new IOnProgramLoadListener() {
            public void onProgramLoadSuccess(GetProgramsByDate body) { programmes.set(body); }
            public void onProgramLoadFailed(Exception e) { programmes.set(e); }
        });
        assertEquals("error", programmes.error());
    }

    @Test
    public void answersOutsideTwoHundredAreErrors() {
        Result<GetVideos> movies = new Result<>();
        // The key "bad" is a wrong account, and the server's answer outside 2xx is expected to
        // reach the listener as "Error".
        new MovieLoader().getUserVideos("bad", new IOnVODMovies() {
            public void onVODMoviesLoadSuccess(GetVideos body) { movies.set(body); }
            public void onVODMoviesLoadError(Exception e) { movies.set(e); }
        });
        assertEquals("Error", movies.error());

        Result<PurchaseResponse> purchase = new Result<>();
        new Payment().autopurchaseTvPackage("bad", 2, 1, new IOnPurchase() {
            public void purchaseResult(PurchaseResponse response) { purchase.set(response); }
            public void purchaseError(Exception e) { purchase.set(e); }
        });
        assertEquals("Error", purchase.error());

        Result<GetPlaylist> playlist = new Result<>();
        // Set after the two calls above so that they still use the vendor URL that startServer
        // stored; the next test's startServer stores that URL again.
        pointAt("http://127.0.0.1:8765/missing/");
        new TvLoader().getPlaylist(KEY, null, null, new IOnPlaylistLoadListener() {
            public void onPlaylistLoadSuccess(GetPlaylist body) { playlist.set(body); }
            public void onPlaylistLoadError(Exception e) { playlist.set(e); }
        });
        assertEquals("Error", playlist.error());
    }
}
