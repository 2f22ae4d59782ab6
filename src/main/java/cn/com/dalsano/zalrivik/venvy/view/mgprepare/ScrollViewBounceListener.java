/*
 * Receives each scroll change of an ObservableBounceScrollView, with the new and old offsets.
 */
package cn.com.dalsano.zalrivik.venvy.view.mgprepare;

public interface ScrollViewBounceListener {
    void onScrollChanged(ObservableBounceScrollView scrollView, int x, int y, int oldX, int oldY);
}
