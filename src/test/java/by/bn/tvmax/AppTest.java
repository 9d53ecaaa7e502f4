package by.bn.tvmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityMoviePlayer;
import by.galnodex.tv.core.StubServerTest;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.video.FragmentVideoSimple;
import by.galnodex.tv.core.video.IPlayerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's screens as the host does: an activity is built from the intent the previous one
 * started, against the server stand-in.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest extends StubServerTest {
    /** The key under which the core player fragments keep their stream's URL. */
    protected static final String VIDEO_URL = FragmentVideoSimple.class.getName() + ".ARG_VIDEO_URL";

    /** Waits for the player fragment in this frame to take a stream of this prefix; its URL. */
    protected static String stream(FragmentActivity activity, int frame, String prefix) {
        Fragment[] player = new Fragment[1];
        await(() -> (player[0] = activity.getSupportFragmentManager().findFragmentById(frame)) != null
                && player[0].getArguments().getString(VIDEO_URL).startsWith(prefix));
        return player[0].getArguments().getString(VIDEO_URL);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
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

    /** The item view at this position of a laid-out list. */
    protected static View item(RecyclerView list, int position) {
        await(() -> list.getAdapter().getItemCount() > position);
        await(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a list's laid-out items, each item's TextViews joined with '|'. */
    protected static List<String> texts(RecyclerView list) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(texts(list.getChildAt(i)));
        }
        return texts;
    }

    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** Moves the focus as a D-pad key does, from the focused view to the next in that direction. */
    protected static void dpad(Activity activity, int direction) {
        activity.getWindow().getDecorView().findFocus().focusSearch(direction).requestFocus(direction);
        idle();
    }

    /** Clicks a button of the dialog shown last. */
    protected static void answerDialog(int button) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowDialog.reset();
        idle();
    }

    protected static void logIn() {
        Credentials.getInstance(RuntimeEnvironment.getApplication()).setAccessKey(KEY);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pauses and resumes by the play/pause button, which shows play while paused and pause while playing. */
    protected static void pauseAndResume(View button, IPlayerController player) {
        button.performClick();
        assertTrue(!player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, image(button));
        button.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_white_48dp, image(button));
    }

    /**
     * Plays this stream on a movie player screen and stops it, which stays stopped until the screen
     * resumes and plays again; then opens a stream that never loads, whose length stays unknown,
     * and forwards it.
     */
    protected static void stopResumeAndForward(Class<? extends ActivityMoviePlayer> screen, String stream) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL, stream);
        ActivityController<? extends ActivityMoviePlayer> playing = Robolectric.buildActivity(screen, intent).setup();
        IPlayerController player = (IPlayerController) playing.get().getSupportFragmentManager().findFragmentById(R.id.player_frame);
        await(player::isPlaying);
        player.stop();
        assertTrue(!player.isPlaying());
        playing.pause().resume();
        await(player::isPlaying);

        intent.putExtra(ActivityMoviePlayer.ARG_SELECTED_VIDEO_URL, "http://127.0.0.1:8765/hls/movie/999.m3u8");
        ActivityMoviePlayer broken = start(screen, intent);
        await(() -> broken.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals(60_000, ((IPlayerController) broken.getSupportFragmentManager().findFragmentById(R.id.player_frame)).forward(60_000));
    }

    /** The resource id of the image an ImageView shows. */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
