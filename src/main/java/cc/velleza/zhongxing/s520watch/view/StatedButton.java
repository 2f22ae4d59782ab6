package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import java.util.Locale;

/**
 * A button that shows its state: it dims while pressed and fades while disabled, whatever its
 * background is. It also builds backgrounds from short descriptions (see
 * {@link #parseSescribedBackgroundDrawable(Context, String)}).
 */
public class StatedButton extends Button {

    public StatedButton(Context context) {
        super(context);
    }

    public StatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(!isEnabled() ? 0.5f : isPressed() ? 0.75f : 1f);
    }

    /**
     * Builds a shape from a description made of words separated by spaces, '_', ',', ';' or
     * '|', in any order, each optionally named ("solid=", "corner=", "shape="): a color
     * ("#RRGGBB", "#AARRGGBB", "@color/name" or the bare name of a color resource), a corner
     * radius ("5dp", "5px", "5sp") and a shape ("rectangle", "oval", "line", "ring"). Other words
     * are ignored. For example "solid=#FFD3D3D3;corner=5dp;shape=rectangle" and
     * "colorPrimary_round_corner_5dp_rectangle" both give a rounded rectangle. Unknown colors
     * leave the shape transparent.
     */
    public static Drawable parseSescribedBackgroundDrawable(Context context, String description) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        if (description == null) {
            return drawable;
        }
        for (String named : description.trim().split("[\\s_,;|]+")) {
            String word = named.substring(named.indexOf('=') + 1);
            if (word.isEmpty()) {
                continue;
            }
            String lower = word.toLowerCase(Locale.US);
            if (lower.equals("rectangle")) {
                drawable.setShape(GradientDrawable.RECTANGLE);
            } else if (lower.equals("oval")) {
                drawable.setShape(GradientDrawable.OVAL);
            } else if (lower.equals("line")) {
                drawable.setShape(GradientDrawable.LINE);
            } else if (lower.equals("ring")) {
                drawable.setShape(GradientDrawable.RING);
            } else if (lower.matches("\\d+(\\.\\d+)?(dp|dip|px|sp)")) {
                drawable.setCornerRadius(toPx(context, lower));
            } else if (word.startsWith("#")) {
                try {
                    drawable.setColor(Color.parseColor(word));
                } catch (IllegalArgumentException ignored) {
                }
            } else {
                String name = word.startsWith("@color/") ? word.substring("@color/".length()) : word;
                int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
                if (id != 0) {
                    drawable.setColor(context.getResources().getColor(id));
                }
            }
        }
        return drawable;
    }

    private static float toPx(Context context, String size) {
        int unit = size.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX
                : size.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
        float value = Float.parseFloat(size.replaceAll("[a-z]+$", ""));
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
