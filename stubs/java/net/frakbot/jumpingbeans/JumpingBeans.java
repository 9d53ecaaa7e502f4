/*
 * Stand-in for JumpingBeans (no registry serves it): appends three dots to a TextView and lets them
 * appear one after another until stopJumping, which leaves the text with its dots.
 */
package net.frakbot.jumpingbeans;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public final class JumpingBeans {
    private static final String DOTS = "...";
    private static final long STEP_MS = 300;

    private final TextView textView;
    private final CharSequence text;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int shown;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            shown = (shown + 1) % (DOTS.length() + 1);
            SpannableString jumping = new SpannableString(text + DOTS);
            jumping.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), text.length() + shown, jumping.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(jumping);
            handler.postDelayed(this, STEP_MS);
        }
    };

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.text = textView.getText().toString();
        step.run();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        handler.removeCallbacks(step);
        textView.setText(text + DOTS);
    }

    public static final class Builder {
        private final TextView textView;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * Ignored in this stub, where build always appends the dots, while in the library it is
         * this call that adds them and they jump rather than appear in turn.
         */
        public Builder appendJumpingDots() {
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView);
        }
    }
}
