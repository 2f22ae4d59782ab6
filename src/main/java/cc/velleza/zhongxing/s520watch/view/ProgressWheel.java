/*
 * Draws a 270-degree arc inside the square that fits the padded area, centred in it. Each frame
 * works out the arc's start angle from the uptime clock, so the angle is never stored. While the
 * view is visible, every frame asks for the next one. setBarColor changes the shared paint and
 * asks for a redraw.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc that shows work in progress, such as a voice message being sent.
 */
public class ProgressWheel extends View {
    /** Degrees the arc turns per second. */
    private static final float SPEED = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF0B7079);
        // The stroke is 3 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc, so it is inset by half its width on each side. The
        // round caps then stay inside the square instead of being cut off at the edges.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Centres the square along the longer side. For example, a 200 x 100 content area with no
        // padding gives size 100, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // For example, at 2000 ms of uptime: 2000 * 270 / 1000 = 540, and 540 mod 360 = 180
        // degrees.
        float start = (SystemClock.uptimeMillis() * SPEED / 1000f) % 360f;
        canvas.drawArc(bounds, start, 270f, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
