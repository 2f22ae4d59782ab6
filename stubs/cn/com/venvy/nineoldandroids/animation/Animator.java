/*
 * Stand-in for the cn.com.venvy SDK's copy of nineoldandroids (Animator): wraps an animator of the
 * served com.nineoldandroids 2.4.0 library, which does the animating.
 */
package cn.com.venvy.nineoldandroids.animation;

public abstract class Animator {
    final com.nineoldandroids.animation.Animator animator;

    Animator(com.nineoldandroids.animation.Animator animator) {
        this.animator = animator;
    }

    public void start() {
        animator.start();
    }
}
