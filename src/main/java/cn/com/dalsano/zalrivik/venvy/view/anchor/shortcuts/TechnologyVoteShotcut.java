package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * Technology-style vote shortcut: the text vote card in deep blue with a cyan frame and badge.
 */
public class TechnologyVoteShotcut extends TxtVoteShotcut {

    public TechnologyVoteShotcut(Context context) {
        super(context);
    }

    @Override
    protected void setColors(int background, int accent) {
        super.setColors(background, Color.parseColor("#00C8FF"));
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.parseColor("#E00A1A3A"));
        frame.setStroke(VenvyUIUtil.dip2px(context, 1), Color.parseColor("#00C8FF"));
        contentView.setBackgroundDrawable(frame);
    }
}
