/*
 * Every touch goes to the optional listener first, before this view handles it. dispatchTouchEvent
 * gives each gesture a direction once it passes the touch slop. A vertical gesture goes on to the
 * ScrollView as usual. A sideways gesture sends one cancel to the ScrollView and its children,
 * then is swallowed until the next down. pointToView is a helper that finds the child under a
 * screen point.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that shows every touch to a listener first, so rows inside it can slide
 * sideways ({@link SlideView}); while a touch moves sideways the view does not scroll and its
 * children don't see a click.
 */
public class SlideScrollView extends ScrollView {

    public interface OnChildViewTouchListener {
        void onChildViewTouchEvent(MotionEvent ev);
    }

    /**
     * How far, in pixels, a finger must move before a gesture gets a direction.
     */
    private final int touchSlop;
    private OnChildViewTouchListener onChildViewTouchListener;
    private float downX;
    private float downY;
    /** 0 undecided, 1 vertical, 2 sideways. */
    private int direction;

    public SlideScrollView(Context context) {
        this(context, null);
    }

    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChildViewTouchListener(OnChildViewTouchListener listener) {
        onChildViewTouchListener = listener;
    }

    /**
     * The view that holds the screen point (rawX, rawY), looked for depth levels down from
     * parent (1: parent's own children), or null.
     */
    public View pointToView(int rawX, int rawY, ViewGroup parent, int depth) {
        Rect rect = new Rect();
        int[] location = new int[2];
        // Walks the children from last to first, so the one drawn on top wins where children
        // overlap. Children that are invisible or gone are skipped.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains(rawX, rawY)) {
                // Stops at depth 1 or at a view that is not a group. A deeper search falls back to
                // the matching group itself when none of its children holds the point.
                if (depth <= 1 || !(child instanceof ViewGroup)) {
                    return child;
                }
                View inner = pointToView(rawX, rawY, (ViewGroup) child, depth - 1);
                return inner != null ? inner : child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onChildViewTouchListener != null) {
            // The listener sees every event, including those swallowed below, before the direction
            // is worked out.
            onChildViewTouchListener.onChildViewTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Sideways needs more than the slop horizontally and more horizontal than
                    // vertical movement. For example, with slop 8, dx 20 and dy 5 is sideways. If
                    // neither branch matches, the gesture stays undecided and is checked again on
                    // the next move.
                    if (dx > touchSlop && dx > dy) {
                        direction = 2;
                        // A copy of the event is turned into a cancel, so the ScrollView and its
                        // children drop any pending scroll or press. The original event is left
                        // unchanged.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > touchSlop) {
                        direction = 1;
                    }
                }
                break;
        }
        // Returning true claims the sideways gesture without passing it on, so nothing scrolls.
        // direction stays 2 until the next down resets it.
        if (direction == 2) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
