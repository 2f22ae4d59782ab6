package cn.com.zalrivik.venvy.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The hint, in portrait, that some of the video's widgets show only in landscape.
 */
public class TipsView extends TextView {

    public TipsView(Context context) {
        super(context);
        setText("横屏观看更多互动");
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
    }

    /**
     * Blinks the hint a few times.
     */
    public void startTips() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        startAnimation(animation);
    }
}
