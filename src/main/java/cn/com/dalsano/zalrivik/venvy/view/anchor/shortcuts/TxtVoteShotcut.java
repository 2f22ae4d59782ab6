/*
 * Builds a fixed 140 x 63 dp card centred in the root, holding a title and a small badge, and
 * fills the title from the bound bean's first description. Subclasses reach the card, title and
 * badge through protected fields: PicVoteShotcut adds a picture, and TechnologyVoteShotcut
 * recolours through setColors.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * Text vote shortcut: the vote title from the first description in a dark box, with a "vote"
 * badge at its bottom right.
 */
public class TxtVoteShotcut extends BaseShotcut {
    protected FrameLayout contentView;
    protected TextView titleView;
    protected TextView voteView;

    public TxtVoteShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        contentView = new FrameLayout(context);
        addView(contentView, new FrameLayout.LayoutParams(VenvyUIUtil.dip2px(context, 140),
                VenvyUIUtil.dip2px(context, 63), Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(11);
        int padding = VenvyUIUtil.dip2px(context, 8);
        // PicVoteShotcut adds its picture width to this left padding, so it relies on the value
        // being set here.
        titleView.setPadding(padding, padding, padding, 0);
        contentView.addView(titleView);
        voteView = new TextView(context);
        voteView.setText("投票");
        voteView.setTextSize(10);
        voteView.setTextColor(Color.WHITE);
        voteView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams voteParams = new FrameLayout.LayoutParams(VenvyUIUtil.dip2px(context, 40),
                VenvyUIUtil.dip2px(context, 18), Gravity.END | Gravity.BOTTOM);
        voteParams.rightMargin = voteParams.bottomMargin = VenvyUIUtil.dip2px(context, 6);
        contentView.addView(voteView, voteParams);
        // setColors runs last, once contentView and voteView exist, since TechnologyVoteShotcut's
        // override draws on contentView and passes its own accent.
        setColors(Color.parseColor("#c0000000"), Color.parseColor("#ed6a29"));
    }

    /**
     * The box's background and the badge's colour.
     */
    protected void setColors(int background, int accent) {
        contentView.setBackgroundColor(background);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(accent);
        // A 9 dp radius is half the badge's 18 dp height, so its ends are fully round.
        badge.setCornerRadius(VenvyUIUtil.dip2px(context, 9));
        voteView.setBackgroundDrawable(badge);
    }

    @Override
    protected void fillData() {
        // As in TxtShotcut, an empty description list leaves the title unchanged.
        if (resultBean.getDescList().size() <= 0) return;
        titleView.setText(resultBean.getDescList().get(0).getContent());
    }
}
