/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle): a circle on
 * the map, which remove() takes off it.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Object> overlays;
    private final LatLng center;
    private final double radius;

    /** Made by the map, which passes its overlay list. */
    public Circle(CircleOptions options, Collection<Object> overlays) {
        this.overlays = overlays;
        center = options.center;
        radius = options.radius;
    }

    public void remove() {
        overlays.remove(this);
    }
}
