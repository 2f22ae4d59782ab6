package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a text vote.
 */
public class DotTxtVoteView extends DotBaseView {

    public DotTxtVoteView(Context context) {
        super(context, "投票", "#D6336C");
    }
}
