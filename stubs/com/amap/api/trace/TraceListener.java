/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace.TraceListener): hears the end of a
 * LBSTraceClient query, on the main looper.
 */
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    /** The processed track, its length in metres and the seconds spent standing still. */
    void onFinished(int lineID, List<LatLng> points, int distance, int waitingTime);
}
