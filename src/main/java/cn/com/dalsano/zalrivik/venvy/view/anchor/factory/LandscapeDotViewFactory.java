/*
 * Chooses a dot view for the landscape layout from the inherited type string. Text and image types
 * build their views directly. Shop and vote types pass the same anchorResultBean to GoodFactory or
 * LandscapeVoteViewFactory, which then choose a view by style. Types with no view return null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotAdsPicView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTextChainView;

public class LandscapeDotViewFactory extends DotViewFactory {

    public LandscapeDotViewFactory(Context context) {
        super(context);
    }

    @Override
    public DotBaseView createDotView() {
        DotBaseView dotView = null;
        // The switch is on a String, so a null type throws NullPointerException here; type has to
        // be set before this call.
        switch (type) {
            case "_txt_":
                dotView = new DotTextChainView(context);
                break;
            case "_img_":
                dotView = new DotAdsPicView(context);
                break;
            case "_ads_":

                break;
            case "_shop_":
                GoodFactory goodFactory = new GoodFactory(context);
                goodFactory.bindData(anchorResultBean);
                dotView = goodFactory.createDotView();
                break;
            case "_wallet_":

                break;
            case "_vote_":
                // Vote dots use the landscape vote factory, whose style 1 gives the landscape flat
                // view.
                LandscapeVoteViewFactory landscapeVoteViewFactory = new LandscapeVoteViewFactory(context);
                landscapeVoteViewFactory.bindData(anchorResultBean);
                dotView = landscapeVoteViewFactory.createDotView();
                break;
        }
        return dotView;
    }


}
