package by.bn.tvmax.ActivityTV;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityMoviePlayer;
import by.bn.tvmax.R;
import by.galnodex.tv.core.video.FragmentVideo;

/**
 * The movie player on TV: as on the phone, with the year and age under the name, in the core
 * fragment that sizes its own surface.
 */
public class ActivityMoviePlayerTv extends ActivityMoviePlayer {
    public static final String ARG_MOVIE_DETAIL = ActivityMoviePlayerTv.class.getName() + ".ARG_MOVIE_DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView detail = (TextView) findViewById(R.id.movie_detail);
        detail.setText(getIntent().getStringExtra(ARG_MOVIE_DETAIL));
        detail.setVisibility(View.VISIBLE);
    }

    /**
     * On the TV screen the surface keeps the full height.
     */
    @Override
    protected Fragment newPlayer(String videoURL) {
        return FragmentVideo.newInstance(videoURL, FragmentVideo.AR_FULL_HEIGHT);
    }
}
