package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "AdGift" window (an ad's gift), built from its layout file and its node's data.
 */
public class AdGiftWindow extends TagView {

    public AdGiftWindow(Context context) {
        super(context);
    }
}
