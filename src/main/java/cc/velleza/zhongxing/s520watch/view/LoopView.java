/*
 * Keeps the whole scroll state in one float, offset; the selected position, the drawn rows and the
 * snap targets are all derived from it. While dragging, touch input moves offset directly. On
 * release, control passes to an OverScroller for a fling or a short snap. computeScroll applies
 * the scroller's movement each frame; once scrolling stops it rounds offset onto an item and
 * notifies the listener. Subclasses can supply items by overriding getItemCount and getItemText
 * instead of calling setItems.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a column of items that scrolls and flings vertically and always comes to rest
 * with one item selected in its middle, between two lines. With cyclic on, the items repeat
 * endlessly. Used by {@link DateTimePicker} and {@link DataPickerDialog}.
 */
public class LoopView extends View {

    /**
     * Called from computeScroll when a snap settles; setSelectedItemPosition never calls it.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(LoopView view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private List<String> items = new ArrayList<String>();
    private float textSize;
    private int itemTextColor = 0xFFAAAAAA;
    private int selectedItemTextColor = 0xFF333333;
    private int visibleItemCount = 5;
    private boolean cyclic;
    /** Distance scrolled, in px: item i is centred at offset i * itemHeight(). */
    private float offset;
    /**
     * The scroller's position already added to offset. The scroller always starts from 0, so
     * computeScroll adds only the change since the previous frame.
     */
    private int scrollerLastY;
    private float lastY;
    /**
     * downY is where the finger went down, for the touch-slop test; lastY is the previous event's
     * y, for move deltas.
     */
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        // A copy, so later changes to the caller's list do not alter the wheel; null gives an
        // empty wheel.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<String>(items);
        // Reads the old offset against the new count, so a position past the end wraps (30 with 24
        // items gives 6). It then stores that position back onto an item boundary. An empty list
        // gives 0.
        setSelectedItemPosition(Math.min(getSelectedItemPosition(), Math.max(0, getItemCount() - 1)));
        requestLayout();
    }

    /**
     * DateWheel overrides this and getItemText to compute its days instead of storing them.
     */
    protected int getItemCount() {
        return items.size();
    }

    protected String getItemText(int position) {
        return items.get(position);
    }

    public void setItemTextSize(float px) {
        // The position is read before the change, because the same offset points at a different
        // item once the item height changes.
        int selected = getSelectedItemPosition();
        textSize = px;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    /** Rounded up to an odd number, so one item is in the middle. */
    public void setVisibleItemCount(int count) {
        // Even counts gain one, e.g. 4 becomes 5; zero and negative counts become 1.
        visibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest item and wraps into 0..count-1. For example, offset 130 with
        // height 40 gives round(3.25) = 3, and a cyclic offset of -40 with 5 items gives 4.
        return wrap(Math.round(offset / itemHeight()), count);
    }

    public void setSelectedItemPosition(int position) {
        // Stops any running fling or snap, so it cannot move the new offset afterwards.
        scroller.forceFinished(true);
        // Negative positions are treated as 0.
        offset = Math.max(0, position) * itemHeight();
        invalidate();
    }

    private float itemHeight() {
        // Each row is two text sizes high, e.g. 36 px for 18 px text.
        return textSize * 2f;
    }

    private static int wrap(int index, int count) {
        int r = index % count;
        return r < 0 ? r + count : r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        // The sample string sets a minimum width. Only the first 200 items are measured, so
        // DateWheel's tens of thousands of days are not all formatted here.
        float widest = paint.measureText("0000-00-00 000");
        for (int i = 0; i < Math.min(getItemCount(), 200); i++) {
            widest = Math.max(widest, paint.measureText(getItemText(i)));
        }
        // One text size of margin on each side of the widest text. The height is exactly
        // visibleItemCount rows.
        int width = (int) (widest + textSize * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        float h = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        paint.setTextSize(textSize);
        paint.setColor(selectedItemTextColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(getPaddingLeft(), centerY - h / 2, getWidth() - getPaddingRight(), centerY - h / 2, paint);
        canvas.drawLine(getPaddingLeft(), centerY + h / 2, getWidth() - getPaddingRight(), centerY + h / 2, paint);
        if (count == 0) {
            return;
        }
        // One extra row on each side, so rows that are partly scrolled into view are drawn.
        int half = visibleItemCount / 2 + 1;
        int centre = Math.round(offset / h);
        // Shift that centres the glyphs vertically on a row's y, taken from the font's ascent and
        // descent.
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        for (int k = centre - half; k <= centre + half; k++) {
            if (!cyclic && (k < 0 || k >= count)) {
                continue;
            }
            // Row k sits k*h below the first item, moved up by offset; e.g. with h 40, offset 100
            // and k 3, y is 20 px below the centre.
            float y = centerY + k * h - offset;
            // Distance from the centre as a fraction of half rows. Rows at or beyond 1 are
            // skipped; nearer rows fade from alpha 255 in the middle to about 76 at the edge.
            float distance = Math.abs(y - centerY) / (h * half);
            if (distance >= 1) {
                continue;
            }
            paint.setColor(k == centre ? selectedItemTextColor : itemTextColor);
            paint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(getItemText(wrap(k, count)), centerX, y + baseline, paint);
        }
        // Restored because the paint is shared, and the next draw uses it for the lines.
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel does not consume touches, so they go to the parent.
        if (getItemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                // Keeps a scrolling parent from taking over a gesture that started on the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down lowers offset, which brings earlier items to the
                    // middle. clamp keeps a non-cyclic wheel between its first and last item.
                    offset = clamp(offset - (event.getY() - lastY));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float velocity = velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFling) {
                    scrollerLastY = 0;
                    // Negated like the drag, so a downward fling scrolls to earlier items. The
                    // scroller gets very wide bounds; the wheel's own ends are enforced in
                    // computeScroll.
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else if (!dragging) {
                    // A tap above or below the middle moves that item into it.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Picks the item under the tap. For example, a tap 50 px below the centre with
                    // h 40 and offset 80 gives round(130/40) = 3.
                    snapTo(Math.round((offset + event.getY() - centerY) / itemHeight()));
                } else {
                    // A drag released too slowly to fling snaps to the nearest item.
                    snapTo(Math.round(offset / itemHeight()));
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearest item without flinging.
                snapTo(Math.round(offset / itemHeight()));
                recycleTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private float clamp(float value) {
        if (cyclic) {
            return value;
        }
        // Non-cyclic offsets stay within 0..(count-1)*h. Cyclic offsets are unbounded and wrapped
        // only when read.
        return Math.max(0, Math.min((getItemCount() - 1) * itemHeight(), value));
    }

    private void snapTo(int index) {
        if (!cyclic) {
            // Out-of-range targets stop at the ends unless the wheel is cyclic.
            index = Math.max(0, Math.min(getItemCount() - 1, index));
        }
        float target = index * itemHeight();
        scrollerLastY = 0;
        // A 200 ms scroll over the remaining distance. pendingSnap marks that the listener should
        // fire when it ends.
        scroller.startScroll(0, 0, 0, Math.round(target - offset), 200);
        postInvalidateOnAnimation();
        pendingSnap = true;
    }

    private boolean pendingSnap;

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Adds only the change since the previous frame; clamp stops offset at the ends of a
            // non-cyclic wheel.
            offset = clamp(offset + (y - scrollerLastY));
            scrollerLastY = y;
            // A fling that reaches an end of a non-cyclic wheel stops there and is treated as a
            // snap. The pendingSnap test keeps a snap that is heading to an end from being cut
            // short.
            if (!cyclic && (offset <= 0 || offset >= (getItemCount() - 1) * itemHeight()) && !pendingSnap) {
                scroller.forceFinished(true);
                pendingSnap = true;
            }
            postInvalidateOnAnimation();
            if (!scroller.isFinished()) {
                return;
            }
        }
        // Runs once the scroller is idle: either a snap has just ended, or a fling left offset
        // more than half a pixel off an item.
        if (scroller.isFinished() && (pendingSnap || Math.abs(offset - Math.round(offset / itemHeight()) * itemHeight()) > 0.5f)) {
            if (pendingSnap) {
                pendingSnap = false;
                // Exact alignment, removing the rounding left over from the scroller's integer
                // steps.
                offset = Math.round(offset / itemHeight()) * itemHeight();
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, getSelectedItemPosition());
                }
            } else if (!dragging) {
                // Starts the final snap, whose end comes back through the pendingSnap branch. It
                // is skipped during a drag, while offset follows the finger.
                snapTo(Math.round(offset / itemHeight()));
            }
        }
    }
}
