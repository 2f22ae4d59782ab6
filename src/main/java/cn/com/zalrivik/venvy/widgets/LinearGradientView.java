/*
 * Paints a rounded rectangle the size of the view with a linear gradient whose two end points are
 * fractions of the width and height, so the same settings scale with the view. Each setter stores
 * its array and asks for a redraw. onDraw rebuilds the shader and the path from the current fields
 * on every pass, so the setters may be called in any order. Nothing is drawn until at least two
 * colours are set.
 */
package cn.com.zalrivik.venvy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Fills itself, within its corner radii, with a linear gradient from the start to the end
 * position (fractions of its size) through the colours.
 */
public class LinearGradientView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Eight values as Path.addRoundRect expects, an x and y radius for each corner clockwise from
     * top-left; all zero by default gives square corners.
     */
    private float[] mBorderRadii = new float[8];
    /**
     * The default start and end run the gradient left to right along the top edge.
     */
    private float[] mStartPosition = {0, 0};
    private float[] mEndPosition = {1, 0};
    private int[] mColors;

    public LinearGradientView(Context context) {
        super(context);
    }

    public void setBorderRadii(float[] borderRadii) {
        mBorderRadii = borderRadii;
        invalidate();
    }

    public void setStartPosition(float[] startPosition) {
        mStartPosition = startPosition;
        invalidate();
    }

    public void setEndPosition(float[] endPosition) {
        mEndPosition = endPosition;
        invalidate();
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A colour-array LinearGradient needs two or more colours, so with fewer the view draws
        // nothing at all.
        if (mColors == null || mColors.length < 2) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // With start {0,0} and end {1,0} on a 200x100 view, the gradient runs from (0,0) to
        // (200,0); null positions spread the colours evenly, and CLAMP repeats the edge colours
        // beyond the end points.
        mPaint.setShader(new LinearGradient(mStartPosition[0] * width, mStartPosition[1] * height,
                mEndPosition[0] * width, mEndPosition[1] * height, mColors, null, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), mBorderRadii, Path.Direction.CW);
        canvas.drawPath(path, mPaint);
    }
}
