/*
 * Draws a filled oval in the given colour with white bold text centred on it. The text size and
 * placement are recomputed from the bounds on every draw, so the same object scales with any size
 * it is given.
 */
package cn.com.dalsano.zalrivik.venvy.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with a short text centred in it, its size following the bounds.
 */
public class TextDrawable extends ShapeDrawable {
    private final String mText;
    /**
     * Kept apart from the shape's own paint, which fills the oval, so the text colour does not
     * follow the fill colour.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        mText = text;
        getPaint().setColor(color);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Half the shorter side: bounds of 80 by 60 give a text size of 30.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Ascent is negative and descent positive, so this centres the glyphs vertically: ascent
        // -28 and descent 8 give (8 - 28) / 2 = -10, placing the baseline 10 below the centre.
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
