/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback): hears
 * that a MapView's map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
