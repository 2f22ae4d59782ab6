/*
 * Draws a two-segment chevron as a stroked path across the view's whole width and height.
 * Direction 0 puts the tip at the top, and any other value puts it at the bottom. The colour
 * starts white and can be changed later through setLineColor, which redraws.
 */
package cn.com.dalsano.zalrivik.venvy.view.votes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A chevron that points up (direction 0) or down (1), drawn as a line in the given colour.
 */
public class ArrowView extends View {
    private final int mDirection;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ArrowView(Context context, int direction) {
        super(context);
        mDirection = direction;
        mPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke converted to px, which onDraw also uses as the inset from the edges.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting the ends by the stroke width keeps them
        // from being clipped at the view's edges.
        float inset = mPaint.getStrokeWidth();
        float w = getWidth();
        float top = inset;
        float bottom = getHeight() - inset;
        // The path is reused on every draw, so it must be reset or each frame would add another
        // chevron to it.
        mPath.reset();
        if (mDirection == 0) {
            // For a 30×20 view with a 6px stroke, the up chevron runs (6,14) → (15,6) → (24,14).
            mPath.moveTo(inset, bottom);
            mPath.lineTo(w / 2, top);
            mPath.lineTo(w - inset, bottom);
        } else {
            mPath.moveTo(inset, top);
            mPath.lineTo(w / 2, bottom);
            mPath.lineTo(w - inset, top);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
