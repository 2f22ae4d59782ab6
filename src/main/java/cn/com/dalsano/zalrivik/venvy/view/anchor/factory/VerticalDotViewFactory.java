/*
 * Vertical counterpart of the landscape dot factory. It switches on the inherited type string and
 * builds text and image dot views directly. Shop and vote types go to GoodFactory and
 * VerticalVoteViewFactory after binding them to the same anchorResultBean. Any other type returns
 * null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotAdsPicView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotTextChainView;

public class VerticalDotViewFactory extends DotViewFactory {

    public VerticalDotViewFactory(Context context) {
        super(context);
    }

    @Override
    public DotBaseView createDotView() {
        DotBaseView dotView = null;
        // A null type makes this String switch throw NullPointerException.
        switch (type) {
            case "_txt_":
                dotView = new DotTextChainView(context);
                break;
            case "_img_":
                dotView = new DotAdsPicView(context);
                break;
            case "_shop_":
                GoodFactory goodFactory = new GoodFactory(context);
                goodFactory.bindData(anchorResultBean);
                dotView = goodFactory.createDotView();
                break;
            case "_vote_":
                // Vote dots here use the vertical vote factory, whose style 1 gives the vertical
                // flat view instead of the landscape one.
                VerticalVoteViewFactory verticalVoteViewFactory = new VerticalVoteViewFactory(context);
                verticalVoteViewFactory.bindData(anchorResultBean);
                dotView = verticalVoteViewFactory.createDotView();
                break;
        }
        return dotView;
    }


}
