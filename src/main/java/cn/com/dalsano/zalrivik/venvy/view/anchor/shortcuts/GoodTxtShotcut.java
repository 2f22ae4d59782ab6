/*
 * Shows a shop item as text only: a 140 by 63 translucent box centred in the shortcut, with a
 * title at the top and a price pinned bottom-left. fillData takes the title from the first
 * description and the price from the last, so the order of descriptions in the data decides which
 * text goes where.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyUIUtil;

public class GoodTxtShotcut extends BaseShotcut {
    private FrameLayout contentView;
    private FrameLayout.LayoutParams contentParams;
    private FrameLayout.LayoutParams priceParams;
    private TextView priceView;
    private TextView titleView;

    public GoodTxtShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        initContentView();
        this.addView(contentView);
    }

    private void initContentView() {
        contentView = new FrameLayout(context);
        int contentWidth = VenvyUIUtil.dip2px(context, 140);
        int contentHeight = VenvyUIUtil.dip2px(context, 63);
        contentParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        contentParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(contentParams);
        contentView.setBackgroundColor(Color.parseColor("#36000000"));
        initTitleView();
        // The title is added before the price, so the price draws above the title where the two
        // overlap.
        initPriceView();
        contentView.addView(titleView);
        contentView.addView(priceView);
    }

    private void initPriceView() {
        priceView = new TextView(context);
        priceView.setSingleLine();
        priceView.setTextColor(Color.parseColor("#FF9933"));
        priceView.setTextSize(12);
        priceParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom-start corner with a 5 margin; the 30 left padding lines it up with
        // the title text.
        priceParams.gravity = Gravity.BOTTOM | Gravity.START;
        priceParams.bottomMargin = VenvyUIUtil.dip2px(context, 5);
        priceView.setLayoutParams(priceParams);
        priceView.setPadding(VenvyUIUtil.dip2px(context, 30), 0, 0, 0);
    }

    private void initTitleView() {
        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setMaxEms(10);
        titleView.setLineSpacing(VenvyUIUtil.dip2px(context, 2), 1.2f);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(11);
        // A left padding of 30 gives the title the same left inset as the price, and the right
        // padding of 15 keeps it off the box's edge.
        titleView.setPadding(VenvyUIUtil.dip2px(context, 30), VenvyUIUtil.dip2px(context, 3),
                VenvyUIUtil.dip2px(context, 15), 0);
    }

    @Override
    protected void fillData() {
        showTitleAndPrice();
    }

    //只有一条描述时不设置价格, 价格取最后一条描述
    private void showTitleAndPrice() {
        int size = resultBean.getDescList().size();
        // An empty list leaves both the title and the price blank.
        if (size <= 0) return;
        String title = resultBean.getDescList().get(0).getContent();
        // An empty first description skips the title, but the price is still set when there is
        // more than one entry.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // For example, with three descriptions, index 0 becomes the title, index 2 the price, and
        // index 1 is not shown.
        if (size != 1) {
            priceView.setText(resultBean.getDescList().get(size - 1).getContent());
        }
    }
}
