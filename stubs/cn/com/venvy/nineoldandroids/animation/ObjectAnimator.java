/*
 * Stand-in for the cn.com.venvy SDK's copy of nineoldandroids (ObjectAnimator): animates a
 * property of an object through com.nineoldandroids.animation.ObjectAnimator.
 */
package cn.com.venvy.nineoldandroids.animation;

public final class ObjectAnimator extends Animator {

    private ObjectAnimator(com.nineoldandroids.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * This returns nothing, while setDuration in nineoldandroids returns the animator so that
     * calls can be chained.
     */
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void addListener(final AnimatorListenerAdapter listener) {
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                listener.onAnimationStart(ObjectAnimator.this);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                listener.onAnimationEnd(ObjectAnimator.this);
            }
        });
    }
}
