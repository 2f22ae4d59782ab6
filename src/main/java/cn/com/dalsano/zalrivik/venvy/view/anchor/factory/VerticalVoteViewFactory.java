/*
 * Builds the vote dot view for vertical playback from the inherited style. First 10200 and 10201
 * are rewritten to 0 and 1. Then 0 gives the text vote view, 1 the vertical flat vote view, 2 the
 * technology vote view, and anything else null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTechnologyVoteView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTxtVoteView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotVerticalFlatVoteView;
import cn.com.venvy.common.utils.VenvyLog;

public class VerticalVoteViewFactory extends DotViewFactory {

    public VerticalVoteViewFactory(Context context) {
        super(context);
    }

    @Override
    public DotBaseView createDotView() {
        DotBaseView dotView = null;
        // styles 10200 and 10201 are handled as styles 0 and 1
        if (style == 10200){
            // The rewrite stays in the field, so a later call on the same factory sees 0 directly.
            style = 0;
        }
        if (style ==10201){
            style = 1;
        }
        switch (style) {
            case 0:
                dotView = new DotTxtVoteView(context);
                break;
            case 1:
                // Writes an info log line each time a flat vote dot is built.
                VenvyLog.i("----------扁平风主播打点--------------");
                dotView = new DotVerticalFlatVoteView(context);
                break;
            case 2:
                dotView = new DotTechnologyVoteView(context);
                break;
        }
        return dotView;
    }

}
