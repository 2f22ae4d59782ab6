package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "LotteryTip" tag (a lottery), built from its layout file and its node's data.
 */
public class LotteryTipWindow extends TagView {

    public LotteryTipWindow(Context context) {
        super(context);
    }
}
