/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener): hears each fix
 * or error of an AMapLocationClient, on the main looper.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
