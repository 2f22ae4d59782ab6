package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "EasyShop" tag (a product to buy), built from its layout file and its node's data.
 */
public class EasyShopWindow extends TagView {

    public EasyShopWindow(Context context) {
        super(context);
    }
}
