/*
 * Builds a small fixed-text label: white 9sp centred text on a translucent dark background with
 * rounded corners.
 */
package cn.com.dalsano.zalrivik.venvy.view.pic.manguo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The small "ad" label under an advertised wallet.
 */
public class MangoAdsTextView extends TextView {

    public MangoAdsTextView(Context context) {
        super(context);
        setText("广告");
        setTextSize(9);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        // The 4dp radius becomes px through the display density, e.g. 4 × 2.0 = 8px on a density-2
        // screen.
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
    }
}
