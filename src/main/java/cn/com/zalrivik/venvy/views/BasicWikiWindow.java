package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "BasicWiki" window (an encyclopedia card), built from its layout file and its node's data.
 */
public class BasicWikiWindow extends TagView {

    public BasicWikiWindow(Context context) {
        super(context);
    }
}
