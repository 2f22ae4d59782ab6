/*
 * Stand-in for the cn.com.venvy SDK's VenvyObserver: told of a change published under a key.
 */
package cn.com.venvy.common.observer;

import android.os.Bundle;

public interface VenvyObserver {
    void notifyChanged(VenvyObservable observable, String key, Bundle value);
}
