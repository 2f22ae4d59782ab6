/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker that
 * keeps its position, title, icon and info window state; remove() takes it off the map that added
 * it.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.function.Consumer;

public final class Marker {
    private final Collection<Object> overlays;
    private final Consumer<Marker> infoWindowChanged;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by the map, which passes its overlay list and hears of info window changes. */
    public Marker(MarkerOptions options, Collection<Object> overlays, Consumer<Marker> infoWindowChanged) {
        this.overlays = overlays;
        this.infoWindowChanged = infoWindowChanged;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    // Flatness and rotation only change how a marker is drawn, and nothing is drawn.
    public void setFlat(boolean flat) {
    }

    public void setRotation(float rotation) {
    }

    public void showInfoWindow() {
        if (!infoWindowShown && overlays.contains(this)) {
            infoWindowShown = true;
            infoWindowChanged.accept(this);
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            infoWindowChanged.accept(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        hideInfoWindow();
        overlays.remove(this);
    }
}
