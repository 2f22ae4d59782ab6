/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker that keeps its
 * position, title, icon and info window state; remove() takes it off the map that added it.
 */
package com.amap.api.maps.model;

import java.util.Collection;
import java.util.function.Consumer;

public final class Marker {
    private final Collection<Object> overlays;
    private final Consumer<Marker> infoWindowChanged;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by the map, which passes its overlay list and hears of info window changes. */
    public Marker(MarkerOptions options, Collection<Object> overlays, Consumer<Marker> infoWindowChanged) {
        this.overlays = overlays;
        this.infoWindowChanged = infoWindowChanged;
        position = options.position;
        title = options.title;
        boolean cycled = options.icon == null && options.icons != null && !options.icons.isEmpty();
        icon = cycled ? options.icons.get(0) : options.icon;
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

    public void showInfoWindow() {
        if (!removed && !infoWindowShown) {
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
        removed = true;
        overlays.remove(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
