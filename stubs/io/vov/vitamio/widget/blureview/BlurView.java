/*
 * Stand-in for the BlurView that the app ships with its Vitamio pieces (not served here): a plain
 * FrameLayout that takes the blur set-up (the root to blur, the window background, the algorithm
 * and radius) and keeps it. Without RenderScript it blurs nothing: it shows its children only.
 */
package io.vov.vitamio.widget.blureview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.vov.vitamio.widget.blureview.supper.SupportRenderScriptBlur;

public class BlurView extends FrameLayout {

    private ViewGroup mRootView;
    private Drawable mWindowBackground;
    private SupportRenderScriptBlur mBlurAlgorithm;
    private float mBlurRadius;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView) {
        mRootView = rootView;
        return this;
    }

    public BlurView windowBackground(Drawable windowBackground) {
        mWindowBackground = windowBackground;
        return this;
    }

    public BlurView blurAlgorithm(SupportRenderScriptBlur algorithm) {
        mBlurAlgorithm = algorithm;
        return this;
    }

    public BlurView blurRadius(float radius) {
        mBlurRadius = radius;
        return this;
    }
}
