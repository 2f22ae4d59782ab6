/*
 * Shows a picture through an image matrix that the view builds and keeps itself. fit scales the
 * whole picture into the view and centres it whenever the drawable or the size changes, and that
 * fitScale is the floor for zooming, with MAX_ZOOM times it as the ceiling. Pinches and double
 * taps go through zoomBy, drags translate the matrix, and both end in keepInside, which clamps the
 * position and hands the matrix to the ImageView. onTouchEvent feeds every event to both detectors
 * and decides whether the parent may take the gesture.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for looking at a picture: it starts fitted and centred, pinching zooms it up to
 * four times that size, dragging moves a zoomed picture within its edges, and a double tap
 * toggles between fitted and double size.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Stays 1 until both a drawable and a view size are known.
     */
    private float fitScale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only under the MATRIX scale type does setImageMatrix control how the picture is drawn.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous scale event, applied about the
                // fingers' focus point.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector tracking, so it goes on to report
                // scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance since the previous scroll event, positive when the
                // finger moves left or up, hence the negation.
                matrix.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float rounding: with fitScale 0.5, a picture at 0.5 goes
                // to 1.0 with factor 2, and one at 1.0 goes back to 0.5.
                float target = currentScale() > fitScale * 1.01f ? fitScale : fitScale * 2;
                zoomBy(target / currentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Waiting for the confirmed single tap keeps click listeners from firing on the
                // first tap of a double tap.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts fitted, which drops any zoom.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A zoomed picture keeps the gesture to itself.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // The matrix is null while ImageView's own constructor sets a drawable.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // A 2000 x 1000 picture in a 1080 x 1920 view gives min(0.54, 1.92) = 0.54, so it shows as
        // 1080 x 540 and is moved down by 690 to centre it.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales and translations are applied, so the X scale alone is the current
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // With fitScale 0.5, a scale of 1.0 and factor 3 asks for 3.0, which is clamped to 2.0, so
        // the matrix scales by 2.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
    }

    /** Centres a side smaller than the view and keeps a larger side covering it. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The picture's intrinsic bounds are mapped into view coordinates to see where it lies
        // now.
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A picture 2160 wide in a 1080 view with its left edge at 100 gets dx -100, pulling that
        // edge back to the view's left.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        // The scroll path changes the matrix but relies on this call to put it on screen.
        setImageMatrix(matrix);
    }
}
