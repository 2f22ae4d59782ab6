/*
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipelayout, whose R it cannot find here). Its
 * last child is the surface and its first child the bottom view, which lies under the surface at
 * the right edge. Dragging the surface to the left uncovers the bottom view; on release the layout
 * opens when more than half of it shows, else it closes. open() and close() do the same in code.
 * Listeners hear when it has opened or closed, and a double tap is reported with whether it hit
 * the surface.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * LayDown is the only mode here; the library also has PullOut, where the bottom view slides in
     * along with the surface.
     */
    public enum ShowMode { LayDown }

    /**
     * This listener has only the open and close calls; the library's listener also hears when
     * opening and closing start, each drag update and the hand's release.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final GestureDetector mGestures;
    private final int mTouchSlop;
    private DoubleClickListener mDoubleClickListener;
    private boolean mOpen;
    /** How far the surface is moved to the left, in pixels, while dragged or settling. */
    private int mOffset;
    private boolean mDragging;
    private ValueAnimator mSettle;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    View surface = getSurfaceView();
                    boolean onSurface = surface != null && e.getX() >= surface.getLeft() && e.getX() < surface.getRight();
                    mDoubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
                }
                return true;
            }
        });
    }

    /** The bottom view lies still under the sliding surface, the only mode this layout has. */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Only one bottom view at the right edge is used; the library also places bottom views at the
     * left, top and bottom edges, chosen by drag edge.
     */
    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = right - left;
            bottomView.layout(width - getPaddingRight() - bottomView.getMeasuredWidth(), bottomView.getTop(),
                    width - getPaddingRight(), bottomView.getBottom());
        }
        if (!mDragging && (mSettle == null || !mSettle.isRunning())) {
            mOffset = mOpen ? getDragDistance() : 0;
        }
        moveSurface(mOffset);
    }

    private void moveSurface(int offset) {
        mOffset = offset;
        View surface = getSurfaceView();
        if (surface != null && getBottomView() != null) {
            surface.offsetLeftAndRight(getPaddingLeft() - offset - surface.getLeft());
        }
    }

    private void settle(final boolean open, boolean smooth) {
        if (mSettle != null) {
            mSettle.cancel();
        }
        int target = open ? getDragDistance() : 0;
        if (!smooth || !isLaidOut() || target == mOffset) {
            moveSurface(target);
            setOpen(open);
            return;
        }
        mSettle = ValueAnimator.ofInt(mOffset, target);
        mSettle.setDuration(200);
        mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSurface((Integer) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    setOpen(open);
                }
            }
        });
        mSettle.start();
    }

    private void setOpen(boolean open) {
        if (mOpen == open) {
            return;
        }
        mOpen = open;
        for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (getDragDistance() > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void startDrag() {
        mDragging = true;
        if (mSettle != null) {
            mSettle.cancel();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && getDragDistance() > 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    int offset = mDownOffset - (int) (ev.getX() - mDownX);
                    moveSurface(Math.max(0, Math.min(getDragDistance(), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Opens only past half the drag distance and ignores fling speed; the library
                    // also weighs the release velocity and uses different thresholds depending on
                    // whether the layout was open before the drag.
                    settle(mOffset > getDragDistance() / 2, true);
                }
                return true;
            default:
                return true;
        }
    }
}
