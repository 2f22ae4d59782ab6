package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a flat-style vote in landscape.
 */
public class DotLandscapeFlatVoteView extends DotBaseView {

    public DotLandscapeFlatVoteView(Context context) {
        super(context, "投票", "#9C36B5");
    }
}
