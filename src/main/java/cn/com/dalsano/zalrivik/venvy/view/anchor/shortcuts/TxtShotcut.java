/*
 * Builds one text view in initView and sets its text from the bound bean's first description in
 * fillData.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * Text link shortcut: the first description in a 140 x 40 dp translucent box centred in the root.
 */
public class TxtShotcut extends BaseShotcut {
    private TextView titleView;

    public TxtShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        titleView = new TextView(context);
        // Two lines at most, cut with an ellipsis, so long descriptions fit the fixed 40 dp
        // height.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(11);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(Color.parseColor("#36000000"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(VenvyUIUtil.dip2px(context, 140),
                VenvyUIUtil.dip2px(context, 40), Gravity.CENTER);
        addView(titleView, params);
    }

    @Override
    protected void fillData() {
        // An empty description list leaves the text as it was. parseDesc gives an empty list
        // rather than null for a missing array.
        if (resultBean.getDescList().size() <= 0) return;
        titleView.setText(resultBean.getDescList().get(0).getContent());
    }
}
