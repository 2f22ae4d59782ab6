/*
 * Holds the context and, after bindData, the bean with its type and style, which each subclass
 * reads in createDotView to choose the dot.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.factory;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.dalsano.zalrivik.venvy.view.anchor.dots.DotBaseView;
import cn.com.venvy.common.interf.IBindData;

/**
 * Builds the dot of an anchor item from the bound bean's type and style.
 */
public abstract class DotViewFactory implements IBindData<AnchorResultBean> {
    protected Context context;
    protected String type;
    protected int style;
    protected AnchorResultBean anchorResultBean;

    public DotViewFactory(Context context) {
        this.context = context;
    }

    /**
     * bindData must come before createDotView, or type is null and style 0; a null bean throws
     * here.
     */
    @Override
    public void bindData(AnchorResultBean anchorResultBean) {
        this.anchorResultBean = anchorResultBean;
        this.type = anchorResultBean.getType();
        this.style = anchorResultBean.getStyle();
    }

    public abstract DotBaseView createDotView();
}
