package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import by.galnodex.tv.core.StubServerTest;
import by.galnodex.tv.core.api.Credentials;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens as the host does: an activity is built from the intent the previous one
 * started, against the server stand-in.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest extends StubServerTest {

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        await(() -> true);
        return started;
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Waits for the app to start an activity and checks its class. */
    protected static Intent next(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the app to start an activity of this class, then builds it. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        return start(expected, next(expected));
    }

    protected static void logIn() {
        Credentials.getInstance(RuntimeEnvironment.getApplication()).setAccessKey(KEY);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
