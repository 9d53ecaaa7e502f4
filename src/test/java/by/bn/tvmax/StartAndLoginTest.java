/*
 * Robolectric tests that drive the splash screen and the phone and TV login screens through the
 * helpers inherited from AppTest. They check which activity each path starts and what the
 * Credentials and Settings singletons hold afterwards. The splash's route depends on the stored
 * vendor URL, the stored access key, the saved device type, the network state, and the screen
 * qualifier or leanback feature reported by Robolectric. Login tests type into the EditText
 * fields, click the login button, and then wait for a toast or read the Intent of the next
 * activity.
 */
package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityLogin;
import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.ActivityTV.ActivityLoginTv;
import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.model.GetUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 1 to 4: the start, the device type and both login screens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTest {

    /**
     * Looks up the Credentials singleton for the Robolectric application on every call, so each
     * read sees whatever the app under test last wrote.
     */
    private static Credentials credentials() {
        return Credentials.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Both fields are filled before the click, so the click handler reads the pair given here; the
     * validation cases reuse one screen by calling this repeatedly.
     */
    private static void logInWith(ActivityLogin screen, String login, String password) {
        ((EditText) screen.findViewById(R.id.login)).setText(login);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void newPhoneInstallSavesTheVendorAndOpensLogin() {
        // A null vendor URL stands for a first run on a phone; after the splash hands over to
        // login, the stored URL must equal the R.string.vendorURL resource.
        credentials().setVendorURL(null);
        start(ActivitySplash.class);
        follow(ActivityLogin.class);
        assertEquals(text(R.string.vendorURL), credentials().getVendorURL());
    }

    @Test
    public void storedKeyOpensTheMainScreenOfTheSavedDeviceType() {
        // With a key already stored, the splash is expected to skip login and pass a GetUser extra
        // to ActivityMain whose username is "demo".
        logIn();
        start(ActivitySplash.class);
        GetUser user = next(ActivityMain.class).getParcelableExtra(ActivityMain.ARG_USER);
        assertEquals("demo", user.username);

        // Saving DEV_TYPE_TV before a second splash makes the same stored key route to
        // ActivityMainTv instead of the phone main screen.
        Settings.getInstance(RuntimeEnvironment.getApplication()).setDevType(Constants.DEV_TYPE_TV);
        start(ActivitySplash.class);
        next(ActivityMainTv.class);
    }

    @Test
    public void refusedStoredKeyIsClearedForALogin() {
        // Stores an access key the test expects the server to refuse; the splash must then fall
        // back to login, show error_credentials and clear the stored key.
        credentials().setAccessKey("bm6oe2Z7Oo0yfUcjmie=");
        start(ActivitySplash.class);
        next(ActivityLogin.class);
        assertEquals(text(R.string.error_credentials), toast());
        assertNull(credentials().getAccessKey());
    }

    @Test
    public void withoutNetworkTheSplashWaitsForIt() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original NetworkInfo is kept in network so it can be restored later; a null active
        // network is how Robolectric reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivitySplash splash = start(ActivitySplash.class);
        assertTrue(((TextView) splash.findViewById(R.id.loading_text)).getText().toString().startsWith(text(R.string.connecting)));
        assertTrue(texts((View) splash.findViewById(R.id.mainContent)).contains(text(R.string.no_connection)));
        // While offline the splash only shows its connecting text and no_connection message and
        // starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network info alone is not enough; the splash reacts to the
        // CONNECTIVITY_ACTION broadcast and only then moves on to login.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        next(ActivityLogin.class);
        // Later broadcasts start nothing more.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The queue is drained after the second broadcast, so a late duplicate start of login
        // would show up in the next check.
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A splash sent to the background while waiting checks again when it comes back.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A splash created offline and then paused and stopped stands for one sent to the
        // background; the network comes back while it is stopped, and restart, start and resume
        // must trigger a fresh check that opens login.
        ActivityController<ActivitySplash> waiting = Robolectric.buildActivity(ActivitySplash.class).setup().pause().stop();
        shadowOf(cm).setActiveNetworkInfo(network);
        waiting.restart().start().resume();
        next(ActivityLogin.class);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletChoosesItsDeviceType() {
        start(ActivitySplash.class);
        follow(ActivitySelectDevice.class).findViewById(R.id.btn_tablet).performClick();
        next(ActivityLogin.class);
        assertEquals(Constants.DEV_TYPE_TABLET, Settings.getInstance(RuntimeEnvironment.getApplication()).getDeviceType());
    }

    @Test
    public void tvBoxChoosesTvAndLogsInOnTheTvScreen() {
        // Reporting FEATURE_LEANBACK marks the device as a TV box; choosing TV then leads to
        // ActivityLoginTv and saves DEV_TYPE_TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        start(ActivitySplash.class);
        follow(ActivitySelectDevice.class).findViewById(R.id.btn_tv).performClick();
        ActivityLoginTv login = follow(ActivityLoginTv.class);
        assertEquals(Constants.DEV_TYPE_TV, Settings.getInstance(RuntimeEnvironment.getApplication()).getDeviceType());

        ((EditText) login.findViewById(R.id.login_tv)).setText("demo");
        ((EditText) login.findViewById(R.id.password_tv)).setText("wrong");
        login.findViewById(R.id.button_login_tv).performClick();
        // The credential check answers asynchronously, so the error toast is polled rather than
        // asserted at once.
        await(() -> text(R.string.error_credentials).equals(toast()));

        ((EditText) login.findViewById(R.id.login_tv)).setText("demo");
        ((EditText) login.findViewById(R.id.password_tv)).setText("demo2026");
        login.findViewById(R.id.button_login_tv).performClick();
        GetUser user = next(ActivityMainTv.class).getParcelableExtra(ActivityMainTv.ARG_USER);
        assertEquals("demo", user.username);
        // A successful TV login stores the same access key, KEY, that the phone login stores.
        assertEquals(KEY, credentials().getAccessKey());
    }

    @Test
    public void phoneLoginChecksItsFields() {
        ActivityLogin login = start(ActivityLogin.class);
        // A login made only of a space is rejected with please_enter_login, so whitespace does not
        // count as a login; an empty password is rejected next with please_enter_password.
        logInWith(login, " ", "x");
        assertEquals(text(R.string.please_enter_login), toast());
        logInWith(login, "demo", "");
        assertEquals(text(R.string.please_enter_password), toast());

        logInWith(login, "demo", "wrong");
        await(() -> text(R.string.error_credentials).equals(toast()));
        // A refused login empties both fields and leaves no access key stored.
        assertEquals("", ((EditText) login.findViewById(R.id.login)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertNull(credentials().getAccessKey());

        logInWith(login, "demo", "demo2026");
        GetUser user = next(ActivityMain.class).getParcelableExtra(ActivityMain.ARG_USER);
        // The balance of 12.5 arrives inside the GetUser extra handed to ActivityMain.
        assertEquals(12.5, user.balance, 0.001);
        assertEquals(KEY, credentials().getAccessKey());
    }

    @Test
    public void registerLinkOpensTheBrowser() {
        // The register link opens the browser with an ACTION_VIEW intent whose data is
        // Constants.REG_URL.
        start(ActivityLogin.class).findViewById(R.id.register).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Constants.REG_URL, browser.getDataString());
    }
}
