package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "CardGame" window (a card game), built from its layout file and its node's data.
 */
public class CardGameWindow extends TagView {

    public CardGameWindow(Context context) {
        super(context);
    }
}
