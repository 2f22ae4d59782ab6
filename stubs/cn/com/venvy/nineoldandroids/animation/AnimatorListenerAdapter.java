/*
 * Stand-in for the cn.com.venvy SDK's copy of nineoldandroids (AnimatorListenerAdapter): told
 * when an animator starts and ends; each callback does nothing unless overridden.
 */
package cn.com.venvy.nineoldandroids.animation;

public abstract class AnimatorListenerAdapter {

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
    }
}
