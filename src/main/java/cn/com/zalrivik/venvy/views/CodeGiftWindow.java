package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "CodeGift" window (a gift code), built from its layout file and its node's data.
 */
public class CodeGiftWindow extends TagView {

    public CodeGiftWindow(Context context) {
        super(context);
    }
}
