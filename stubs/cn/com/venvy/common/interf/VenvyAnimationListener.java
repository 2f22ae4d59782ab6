/*
 * Stand-in for the cn.com.venvy SDK's VenvyAnimationListener: an Animation.AnimationListener
 * whose start and repeat callbacks do nothing, so a caller writes only onAnimationEnd.
 */
package cn.com.venvy.common.interf;

import android.view.animation.Animation;

public abstract class VenvyAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
