/*
 * Fills a rounded rectangle with a paint whose BitmapShader holds the bitmap. onBoundsChange works
 * out a scale-and-translate matrix for the shader, so the bitmap covers the bounds and is centred
 * in them. draw then only fills the rounded rect. Before any bounds are set, rect is empty and
 * nothing shows. drawableToBitmap is a static helper that gets a bitmap out of any drawable.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, scaled to fill its bounds (centre crop).
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private float cornerRadius;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        // CLAMP repeats the edge pixels beyond the bitmap. The cover scale keeps the bitmap over
        // all of rect anyway.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * The bitmap a drawable shows: its own for bitmap drawables, otherwise the drawable drawn
     * onto a new bitmap of its intrinsic size (1 x 1 when it has none). Null for null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the bitmap field itself, the same object this drawable paints.
        if (drawable instanceof RoundedDrawable) {
            return ((RoundedDrawable) drawable).bitmap;
        }
        // A BitmapDrawable without a bitmap falls through to being drawn onto a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has no size. The
        // floor of 1 keeps the sizes valid for createBitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored, so drawing into the bitmap leaves the drawable's
        // bounds as they were.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The larger ratio makes the bitmap cover both directions. Example: 100 x 100 bounds and a
        // 200 x 100 bitmap give ratios 0.5 and 1, so the scale is 1. The x translation is (100 -
        // 200) / 2 = -50, which crops 50 px on each side.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2);
        // This is the shader set in the constructor. Its local matrix maps the bitmap onto the
        // current bounds.
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the rounded rect stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
