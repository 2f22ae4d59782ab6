/*
 * Opens PullableWebViewActivity and pulls its refresh layout down with synthetic touch events. It
 * checks that the head starts hidden above the page, holds at the top while the refresh runs, and
 * slides back out once it is done.
 */
package com.jingchen.pulltorefresh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.velleza.zhongxing.s520watch.AppBoot;

import com.jingchen.pulltorefresh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page that refreshes when pulled down. */
@RunWith(RobolectricTestRunner.class)
public class PullableWebViewActivityTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // All events use x = 100; only y changes. Each event is recycled once it has been
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pulledPageShowsItsHeadUntilTheRefreshEnds() {
        PullableWebViewActivity activity = (PullableWebViewActivity) AppBoot.open(
                new Intent(RuntimeEnvironment.getApplication(), PullableWebViewActivity.class));
        ViewGroup layout = activity.findViewById(R.id.refresh_view);
        WebView web = activity.findViewById(R.id.content_view);
        assertEquals("http://blog.example/sample?viewmode=list", shadowOf(web).getLastLoadedUrl());
        // The head sits hidden above the page.
        View head = layout.getChildAt(0);
        assertTrue(head.getHeight() > 0);
        // Hidden means the head's top sits exactly one head height above the layout.
        assertEquals(-head.getHeight(), head.getTop());

        // Pulled down well past the head and let go: the head shows while the refresh ends.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // Twenty moves of 20 px each, from y = 30 to y = 410, make a pull of 400 px from the first
        // touch at 10.
        for (int y = 30; y <= 410; y += 20) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        AppBoot.waitMs(20);
        // While the finger is still down the head has moved into view.
        assertTrue(head.getTop() > 0);
        touch(layout, MotionEvent.ACTION_UP, 410);
        AppBoot.waitMs(400);
        // 400 ms after release the head rests at top 0 while the refresh runs.
        assertEquals(0, head.getTop());

        // Once the refresh is done the head slides away.
        AppBoot.waitMs(1500);
        // 1500 ms later the refresh has ended and the head is back at minus its height.
        assertEquals(-head.getHeight(), head.getTop());
    }
}
