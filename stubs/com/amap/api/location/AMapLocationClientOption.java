/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): how an
 * AMapLocationClient locates.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation;
    boolean mockEnable;

    /** Report one fix, then stop. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    /** Report the newest fix once, then stop; it implies once-location. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocation |= latest;
        return this;
    }

    /** Whether fixes from a mock location app count. */
    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    /** High accuracy, the only mode used, takes every enabled provider; so does the client always. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
