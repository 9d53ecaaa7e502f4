/*
 * Drives one run of the app. It first applies the screen and feature settings and builds the first
 * activity from an intent. It then loops: each activity the app starts is built, signed in and
 * given its pending clicks, while the main looper runs, until no started intent is pending and the
 * time is up. Finally it prints the last activity's texts and toasts and draws its window to a
 * PNG.
 */
package by.bn.tvmax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric as its host does: the launcher activity (or -Dapp.activity with
 * -Dapp.extras=key=value,... string extras), then each activity it starts, keeping the main looper
 * running for -Dapp.seconds (default 5). -Dapp.login=LOGIN:PASSWORD signs in on a login screen,
 * -Dapp.click=ID,... clicks each of those views once, on the first screen that has it,
 * -Dapp.qualifiers sets the screen (e.g. w960dp-h540dp-land) and -Dapp.features=NAME,... the
 * device's features. Prints the visible texts and toasts and saves target/screenshots/app-run.png.
 * Not matched by surefire's default includes: mvn -Prun-app test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Qualifiers are only applied when the property is set and non-empty; otherwise the
        // class-level Config stays in force.
        if (!System.getProperty("app.qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers"));
        }
        // Splitting an empty property gives one empty string, which the check below skips.
        for (String feature : System.getProperty("app.features", "").split(",")) {
            if (!feature.isEmpty()) {
                shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
            }
        }
        String activityName = System.getProperty("app.activity", "");
        Intent intent = activityName.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityName);
        // A pair with no '=' or a leading '=' is skipped; only the first '=' splits, so a=b=c
        // gives key a and value b=c.
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // Copied into an ArrayList because names are removed as they are clicked; Arrays.asList
        // alone would not allow that.
        List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("app.click", "").split(",")));
        Activity activity = null;
        // The default of 5 seconds gives a deadline 5000 ms from now.
        long until = System.currentTimeMillis() + Long.getLong("app.seconds", 5) * 1000;
        // A pending intent keeps the loop going even after the deadline, so every activity the app
        // starts is still built.
        while (intent != null || System.currentTimeMillis() < until) {
            if (intent != null) {
                System.out.println("[app] starting " + intent.getComponent().getClassName());
                // setup takes the activity through create, start and resume, as the system does
                // before it is shown.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                logIn(activity);
                // Loops over a copy because matched names are removed from clicks, so each name is
                // clicked at most once, on the first screen that has its view.
                for (String name : new ArrayList<>(clicks)) {
                    View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                    // An empty name, such as the one from an unset property, is never clicked.
                    if (!name.isEmpty() && view != null) {
                        System.out.println("[app] click " + name);
                        clicks.remove(name);
                        view.performClick();
                    }
                }
            }
            // Advances the main looper by 20 ms of its clock and sleeps 20 ms of real time, so
            // posted work runs and the wall-clock deadline moves on together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component cannot be built as an activity, so it is printed and
            // dropped.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("[app] intent " + intent.getAction() + " " + intent.getData());
                intent = null;
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[app] last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Dumps the last activity built, not the first.
        dump(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/app-run.png");
        // Creates target/screenshots if it is missing so the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] screenshot " + png.getAbsolutePath());
    }

    /** With -Dapp.login=LOGIN:PASSWORD, types them into a login screen (phone or TV) and signs in. */
    private static void logIn(Activity activity) {
        // The limit of 2 keeps any further ':' in the password, so u:pa:ss gives u and pa:ss.
        String[] login = System.getProperty("app.login", "").split(":", 2);
        // A login_tv view marks the TV layout, whose field and button ids carry the _tv suffix.
        String suffix = activity.findViewById(R.id.login_tv) != null ? "_tv" : "";
        View loginField = activity.findViewById(activity.getResources().getIdentifier("login" + suffix, "id", activity.getPackageName()));
        // Signs in only when both login and password were given and this screen has a text login
        // field; other screens are left alone.
        if (login.length == 2 && loginField instanceof TextView) {
            ((TextView) loginField).setText(login[0]);
            ((TextView) activity.findViewById(activity.getResources().getIdentifier("password" + suffix, "id", activity.getPackageName()))).setText(login[1]);
            activity.findViewById(activity.getResources().getIdentifier("button_login" + suffix, "id", activity.getPackageName())).performClick();
        }
    }

    private static void dump(View view) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[app] " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
