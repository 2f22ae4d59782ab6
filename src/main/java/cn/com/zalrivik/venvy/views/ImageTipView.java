package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "ImageTip" tag (a picture hint), built from its layout file and its node's data.
 */
public class ImageTipView extends TagView {

    public ImageTipView(Context context) {
        super(context);
    }
}
