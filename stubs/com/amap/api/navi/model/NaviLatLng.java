/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi.model.NaviLatLng): a point in degrees.
 */
package com.amap.api.navi.model;

public class NaviLatLng {
    public final double latitude;
    public final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
