/*
 * Forwards every scroll change of the ScrollView to one optional listener, passing itself with the
 * new and old offsets.
 */
package cn.com.dalsano.zalrivik.venvy.view.mgprepare;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each time it scrolls.
 */
public class ObservableBounceScrollView extends ScrollView {
    private ScrollViewBounceListener mScrollViewListener;

    public ObservableBounceScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewBounceListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The listener is called after super, and only when one is set; setting a new one replaces
        // the old.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
