/*
 * Stand-in for the cn.com.venvy SDK's dialog Effectstype: how a WebViewDialog comes in. Flipv
 * turns the content about its horizontal axis, from edge-on to flat.
 */
package cn.com.venvy.common.webview;

import android.animation.ObjectAnimator;
import android.view.View;

public enum Effectstype {
    Flipv;

    void start(View view, long duration) {
        ObjectAnimator.ofFloat(view, "rotationX", -90f, 0f).setDuration(duration).start();
    }
}
