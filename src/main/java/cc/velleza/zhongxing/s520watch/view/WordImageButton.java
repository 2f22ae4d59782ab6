package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button whose art is a placeholder: it writes its content description on itself, so
 * that the user can tell what it does. The word shows, hides and moves with the button whatever
 * the code does to it. It is dark with a light halo, readable on any placeholder colour, and is
 * split at its first space and made smaller where it would not fit.
 */
public class WordImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(size(TypedValue.COMPLEX_UNIT_DIP, 2), 0, 0, Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        float room = getWidth() - size(TypedValue.COMPLEX_UNIT_DIP, 4);
        if (word == null || word.length() == 0 || room <= 0) {
            return;
        }
        paint.setTextSize(size(TypedValue.COMPLEX_UNIT_SP, 12));
        String[] lines = word.toString().split(" ", paint.measureText(word.toString()) > room ? 2 : 1);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        Paint.FontMetrics font = paint.getFontMetrics();
        float scale = Math.min(1, Math.min(room / widest, getHeight() / ((font.descent - font.ascent) * lines.length)));
        paint.setTextSize(paint.getTextSize() * scale);
        font = paint.getFontMetrics();
        float y = (getHeight() - (font.descent - font.ascent) * lines.length) / 2 - font.ascent;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += font.descent - font.ascent;
        }
    }

    private float size(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
