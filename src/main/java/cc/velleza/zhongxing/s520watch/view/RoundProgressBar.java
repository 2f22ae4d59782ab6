/*
 * Draws a full background ring, then a progress arc over it, then the value as a percentage
 * centred in the view. setProgress clamps the value, stores it in a volatile field and uses
 * postInvalidate, so it works off the UI thread. onDraw reads the field once per frame.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percentage in
 * its middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
    public static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Volatile so that a value set on another thread is seen by the thread that draws.
     */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(0xFFDDDDDD);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF0B7079);
        textPaint.setColor(0xFF0B7079);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate rather than invalidate, because the caller may not be on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The ring's stroke is centred on the oval's edge, so taking one stroke width off the size
        // leaves half a stroke of room on each side.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Read once into a local so the arc and the text show the same value, even if setProgress
        // runs during the draw.
        int value = progress;
        // -90 degrees starts the sweep at the top. For example, a value of 25 sweeps 360 * 25 /
        // 100 = 90 degrees.
        canvas.drawArc(oval, -90, 360f * value / MAX, false, progressPaint);
        // ascent is negative, so subtracting half of (descent + ascent) lowers the baseline enough
        // to centre the glyphs vertically on the middle of the view.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(value + "%", getWidth() / 2f, y, textPaint);
    }
}
