package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "AdInfo" window (an ad's details), built from its layout file and its node's data.
 */
public class AdInfoWindow extends TagView {

    public AdInfoWindow(Context context) {
        super(context);
    }
}
