/*
 * Turns a list item into a swipeable row: build wraps the item in a SwipeMenuLayout with three
 * coloured icon buttons, and the layout scrolls its own content sideways to uncover them.
 * setContentView must run before build, and setVisibility and setOnClickListener need build to
 * have run, since swipeMenuLayout is null until then. On each touch the layout either leaves the
 * gesture to the item and buttons or takes it as a drag, and on release it snaps fully open or
 * shut with a Scroller animation. Hiding or showing a button changes how far the row can slide, so
 * the row is then snapped shut.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import cc.velleza.zhongxing.s520watch.R;

/**
 * Wraps a list item in a swipe menu: swiping left uncovers the right menu buttons
 * (R.id.right_menu_1, the delete button, and R.id.right_menu_2), swiping right uncovers
 * R.id.left_menu. Hidden menu buttons take no room. A tap on a menu button closes the menu and
 * runs its listener; a tap on the item while the menu is open only closes it.
 */
public class SwipeMenuBuilder {
    private View contentView;
    private SwipeMenuLayout swipeMenuLayout;

    public SwipeMenuBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public SwipeMenuBuilder build() {
        Context context = contentView.getContext();
        // The layout keeps a reference back to this builder, which is how getSwipeMenuBuilder
        // finds it again from the row view alone.
        swipeMenuLayout = new SwipeMenuLayout(context, this);
        // The item keeps its size; the wrapper gets its own copy of the item's layout params.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        swipeMenuLayout.addView(contentView, lp == null
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new ViewGroup.LayoutParams(lp));
        // The layout reads its buttons by child index, so this order matters: right_menu_2 is
        // added before right_menu_1 and therefore sits next to the item, with the red delete
        // button at the far right edge.
        swipeMenuLayout.addView(menuButton(context, R.id.left_menu, 0xFF1E88E5, android.R.drawable.ic_menu_info_details));
        swipeMenuLayout.addView(menuButton(context, R.id.right_menu_2, 0xFFFB8C00, android.R.drawable.ic_menu_edit));
        swipeMenuLayout.addView(menuButton(context, R.id.right_menu_1, 0xFFE53935, android.R.drawable.ic_menu_delete));
        return this;
    }

    private static View menuButton(Context context, int id, int color, int icon) {
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setBackgroundColor(color);
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER);
        // Being clickable, the button consumes a tap on itself, so the layout's own onTouchEvent
        // never sees that tap.
        button.setClickable(true);
        return button;
    }

    /** The swipe menu that replaces the item view. */
    public ViewGroup getSwipeMenuLayout() {
        return swipeMenuLayout;
    }

    /** The builder of the swipe menu that itemView is, or null when it is none. */
    public static SwipeMenuBuilder getSwipeMenuBuilder(View itemView) {
        // The instanceof test also yields null for a null view.
        return itemView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) itemView).builder : null;
    }

    public SwipeMenuBuilder setVisibility(int menuId, boolean visible) {
        // The search covers the whole row, the item's own views included; an id found nowhere
        // leaves everything unchanged.
        View menu = swipeMenuLayout.findViewById(menuId);
        if (menu != null) {
            menu.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The open width was computed from the old set of visible buttons; hiding right_menu_2
            // while the row is open two buttons wide would otherwise leave it scrolled past its
            // new limit of one button.
            swipeMenuLayout.close(false);
        }
        return this;
    }

    public SwipeMenuBuilder setOnClickListener(int menuId, final View.OnClickListener listener) {
        View menu = swipeMenuLayout.findViewById(menuId);
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row folds first, even when the listener is null, so a tap on any wired
                    // button always closes it.
                    swipeMenuLayout.close(true);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /** Child 0 is the item, child 1 the left menu, children 2 and 3 the right menus. */
    static class SwipeMenuLayout extends ViewGroup {
        final SwipeMenuBuilder builder;
        private final Scroller scroller;
        private final int touchSlop;
        /**
         * Every button has this width; at density 2 it is 144 px.
         */
        private final int menuWidth;
        private float downX;
        private float downY;
        private float lastX;
        /**
         * Set once a mostly horizontal move passes touchSlop; lastX is the previous x, so each
         * move scrolls only by its own step.
         */
        private boolean dragging;

        SwipeMenuLayout(Context context, SwipeMenuBuilder builder) {
            super(context);
            this.builder = builder;
            scroller = new Scroller(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            menuWidth = (int) (72 * context.getResources().getDisplayMetrics().density);
        }

        private int leftRoom() {
            // Zero when the left button is hidden, so the row cannot slide right at all.
            return getChildAt(1).getVisibility() == GONE ? 0 : menuWidth;
        }

        /**
         * Sums the visible right buttons: both visible at 144 px gives 288, one gives 144.
         */
        private int rightRoom() {
            int room = 0;
            for (int i = 2; i < getChildCount(); i++) {
                room += getChildAt(i).getVisibility() == GONE ? 0 : menuWidth;
            }
            return room;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // An unspecified width, as under a horizontally scrolling parent, falls back to the
            // item's own width.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            // The item fills the row while the buttons sit just outside it, the left one at
            // negative x and the right ones past the right edge, so only scrolling brings them in:
            // scrollX -144 shows the left button, +288 shows both right ones.
            getChildAt(0).layout(0, 0, width, height);
            getChildAt(1).layout(-menuWidth, 0, 0, height);
            int x = width;
            for (int i = 2; i < getChildCount(); i++) {
                View menu = getChildAt(i);
                // Gone buttons are skipped, so the visible ones pack against the item.
                if (menu.getVisibility() != GONE) {
                    menu.layout(x, 0, x + menuWidth, height);
                    x += menuWidth;
                }
            }
        }

        void close(boolean smooth) {
            if (smooth) {
                smoothScrollTo(0);
            } else {
                // Stopping the animation first keeps computeScroll from moving the row again after
                // the snap.
                scroller.abortAnimation();
                scrollTo(0, 0);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Touch x is in view coordinates while the content is scrolled, so downX + scrollX is
            // the point within the item's 0..width span; with width 1080 and scrollX 288, a tap at
            // 900 maps to 1188 and goes to a button, while one at 500 maps to 788 and is taken
            // here.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN passes through here before any child sees it, so the down
                    // position is recorded even when a child then takes the gesture.
                    downX = ev.getX();
                    downY = ev.getY();
                    lastX = downX;
                    dragging = false;
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // While open, a touch on the item itself only closes the menu.
                    return getScrollX() != 0 && downX + getScrollX() >= 0 && downX + getScrollX() <= getWidth();
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    // Only a move past the slop that is more horizontal than vertical becomes a
                    // drag; a vertical one stays with the parent list, and
                    // requestDisallowInterceptTouchEvent keeps the parent from taking the rest of
                    // a horizontal one.
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    // lastX stays at downX here, so the first move handled in onTouchEvent scrolls
                    // by the whole distance since the down.
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Claiming the down makes the later events of a gesture no child took come
                    // here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // When this layout is itself the touch target, onInterceptTouchEvent is not
                    // asked again, so drag detection repeats here, by horizontal distance alone.
                    if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        // A finger moving left lowers x and raises scrollX, uncovering the right
                        // buttons; the result is clamped to the room on each side.
                        int scrollX = (int) (getScrollX() - (ev.getX() - lastX));
                        scrollTo(Math.max(-leftRoom(), Math.min(rightRoom(), scrollX)), 0);
                    }
                    lastX = ev.getX();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // With rightRoom 288, a release at 150 passes the half-way 144 and opens
                        // to 288, while a release at 100 closes.
                        int scrollX = getScrollX();
                        // Past half of the menu it opens, otherwise it closes.
                        if (scrollX > rightRoom() / 2 && rightRoom() > 0) {
                            smoothScrollTo(rightRoom());
                        } else if (scrollX < -leftRoom() / 2 && leftRoom() > 0) {
                            smoothScrollTo(-leftRoom());
                        } else {
                            smoothScrollTo(0);
                        }
                    } else {
                        // A tap without a drag closes the row, which is how a tap on an open row's
                        // item only closes it.
                        smoothScrollTo(0);
                    }
                    dragging = false;
                    return true;
            }
            return super.onTouchEvent(ev);
        }

        private void smoothScrollTo(int destX) {
            int scrollX = getScrollX();
            // The animation takes 3 ms per pixel, so closing from 288 takes 864 ms.
            scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
            invalidate();
        }

        @Override
        public void computeScroll() {
            // Each frame applies the scroller's next position and asks for another draw until the
            // scroller reports it has finished.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
            }
        }
    }
}
