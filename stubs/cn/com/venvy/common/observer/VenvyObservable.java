/*
 * Stand-in for the cn.com.venvy SDK's VenvyObservable: observers registered under keys, and
 * notifyObservers, which tells those of one key, on the calling thread.
 */
package cn.com.venvy.common.observer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenvyObservable {
    private final Map<String, List<VenvyObserver>> mObservers = new HashMap<>();

    public synchronized void addObserver(String key, VenvyObserver observer) {
        List<VenvyObserver> observers = mObservers.get(key);
        if (observers == null) {
            observers = new ArrayList<>();
            mObservers.put(key, observers);
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(String key, VenvyObserver observer) {
        List<VenvyObserver> observers = mObservers.get(key);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** Publishes a change: each observer of the key hears of it. */
    public void notifyObservers(String key, Bundle value) {
        List<VenvyObserver> observers;
        synchronized (this) {
            List<VenvyObserver> registered = mObservers.get(key);
            if (registered == null) {
                return;
            }
            observers = new ArrayList<>(registered);
        }
        for (VenvyObserver observer : observers) {
            observer.notifyChanged(this, key, value);
        }
    }
}
