package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "BasicMix" window (pictures and text), built from its layout file and its node's data.
 */
public class BasicMixWindow extends TagView {

    public BasicMixWindow(Context context) {
        super(context);
    }
}
