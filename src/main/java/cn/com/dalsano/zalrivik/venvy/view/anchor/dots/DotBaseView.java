package cn.com.dalsano.zalrivik.venvy.view.anchor.dots;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * An anchor dot: a 24 dp round mark whose colour and word tell the kind of item it stands for.
 */
public abstract class DotBaseView extends TextView {

    protected DotBaseView(Context context, String word, String color) {
        super(context);
        int size = VenvyUIUtil.dip2px(context, 24);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        setGravity(Gravity.CENTER);
        setText(word);
        setTextSize(9);
        setTextColor(Color.WHITE);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor(color));
        setBackgroundDrawable(dot);
    }
}
