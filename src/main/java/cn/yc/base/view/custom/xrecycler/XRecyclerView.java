/*
 * Adds pull-to-refresh and load-more indicators to a RecyclerView without header or footer views.
 * It grows the top and bottom padding to make room and draws rings or a line in that space in
 * draw. Touch handling turns a downward drag at the top into pullDistance, and letting go past the
 * threshold calls refresh(). An idle-scroll listener runs checkLoadMore, which calls onLoadMore
 * once the last item shows. The isRefreshing, isLoadingData and isNoMore flags are shared by
 * padding, drawing and the triggers. The caller must end each load with refreshComplete,
 * loadMoreComplete or setNoMore, or no new one starts.
 */
package cn.yc.base.view.custom.xrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView with pull-to-refresh and load-more. Pulling down at the top shows a growing
 * ring; let go past {@link #REFRESH_DISTANCE_DP} and it spins while
 * {@link LoadingListener#onRefresh()} runs, until {@link #refreshComplete()}. Scrolling to the
 * last item calls {@link LoadingListener#onLoadMore()} (when load-more is on and there is more)
 * with a spinning ring at the bottom, until {@link #loadMoreComplete()} or
 * {@link #setNoMore(boolean)}; with no more, a short line ends the list.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * The threshold is scaled by density. At density 2 it needs 128 px of pullDistance, which is
     * 256 px of finger travel because the ring moves at half speed.
     */
    static final int REFRESH_DISTANCE_DP = 64;
    /**
     * The height of the space added to the padding for a spinning ring or the no-more line.
     */
    private static final int INDICATOR_DP = 48;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float density;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private int loadingMoreProgressStyle;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * -1 marks that no pull start point is recorded.
     */
    private float pullStartY = -1;
    private float pullDistance;
    /**
     * The layout's own padding, captured once; updatePadding adds the indicator space on top of
     * it.
     */
    private int basePaddingTop;
    private int basePaddingBottom;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF888888);
        // Without this a ViewGroup may skip draw() and go straight to its children, so the
        // indicators would never be painted.
        setWillNotDraw(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checks only once scrolling stops, so a fling that reaches the end loads after it
                // settles.
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning load-more off clears any pending load flag and removes the bottom space.
        if (!enabled) {
            isLoadingData = false;
            updatePadding();
        }
    }

    /** The look of the load-more indicator; every style shows as the spinning ring here. */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    /** Shows the refreshing ring and asks the listener to refresh, as a pull would. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null && !isRefreshing) {
            isRefreshing = true;
            updatePadding();
            scrollToPosition(0);
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        isRefreshing = false;
        // A refresh restarts paging, so it clears no-more and the load-more flag too.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        updatePadding();
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        updatePadding();
    }

    private void updatePadding() {
        int indicator = (int) (INDICATOR_DP * density);
        // While refreshing, the top space is a fixed indicator height; otherwise it follows the
        // pull, which is 0 when idle.
        int top = basePaddingTop + (isRefreshing ? indicator : (int) pullDistance);
        int bottom = basePaddingBottom + (isLoadingData || (isNoMore && loadingMoreEnabled) ? indicator : 0);
        // setPadding triggers a new layout, so it is skipped when nothing changed, as on most move
        // events.
        if (top != getPaddingTop() || bottom != getPaddingBottom()) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        invalidate();
    }

    private void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || isLoadingData || isNoMore || isRefreshing) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        // This is the adapter position of the last laid-out child; a load needs it at or after the
        // final item, with no further room to scroll down.
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last >= adapter.getItemCount() - 1 && !canScrollVertically(1)) {
            isLoadingData = true;
            updatePadding();
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pullRefreshEnabled || isRefreshing || loadingListener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the DOWN was not seen here, the first MOVE becomes the start point.
                if (pullStartY < 0) {
                    pullStartY = e.getRawY();
                }
                float dy = e.getRawY() - pullStartY;
                // A pull only starts when the list is at its top. It keeps going while
                // pullDistance > 0, so dragging back up can shrink the ring to 0.
                if (!canScrollVertically(-1) && (dy > 0 || pullDistance > 0)) {
                    // The ring follows the finger at half speed.
                    pullDistance = Math.max(0, dy / 2);
                    updatePadding();
                    // Consuming the event keeps the list from scrolling under the growing ring.
                    if (pullDistance > 0) {
                        return true;
                    }
                } else {
                    // The start point follows the finger while no pull is possible, so a later
                    // pull is measured from where the list reached its top.
                    pullStartY = e.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2, a release with pullDistance of 128 or more refreshes; less just
                // snaps the space away.
                boolean pulledEnough = pullDistance >= REFRESH_DISTANCE_DP * density;
                pullDistance = 0;
                pullStartY = -1;
                updatePadding();
                if (pulledEnough) {
                    refresh();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float indicator = INDICATOR_DP * density;
        float size = 20 * density;
        float cx = getWidth() / 2f;
        if (isRefreshing || pullDistance > 0) {
            // The ring is centred in the top space: half the indicator height while refreshing,
            // half the pull otherwise.
            float cy = basePaddingTop + (isRefreshing ? indicator : pullDistance) / 2f;
            // While pulling, the arc grows from 0 to 330 degrees at the threshold; halfway, 64 px
            // at density 2, gives 165.
            float sweep = isRefreshing ? 270 : Math.min(1f, pullDistance / (REFRESH_DISTANCE_DP * density)) * 330;
            drawRing(canvas, cx, cy, size, sweep, isRefreshing);
        }
        if (isLoadingData) {
            drawRing(canvas, cx, getHeight() - basePaddingBottom - indicator / 2f, size, 270, true);
        } else if (isNoMore && loadingMoreEnabled) {
            float cy = getHeight() - basePaddingBottom - indicator / 2f;
            canvas.drawLine(cx - size, cy, cx + size, cy, paint);
        }
    }

    private void drawRing(Canvas canvas, float cx, float cy, float size, float sweep, boolean spin) {
        ring.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // 0.36 degrees per millisecond is one full turn per second; a ring that isn't spinning
        // starts at -90, the top.
        float start = spin ? (SystemClock.uptimeMillis() * 0.36f) % 360 : -90;
        canvas.drawArc(ring, start, sweep, false, paint);
        if (spin) {
            // Each spinning frame asks for the next, so the animation stops once the flags clear
            // and no spinning ring is drawn.
            postInvalidateOnAnimation();
        }
    }
}
