package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a text link.
 */
public class DotTextChainView extends DotBaseView {

    public DotTextChainView(Context context) {
        super(context, "文字", "#3A7BD5");
    }
}
