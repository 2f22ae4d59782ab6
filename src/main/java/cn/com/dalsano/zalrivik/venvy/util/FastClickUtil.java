package cn.com.dalsano.zalrivik.venvy.util;

import android.os.SystemClock;

public class FastClickUtil {
    private static long sLastClickTime;

    /**
     * True for a tap within the given time of the last tap that was let through.
     */
    public static synchronized boolean isFastClick(int millis) {
        long now = SystemClock.uptimeMillis();
        if (sLastClickTime != 0 && now - sLastClickTime < millis) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
