package cn.com.dalsano.zalrivik.venvy.util.mangguo;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The rotation of util.AnimUtils, and the slide that brings a wallet title in.
 */
public class AnimUtils extends cn.com.dalsano.zalrivik.venvy.util.AnimUtils {

    /**
     * Slides in from one width to the left over 500 ms.
     */
    public static Animation inFromLeftAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        return animation;
    }
}
