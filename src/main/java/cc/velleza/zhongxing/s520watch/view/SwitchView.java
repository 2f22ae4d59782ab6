/*
 * Draws a pill-shaped on/off switch and turns touches into state changes. A move past the touch
 * slop starts a drag that keeps the knob position as a fraction, and release picks a side from
 * that fraction or, without a drag, flips the state. Both ways end in changeByUser, which calls
 * the listener only on a real change. onDraw reads the same isOn and dragFraction, so the knob
 * follows the finger between events.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a track with a round knob, green and knob right when on, gray and knob left
 * when off. A tap toggles it, and so does sliding the knob past the middle. Only the user's
 * changes reach the listener; {@link #setSwitchStatus(boolean)} changes it quietly.
 */
public class SwitchView extends View {

    public interface OnSwitchChangeListener {
        /** The new state, already set when this is called. */
        void onSwitchChanged(View view, boolean isOn);
    }

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int touchSlop;
    private boolean isOn;
    /** Knob position while dragged, 0 (off) to 1 (on); -1 when not dragging. */
    private float dragFraction = -1;
    private float downX;
    private OnSwitchChangeListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public boolean getSwitchStatus() {
        return isOn;
    }

    public void setSwitchStatus(boolean on) {
        isOn = on;
        dragFraction = -1;
        invalidate();
    }

    public OnSwitchChangeListener getSwitchChangeListener() {
        return listener;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the state as the user would, telling the listener when it changes. */
    protected void changeByUser(boolean on) {
        // Redrawing with the state unchanged sends a dragged knob back to rest without calling the
        // listener.
        if (on == isOn) {
            invalidate();
            return;
        }
        setSwitchStatus(on);
        if (listener != null) {
            listener.onSwitchChanged(this, on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 x 30 dp plus padding, and resolveSize gives way to an exact or smaller
        // at-most spec.
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The knob centre travels the track width minus its height; at 104 x 60 px that is 44. The
        // floor of 1 keeps the division defined on a degenerate track.
        float travel = Math.max(1, trackWidth() - trackHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The parent is barred from stealing the gesture from its very start.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has begun, it keeps tracking even if the finger comes back within
                // the slop.
                if (dragFraction >= 0 || Math.abs(event.getX() - downX) > touchSlop) {
                    float start = isOn ? 1 : 0;
                    // Clamped to 0..1: from off, a move of +30 px over a travel of 44 gives 0.68,
                    // which releases as on.
                    dragFraction = Math.max(0, Math.min(1, start + (event.getX() - downX) / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean on = dragFraction >= 0 ? dragFraction > 0.5f : !isOn;
                dragFraction = -1;
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // The touch path calls changeByUser directly rather than performClick, so a tap
                // toggles only once.
                changeByUser(on);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag and keeps the state.
                dragFraction = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        changeByUser(!isOn);
        return true;
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float trackHeight() {
        // Capping the height at the width keeps the track from being taller than wide, so travel
        // never goes negative.
        return Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), trackWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = trackWidth();
        float height = trackHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        // Centres the track vertically in the space inside the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        float fraction = dragFraction >= 0 ? dragFraction : isOn ? 1 : 0;
        paint.setAlpha(255);
        // The colour flips as the knob passes half-way during a drag.
        paint.setColor(fraction > 0.5f ? ON_COLOR : OFF_COLOR);
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        float inset = height * 0.08f;
        float radius = height / 2 - inset;
        // At 104 x 60 the knob centre runs from x 30 (off) to 74 (on), with radius 30 - 4.8 =
        // 25.2.
        float cx = left + height / 2 + (width - height) * fraction;
        // setColor also brings alpha back to full, so only the track is dimmed when disabled.
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + height / 2, radius, paint);
    }
}
