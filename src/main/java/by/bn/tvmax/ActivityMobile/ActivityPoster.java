/*
 * Shows one movie poster in a dialog-style window, loaded with Picasso from a fixed base address
 * plus the path passed in the intent, and closes when the poster is tapped. The path is kept
 * across recreation through onSaveInstanceState, so a rotated screen reloads the same poster.
 */
package by.bn.tvmax.ActivityMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import by.bn.tvmax.R;

import com.squareup.picasso.Picasso;

public class ActivityPoster extends Activity {
    public final static String ARG_MOVIE_POSTER_URL = ActivityPoster.class.getName() + ".ARG_MOVIE_POSTER_URL";
    /**
     * The poster is resized to the screen size divided by this; on a 1080 by 1920 display it
     * becomes 720 by 1280 and is center-cropped.
     */
    private static double IMAGE_SCALE_FACTOR = 1.5;
    private String posterURL;
    private ImageView posterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);

        if (savedInstanceState != null) {
            posterURL = savedInstanceState.getString(ARG_MOVIE_POSTER_URL);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            posterURL = extras.getString(ARG_MOVIE_POSTER_URL);
        }

        posterView = (ImageView) findViewById(R.id.poster_image);
        posterView.setClickable(true);

        // With no path, finish() is requested, since there is nothing to load.
        if (posterURL == null) {
            finish();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double resizedWidth = displayMetrics.widthPixels / IMAGE_SCALE_FACTOR;
        double resizedHeight = displayMetrics.heightPixels / IMAGE_SCALE_FACTOR;

        // The same fallback drawable is shown while the image loads and when loading fails.
        Picasso.with(this)
                .load("https://static.cdn.example/ca/" + posterURL)
                .resize((int)resizedWidth, (int)resizedHeight)
                .centerCrop()
                .placeholder(R.drawable.nullposter)
                .error(R.drawable.nullposter)
                .into(posterView);

        posterView.setOnClickListener(v -> finish());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_MOVIE_POSTER_URL, posterURL);
    }
}
