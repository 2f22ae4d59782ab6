/*
 * Picks the shopping dot view from the inherited style field. Style 0 gives the picture variant,
 * styles 1 and 2 both give the no-picture variant, and any other style leaves the result null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotNoPicGood;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotPicGood;

public class GoodFactory extends DotViewFactory {
    public GoodFactory(Context context) {
        super(context);
    }

    @Override
    public DotBaseView createDotView() {
        DotBaseView dotBaseView = null;
        switch (style) {
            case 0:
                dotBaseView = new DotPicGood(context);
                break;
            case 1:
                //文字链 商品
                dotBaseView = new DotNoPicGood(context);
                break;
            case 2:
                dotBaseView = new DotNoPicGood(context);
                break;
        }
        return dotBaseView;
    }

}
