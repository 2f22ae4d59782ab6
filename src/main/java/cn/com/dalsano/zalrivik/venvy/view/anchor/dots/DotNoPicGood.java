package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of goods shown as text only.
 */
public class DotNoPicGood extends DotBaseView {

    public DotNoPicGood(Context context) {
        super(context, "商品", "#B5651D");
    }
}
