/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace.LBSTraceClient), whose road-matching servers
 * are not reached: a query answers from the points it is given. The track comes back as those
 * points in time order; its distance is the sum of the great-circle legs, and the waiting time adds
 * up the legs walked slower than 1 m/s. An empty query fails.
 */
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class LBSTraceClient {
    /** The coordinate type of AMap's own points; the stand-in converts no coordinates. */
    public static final int TYPE_AMAP = 1;

    private static final double STILL_SPEED = 1.0;
    private static LBSTraceClient instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    private LBSTraceClient() {
    }

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) {
            instance = new LBSTraceClient();
        }
        return instance;
    }

    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordinateType,
                                    final TraceListener listener) {
        final List<TraceLocation> track = new ArrayList<>(locations);
        track.sort(Comparator.comparingLong(TraceLocation::getTime));
        if (track.isEmpty()) {
            main.post(() -> listener.onRequestFailed(lineID, "no trace points"));
            return;
        }
        final List<LatLng> points = new ArrayList<>();
        double distance = 0, waitingMs = 0;
        for (TraceLocation location : track) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            if (!points.isEmpty()) {
                double leg = AMapUtils.calculateLineDistance(points.get(points.size() - 1), point);
                long ms = location.getTime() - track.get(points.size() - 1).getTime();
                distance += leg;
                if (ms > 0 && leg * 1000 / ms < STILL_SPEED) {
                    waitingMs += ms;
                }
            }
            points.add(point);
        }
        final int meters = (int) Math.round(distance), seconds = (int) (waitingMs / 1000);
        main.post(() -> listener.onFinished(lineID, points, meters, seconds));
    }
}
