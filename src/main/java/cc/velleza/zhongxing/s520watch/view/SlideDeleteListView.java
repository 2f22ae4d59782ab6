package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are {@link SlideView}s: each touch is handed to the row it began on too,
 * so a row can be slid open to uncover its delete button.
 */
public class SlideDeleteListView extends ListView {
    private SlideView focusedItemView;

    public SlideDeleteListView(Context context) {
        super(context);
    }

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            focusedItemView = row instanceof SlideView ? (SlideView) row : null;
        }
        if (focusedItemView != null) {
            MotionEvent rowEvent = MotionEvent.obtain(event);
            rowEvent.offsetLocation(-focusedItemView.getLeft(), -focusedItemView.getTop());
            focusedItemView.onRequireTouchEvent(rowEvent);
            rowEvent.recycle();
        }
        return super.onTouchEvent(event);
    }
}
