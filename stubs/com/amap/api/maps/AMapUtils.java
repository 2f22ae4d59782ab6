/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMapUtils): the distance between two points,
 * measured on the WGS84 ellipsoid by Android's Location.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private AMapUtils() {
    }

    /** Metres between the two points. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
