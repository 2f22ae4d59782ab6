/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CircleOptions): a circle's centre and
 * radius in metres. Colours and stroke width only change drawing, and nothing is drawn.
 */
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
