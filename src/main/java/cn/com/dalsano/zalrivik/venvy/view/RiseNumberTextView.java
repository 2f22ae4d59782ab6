/*
 * Runs a ValueAnimator from 0 to the stored number and writes each frame's value as text.
 * withNumber and setDuration must come before start to take effect.
 */
package cn.com.dalsano.zalrivik.venvy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a number counting up from 0 to its value, with two decimals.
 */
public class RiseNumberTextView extends TextView {
    private float mNumber;
    private int mDuration = 1000;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public void withNumber(float number) {
        mNumber = number;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        // A negative number counts down, and 0 only shows 0.00.
        ValueAnimator animator = ValueAnimator.ofFloat(0, mNumber);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Locale.US keeps a dot as the decimal mark, so 12.5 ends as 12.50.
                setText(String.format(Locale.US, "%.2f", (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
