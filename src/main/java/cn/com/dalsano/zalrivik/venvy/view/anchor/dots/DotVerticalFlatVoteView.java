package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a flat-style vote in portrait.
 */
public class DotVerticalFlatVoteView extends DotBaseView {

    public DotVerticalFlatVoteView(Context context) {
        super(context, "投票", "#7048E8");
    }
}
