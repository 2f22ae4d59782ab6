/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polygon): a polygon on
 * the map, with the corners it was made from.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }
}
