/*
 * Builds a slider page for a large poster that shows the image, description, an optional price and
 * a rating. Callers set price and rating through the chained setters before the slider calls
 * getView, which inflates the layout and fills it.
 */
package by.bn.tvmax.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.bn.tvmax.R;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.Locale;

public class BigPosterSliderView extends BaseSliderView {
    public double mPrice;
    public float mRating;

    public BigPosterSliderView(Context context) {
        super(context);
    }

    /**
     * Returns this so that calls can be chained. A price of 0 hides the price block.
     */
    public BigPosterSliderView price(double price) {
        this.mPrice = price;
        return this;
    }

    public BigPosterSliderView rating(float rating){
        this.mRating = rating;
        return this;
    }

    private String getPrice()
    {
        // Two decimals in the device locale; for example, 4.5 becomes "4.50", or "4,50" in a
        // locale that uses a decimal comma.
        return String.format(Locale.getDefault(),"%.2f",mPrice);
    }

    private String getRating()
    {
        // One decimal, so a rating of 8 shows as "8.0".
        return String.format(Locale.getDefault(),"%.1f",mRating);
    }

    @Override
    public View getView() {
        // Inflated without a parent; the slider attaches the view itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.big_poster_slideview, null);
        ImageView target = (ImageView) v.findViewById(R.id.poster_image_view);
        TextView description = (TextView) v.findViewById(R.id.poster_description);
        description.setText(getDescription());
        TextView moviePrice = (TextView) v.findViewById(R.id.poster_price);
        View posterPriceView = v.findViewById(R.id.poster_price_view);
        // INVISIBLE keeps the space of the price block, so the layout does not shift between
        // priced and free posters.
        if (mPrice != 0) {
            moviePrice.setText(getPrice() + " " + v.getContext().getResources().getString(R.string.currency));
            posterPriceView.setVisibility(View.VISIBLE);
        } else {
            posterPriceView.setVisibility(View.INVISIBLE);
        }
            TextView movieRating = (TextView) v.findViewById(R.id.poster_rating);
        movieRating.setText(getRating());
        // Passes the root and the image view to the base class to finish binding and show the
        // poster.
        bindEventAndShow(v, target);
        return v;
    }
}
