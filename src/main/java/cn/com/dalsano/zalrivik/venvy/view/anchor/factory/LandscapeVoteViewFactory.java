/*
 * Builds the vote dot view for landscape playback from the inherited style. First 10200 and 10201
 * are folded into 0 and 1. Then 0 gives the text vote view, 1 the landscape flat vote view, 2 the
 * technology vote view, and anything else null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotLandscapeFlatVoteView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTechnologyVoteView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTxtVoteView;

public class LandscapeVoteViewFactory extends DotViewFactory {

    public LandscapeVoteViewFactory(Context context) {
        super(context);
    }

    @Override
    public DotBaseView createDotView() {
        DotBaseView dotView = null;
        // styles 10200 and 10201 are handled as styles 0 and 1
        if (style == 10200){
            // The remap is written back into the style field, so after this call the factory holds
            // 0 or 1, not 10200 or 10201.
            style = 0;
        }
        if (style ==10201){
            style =1;
        }
        switch (style) {
            case 0:
                dotView = new DotTxtVoteView(context);
                break;
            case 1:
                dotView = new DotLandscapeFlatVoteView(context);
                break;
            case 2:
                dotView = new DotTechnologyVoteView(context);
                break;
        }
        return dotView;
    }

}
