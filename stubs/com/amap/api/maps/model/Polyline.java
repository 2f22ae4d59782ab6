/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polyline): a line on the map that keeps
 * its points and visibility.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private boolean visible;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        visible = options.visible;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
