package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "CardTip" tag (a card hint), built from its layout file and its node's data.
 */
public class CardTipTagView extends TagView {

    public CardTipTagView(Context context) {
        super(context);
    }
}
