/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition): where
 * the camera looks and how near it is.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
