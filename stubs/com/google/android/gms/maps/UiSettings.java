/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): the map's own
 * buttons. The stand-in map draws no buttons, so the settings have nothing to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
