package cc.velleza.zhongxing.s520watch.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state-list drawables in code.
 */
public class DrawableUtils {

    /**
     * Builds a StateListDrawable from pairs of {state set, {color}}: each pair adds a ColorDrawable
     * of that color for that state set, in the order given. Every other state shows
     * defaultDrawable, or defaultColor when defaultDrawable is null.
     */
    public static StateListDrawable generateCustomStateListDrawable(int defaultColor, Drawable defaultDrawable,
                                                                    int[][]... stateColorPairs) {
        StateListDrawable drawable = new StateListDrawable();
        for (int[][] pair : stateColorPairs) {
            drawable.addState(pair[0], new ColorDrawable(pair[1][0]));
        }
        drawable.addState(new int[0], defaultDrawable != null ? defaultDrawable : new ColorDrawable(defaultColor));
        return drawable;
    }

    /**
     * Wraps an icon in a StateListDrawable that shows it darkened while pressed or selected, and
     * as it is otherwise.
     */
    public static Drawable newSelector(Drawable normal) {
        Drawable pressed = normal.getConstantState() != null
                ? normal.getConstantState().newDrawable().mutate() : normal;
        pressed.setColorFilter(0xFF999999, PorterDuff.Mode.MULTIPLY);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }
}
