/*
 * Shows a movie's name, places a player fragment in player_frame and reacts to the player's
 * callbacks: playing hides the error text, an error shows it, and the end of the video closes the
 * screen. Subclasses change the player by overriding newPlayer, as the TV screen does.
 */
package by.bn.tvmax.ActivityMobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.galnodex.tv.core.video.FragmentVideoSimple;
import by.galnodex.tv.core.video.IPlayerListener;

/**
 * Plays a movie's stream full screen under its name; the player fragment shows its own loading.
 */
public class ActivityMoviePlayer extends AppCompatActivity implements IPlayerListener {
    public static final String ARG_MOVIE_ID = ActivityMoviePlayer.class.getName() + ".ARG_MOVIE_ID";
    public static final String ARG_SELECTED_VIDEO_URL = ActivityMoviePlayer.class.getName() + ".ARG_SELECTED_VIDEO_URL";
    public static final String ARG_MOVIE_NAME = ActivityMoviePlayer.class.getName() + ".ARG_MOVIE_NAME";

    /**
     * Set in onCreate, before the fragment exists, so the callbacks below can use it.
     */
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        ((TextView) findViewById(R.id.movie_name)).setText(getIntent().getStringExtra(ARG_MOVIE_NAME));
        errorText = (TextView) findViewById(R.id.error_text);
        // On recreation the fragment manager restores the player already in the frame; adding one
        // again would replace it and restart playback.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.player_frame, newPlayer(getIntent().getStringExtra(ARG_SELECTED_VIDEO_URL)))
                    .commit();
        }
    }

    /**
     * The core player fragment that plays the movie here.
     */
    protected Fragment newPlayer(String videoURL) {
        return FragmentVideoSimple.newInstance(videoURL, FragmentVideoSimple.AR_FULL_WIDTH);
    }

    @Override
    public void onVideoPrepare() {
    }

    @Override
    public void onVideoPlay() {
        // Playing again after an error hides the message it showed.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onVideoBuffering() {
    }

    @Override
    public void onVideoEnd() {
        // The screen closes as soon as the video ends, returning to whatever started it.
        finish();
    }

    @Override
    public void onVideoError(Exception ex) {
        // The error is only shown; the screen stays open and the fragment keeps its state.
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoStop() {
    }
}
