/*
 * Shows a number as a rounded percent. setPercent shows the final value at once, and start
 * animates the text from 0% up to that value over the set duration. Both are read when the
 * animator is built, so set them before calling start.
 */
package cn.com.zalrivik.venvy.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

/**
 * A percent that counts up from 0 to its value over the duration once started.
 */
public class PercentTextView extends TextView {
    private float mPercent;
    private int mDuration;

    public PercentTextView(Context context) {
        super(context);
    }

    public void setPercent(float percent) {
        mPercent = percent;
        setText(format(percent));
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        // With the default duration of 0, the text jumps straight to the final value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, mPercent);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(format((Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    private static String format(float percent) {
        // Math.round on a float gives an int, so 33.5 shows as "34%".
        return Math.round(percent) + "%";
    }
}
