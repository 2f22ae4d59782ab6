package cc.velleza.zhongxing.s520watch.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a button from sending the same request twice in a row: each view has one lock, and a
 * tap within {@link #LOCK_TIME} ms of the last accepted one finds it locked.
 */
public class RequestLock {
    /** How long, in ms, a lock holds after an accepted tap. */
    public static final long LOCK_TIME = 1500;
    private static final Map<View, RequestLock> LOCKS = new WeakHashMap<View, RequestLock>();

    private long lockedAt = -1;

    public static RequestLock getRequestLock(View view) {
        synchronized (LOCKS) {
            RequestLock lock = LOCKS.get(view);
            if (lock == null) {
                lock = new RequestLock();
                LOCKS.put(view, lock);
            }
            return lock;
        }
    }

    /**
     * True while the lock holds; otherwise takes the lock for the next {@link #LOCK_TIME} ms and
     * returns false, so the caller goes on with its request.
     */
    public synchronized boolean locked() {
        long now = SystemClock.elapsedRealtime();
        if (lockedAt >= 0 && now - lockedAt < LOCK_TIME) {
            return true;
        }
        lockedAt = now;
        return false;
    }
}
