/*
 * The base round dot with the vote word and a colour of its own.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;

/**
 * Dot of a technology-style vote.
 */
public class DotTechnologyVoteView extends DotBaseView {

    public DotTechnologyVoteView(Context context) {
        super(context, "投票", "#1098AD");
    }
}
