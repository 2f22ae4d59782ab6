package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of goods with a picture.
 */
public class DotPicGood extends DotBaseView {

    public DotPicGood(Context context) {
        super(context, "商品", "#E8892B");
    }
}
