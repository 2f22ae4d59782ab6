package cn.com.zalrivik.venvy.listener;

import android.os.Bundle;

import cn.com.venvy.common.observer.VenvyObservable;
import cn.com.venvy.common.observer.VenvyObserver;

/**
 * Hears the play position that VideoPositionHelper publishes under "get_current_time".
 */
public abstract class VideoPositionObserver implements VenvyObserver {
    /**
     * The Bundle key of the position, in ms.
     */
    public static final String KEY_CURRENT_TIME = "current_time";

    @Override
    public void notifyChanged(VenvyObservable observable, String key, Bundle value) {
        if (value != null) {
            updatePosition(value.getLong(KEY_CURRENT_TIME));
        }
    }

    public abstract void updatePosition(long position);
}
