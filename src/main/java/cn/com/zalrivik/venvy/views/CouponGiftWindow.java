package cn.com.zalrivik.venvy.views;

import android.content.Context;

import cn.com.zalrivik.venvy.base.TagView;

/**
 * The "CouponGift" window (a coupon), built from its layout file and its node's data.
 */
public class CouponGiftWindow extends TagView {

    public CouponGiftWindow(Context context) {
        super(context);
    }
}
