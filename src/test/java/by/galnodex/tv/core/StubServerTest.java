package by.galnodex.tv.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import by.galnodex.tv.core.api.Credentials;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.OperatorServer;

/**
 * Runs the operator's server stand-in on the port that R.string.vendorURL names, with the vendor
 * URL stored as the app stores it.
 */
public abstract class StubServerTest {
    /** The data file's account, as the login screens build its key. */
    public static final String KEY = Base64.encodeToString("demo:demo2026".getBytes(), Base64.DEFAULT).trim();

    protected OperatorServer server;

    @Before
    public void startServer() throws Exception {
        server = OperatorServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Credentials.getInstance(context).setVendorURL(context.getString(R.string.vendorURL));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what the main looper has due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, in real time for the network, until done. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
