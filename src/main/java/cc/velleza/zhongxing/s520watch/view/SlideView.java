/*
 * A horizontal LinearLayout holding a content frame followed by an 80 dp delete holder. The row
 * slides by scrolling itself, with scrollX between 0 (closed) and holderWidth (open). Touches
 * arrive through onRequireTouchEvent. A drag sets the scroll directly. On release, and in shrink,
 * smoothScrollTo starts a Scroller, and computeScroll advances it on each redraw.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cc.velleza.zhongxing.s520watch.R;

/**
 * A list row that slides left to uncover a delete button (the RelativeLayout with id
 * R.id.holder) at its right end. The list it sits in hands it its touches through
 * {@link #onRequireTouchEvent(MotionEvent)}; the listener hears
 * {@link #SLIDE_STATUS_START_SCROLL} when a slide starts, then {@link #SLIDE_STATUS_ON} or
 * {@link #SLIDE_STATUS_OFF} when it settles open or closed.
 */
public class SlideView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    /**
     * Holds the row's own content; setContentView replaces whatever is in it.
     */
    private final FrameLayout contentView;
    private final RelativeLayout holder;
    private final Scroller scroller;
    /**
     * Width of the delete holder in pixels (80 dp), and also the largest scrollX.
     */
    private final int holderWidth;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float lastX;
    private float downX;
    private float downY;
    /**
     * True once the current gesture counts as a horizontal slide. It is reset on down, up and
     * cancel.
     */
    private boolean sliding;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        holderWidth = (int) (80 * getResources().getDisplayMetrics().density);
        contentView = new FrameLayout(context);
        // The content is MATCH_PARENT wide, so it fills the row and places the holder past the
        // right edge, where it shows only while the row is scrolled.
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = new RelativeLayout(context);
        holder.setId(R.id.holder);
        holder.setBackgroundColor(0xFFE53935);
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.addView(delete, iconParams);
        holder.setClickable(true);
        addView(holder, new LayoutParams(holderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    /** Slides closed. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /** Takes a touch of the list this row is in; horizontal drags slide it. */
    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch during a settle animation jumps straight to the animation's end, so
                // the drag starts from a steady scrollX.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollTo(scroller.getFinalX(), scroller.getFinalY());
                }
                downX = x;
                downY = y;
                lastX = x;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A slide starts only when the finger has moved past the slop horizontally and
                // more than twice as far horizontally as vertically. For example, with slop 8 and
                // dx 30, dy 10 slides but dy 20 does not. START_SCROLL is sent once per gesture.
                if (!sliding && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY) * 2) {
                    sliding = true;
                    notifySlide(SLIDE_STATUS_START_SCROLL);
                }
                if (sliding) {
                    // Moving the finger left raises scrollX and uncovers the holder; the result is
                    // clamped to 0..holderWidth. For example, at scrollX 20, a finger moving from
                    // 100 to 90 gives 20 - (-10) = 30.
                    int scrollX = (int) (getScrollX() - (x - lastX));
                    scrollTo(Math.max(0, Math.min(holderWidth, scrollX)), 0);
                }
                // lastX follows every move, even before sliding starts. The first slide step
                // therefore moves by the latest movement only, not by the whole distance since the
                // down.
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    // Past half of the button it opens, otherwise it closes.
                    boolean open = getScrollX() > holderWidth / 2;
                    // For example, with holderWidth 240 px (80 dp at density 3), a scrollX of 121
                    // opens and 120 closes.
                    smoothScrollTo(open ? holderWidth : 0);
                    // The listener hears the target state at release, before the animation ends.
                    notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                sliding = false;
                break;
        }
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel of travel; for example, 240 px takes 720 ms.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while the view draws. While the scroller runs, this applies its current offset
        // and asks for another frame, which calls back here until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
