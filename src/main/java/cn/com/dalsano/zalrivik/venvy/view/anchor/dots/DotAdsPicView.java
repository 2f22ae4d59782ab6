package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a picture ad.
 */
public class DotAdsPicView extends DotBaseView {

    public DotAdsPicView(Context context) {
        super(context, "图片", "#2E9E5B");
    }
}
