/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings): the map's own buttons. The
 * stand-in map draws no buttons, so the settings have nothing to show.
 */
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
