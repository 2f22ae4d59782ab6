/*
 * Base for shortcut views. The constructor fixes the root layout at dip2px(160) by dip2px(85) and
 * keeps width and height for subclasses. bindData stores the bean, then runs initView before
 * fillData. Subclasses create their child views in initView and read resultBean in fillData, so
 * that order has to hold.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.widget.FrameLayout;

import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.venvy.common.interf.IBindData;
import cn.com.venvy.common.utils.VenvyUIUtil;

public abstract class BaseShotcut extends FrameLayout implements IBindData<AnchorResultBean> {
    protected AnchorResultBean resultBean;
    protected int width;
    protected int height;
    protected FrameLayout.LayoutParams rootParams;
    protected Context context;

    public BaseShotcut(Context context) {
        super(context);
        this.context = context;
        // Runs from the constructor, so a subclass override runs before the subclass's own field
        // initializers.
        setRootParams();
    }

    @Override
    public void bindData(AnchorResultBean data) {
        this.resultBean = data;
        initView();
        fillData();
    }

    protected void setRootParams() {
        width = VenvyUIUtil.dip2px(context, 160);
        height = VenvyUIUtil.dip2px(context, 85);
        rootParams = new FrameLayout.LayoutParams(width, height);

        this.setLayoutParams(rootParams);
    }

    protected abstract void initView();


    protected abstract void fillData();
}
