/*
 * Installs a touch listener that, at the top or bottom edge, moves the first child by half the
 * drag past that edge and animates it back to 0 on release. The listener replaces any earlier one.
 */
package cn.com.dalsano.zalrivik.venvy.view.mgprepare;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Lets a ScrollView's content be pulled past its ends by half the drag, and springs it back on
 * release.
 */
public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(final ScrollView scrollView) {
        // Turns off the platform's own edge effect so only the translation shows.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // NaN means no drag start is known yet; it is set on the first move and cleared on up
            // or cancel.
            private float mStartY = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View content = scrollView.getChildAt(0);
                if (content == null) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        boolean atTop = !scrollView.canScrollVertically(-1);
                        boolean atBottom = !scrollView.canScrollVertically(1);
                        if (Float.isNaN(mStartY)) {
                            mStartY = event.getY();
                        }
                        // At the top, a finger 100 px below the start moves the content 50 px
                        // down.
                        float offset = (event.getY() - mStartY) / 2;
                        if ((atTop && offset > 0) || (atBottom && offset < 0)) {
                            content.setTranslationY(offset);
                            return true;
                        }
                        // Away from an edge, the start follows the finger and false lets the
                        // ScrollView scroll, so a pull is measured from where the edge was
                        // reached.
                        mStartY = event.getY();
                        content.setTranslationY(0);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mStartY = Float.NaN;
                        content.animate().translationY(0).setDuration(300).start();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
