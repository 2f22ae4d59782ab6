/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNavi): the navigation engine, as
 * far as SimpleGPSNaviActivity drives it. The engine is not rebuilt: a walk route is the straight
 * line between the two points, reported to the listeners on the main thread, and so is the start.
 * Following the phone's GPS along it, with its prompts, is the device's.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private int routeCount;
    private boolean routeReady;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** A listener added is told that the engine is ready. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Plans a walk; false, and no callback, when a point is missing. */
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            return false;
        }
        final int[] routeIds = {++routeCount};
        routeReady = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess(routeIds);
                }
            }
        });
        return true;
    }

    /** Starts along the planned route; false when none is planned. */
    public boolean startNavi(final int naviType) {
        if (!routeReady) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onStartNavi(naviType);
                }
            }
        });
        return true;
    }

    /** Following the route is left to the device, so there is nothing to stop. */
    public void stopNavi() {
    }

    public void destroy() {
        stopNavi();
        routeReady = false;
        listeners.clear();
        instance = null;
    }
}
