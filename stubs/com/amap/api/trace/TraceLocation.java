/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace.TraceLocation): one recorded point of a
 * track, in degrees, with its time in milliseconds.
 */
package com.amap.api.trace;

public final class TraceLocation {
    private final double latitude;
    private final double longitude;
    private final long time;

    public TraceLocation(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
