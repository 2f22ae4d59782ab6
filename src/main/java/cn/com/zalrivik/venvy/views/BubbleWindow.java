package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "Bubble" window or tag, which stays until it is closed, built from its layout file and its node's data.
 */
public class BubbleWindow extends TagView {

    public BubbleWindow(Context context) {
        super(context);
    }
}
