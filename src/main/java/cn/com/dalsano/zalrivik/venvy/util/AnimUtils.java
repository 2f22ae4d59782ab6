package cn.com.dalsano.zalrivik.venvy.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtils {
    /**
     * A full turn about the view's centre at an even speed, e.g. for a loading spinner.
     */
    public static RotateAnimation initRotateAnimation(boolean clockwise, int durationMillis, boolean fillAfter, int repeatCount) {
        RotateAnimation animation = new RotateAnimation(0, clockwise ? 360 : -360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(durationMillis);
        animation.setFillAfter(fillAfter);
        animation.setRepeatCount(repeatCount);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
