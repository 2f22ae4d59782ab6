/*
 * Converts between dp, sp and pixels with the resources' DisplayMetrics. Conversions for dp use
 * density, and those for sp use scaledDensity, which also follows the user's font size.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * Conversions between dp, sp and pixels of the device's display.
 */
public class ScreenUtils {

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5f before the cast rounds positive values to the nearest pixel. At density
        // 2.75, 10dp gives 27.5 + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        return sp2px(context, (float) sp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Width in pixels of the view's current text in its own paint. */
    public static int getTextDisplayWidth(TextView textView) {
        CharSequence text = textView.getText();
        // Rounding up keeps the result from falling short of the measured float width.
        return (int) Math.ceil(textView.getPaint().measureText(text, 0, text.length()));
    }
}
