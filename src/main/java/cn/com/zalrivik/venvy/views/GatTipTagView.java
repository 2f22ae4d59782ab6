package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "GatTip" tag (a hint on the video), built from its layout file and its node's data.
 */
public class GatTipTagView extends TagView {

    public GatTipTagView(Context context) {
        super(context);
    }
}
