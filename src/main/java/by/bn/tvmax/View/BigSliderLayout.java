package by.bn.tvmax.View;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.daimajia.slider.library.SliderLayout;

/**
 * The TV banner: a focusable slider that tells its listener when it gains or loses the focus and
 * when it is clicked (OK on the remote).
 */
public class BigSliderLayout extends SliderLayout {

    public interface SliderListener {
        void sliderViewHasFocus(boolean hasFocus);

        void sliderClicked();
    }

    private SliderListener sliderListener;

    public BigSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(view -> {
            if (sliderListener != null) {
                sliderListener.sliderClicked();
            }
        });
    }

    public void setSliderListener(SliderListener listener) {
        sliderListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (sliderListener != null) {
            sliderListener.sliderViewHasFocus(gainFocus);
        }
    }
}
