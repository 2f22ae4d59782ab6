/*
 * Stand-in for the cn.com.venvy SDK's copy of nineoldandroids (AnimatorSet): plays animators
 * together through com.nineoldandroids.animation.AnimatorSet.
 */
package cn.com.venvy.nineoldandroids.animation;

public final class AnimatorSet extends Animator {

    public AnimatorSet() {
        super(new com.nineoldandroids.animation.AnimatorSet());
    }

    public void play(Animator anim) {
        ((com.nineoldandroids.animation.AnimatorSet) animator).play(anim.animator);
    }
}
