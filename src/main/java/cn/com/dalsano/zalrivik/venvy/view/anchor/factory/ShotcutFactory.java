/*
 * Turns a bound AnchorResultBean into a shortcut view in two stages. bindData copies the bean and
 * its type and style into fields. createShotCutView then switches on type: text and image types
 * map straight to a view. Vote and shop types create a private nested factory, bind the same bean
 * to it, and let its override choose a view by style. The returned view is not bound here, so its
 * own bindData still has to run before it shows content. Unknown types, and styles with no case,
 * give null.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.BaseShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.GoodPicShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.GoodTxtShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.PicShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.PicVoteShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.TechnologyVoteShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.TxtShotcut;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.TxtVoteShotcut;
import cn.com.venvy.common.interf.IBindData;

public class ShotcutFactory implements IBindData<AnchorResultBean> {
    protected Context context;
    protected String type;
    /**
     * Only the nested factories read style; the outer dispatch looks at type alone.
     */
    protected int style;
    protected AnchorResultBean anchorResultBean;

    public ShotcutFactory(Context context) {
        this.context = context;
    }

    @Override
    public void bindData(AnchorResultBean anchorResultBean) {
        // Must run before createShotCutView. A null bean makes getType throw here.
        this.anchorResultBean = anchorResultBean;
        this.type = anchorResultBean.getType();
        this.style = anchorResultBean.getStyle();
    }

    public BaseShotcut createShotCutView() {
        BaseShotcut baseShotcut = null;
        // A switch on a null String throws NullPointerException, so createShotCutView needs a
        // prior bindData with a bean whose type is set.
        switch (type) {
            //VOTE
            case "_vote_":
                // The nested factory has its own fields, so it is bound again with the same bean
                // to give it this type and style.
                VoteShotCutFactory factory = new VoteShotCutFactory(context);
                factory.bindData(anchorResultBean);
                baseShotcut = factory.createShotCutView();
                break;
            //商品
            case "_shop_":
                GoodsFactory goods = new GoodsFactory(context);
                goods.bindData(anchorResultBean);
                baseShotcut = goods.createShotCutView();
                break;
            // 文字链接
            case "_txt_":
                baseShotcut = new TxtShotcut(context);
                break;
            //图片
            case "_img_":
                baseShotcut = new PicShotcut(context);
                break;
            default:
                break;
        }
        return baseShotcut;
    }

    //投票快捷入口
    private static class VoteShotCutFactory extends ShotcutFactory {

        public VoteShotCutFactory(Context context) {
            super(context);
        }

        @Override
        public BaseShotcut createShotCutView() {
            // Reached only through the outer createShotCutView after bindData, so style already
            // holds the bean's style.
            BaseShotcut baseShotcut = null;
            // styles 10200 and 10201 are handled as styles 0 and 1
            if (style == 10200){
                // The remap is stored back in the field. For example, 10201 becomes 1 and yields a
                // PicVoteShotcut.
                style = 0;
            }
            if (style == 10201){
                style = 1;
            }
            switch (style) {
                //文字选票
                case 0:
                    baseShotcut = new TxtVoteShotcut(context);
                    break;
                //图片选票
                case 1:
                    baseShotcut = new PicVoteShotcut(context);
                    break;
                //科技风选票
                case 2:
                    baseShotcut = new TechnologyVoteShotcut(context);
                    break;
            }
            return baseShotcut;
        }

    }

    //商品快捷入口
    private static class GoodsFactory extends ShotcutFactory {

        public GoodsFactory(Context context) {
            super(context);
        }

        @Override
        public BaseShotcut createShotCutView() {
            BaseShotcut baseShotcut = null;
            // Styles 1 and 2 both give the text shop shortcut. Any other value, including 10200 or
            // 10201, which only the vote factory remaps, returns null.
            switch (style) {
                case 0:
                    baseShotcut = new GoodPicShotcut(context);
                    break;
                case 1:
                    //文字链 商品
                    baseShotcut = new GoodTxtShotcut(context);
                    break;
                case 2:
                    baseShotcut = new GoodTxtShotcut(context);
                    break;
                default:
                    break;
            }
            return baseShotcut;
        }
    }
}
