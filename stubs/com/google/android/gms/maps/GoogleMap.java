/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), a renderer that
 * is not rebuilt: the map keeps what the code puts on it (markers, circles, polygons, polylines,
 * camera, listeners), answers from it and draws nothing. Camera moves take effect at once; an
 * animated move reports its end after its duration on the main looper, and a touch or a newer move
 * cancels it. Taps on the map view reach the marker and map click listeners, and a marker's info
 * window is the adapter's view laid over the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /** How near to a marker's point, in pixels, a tap selects the marker. */
    private static final int MARKER_TOUCH_RADIUS = 48;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> overlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private CancelableCallback runningCallback;
    private Runnable runningFinish;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, overlays, this::onInfoWindowChanged);
        overlays.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, overlays);
        overlays.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        overlays.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        overlays.add(polyline);
        return polyline;
    }

    /** Takes every marker, circle, polygon and line off the map. */
    public void clear() {
        for (Object overlay : overlays) {
            if (overlay instanceof Marker) {
                ((Marker) overlay).remove();
            }
        }
        overlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps and the end is posted at once here; the Maps SDK animates over a
        // default duration.
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, final long durationMs, final CancelableCallback callback) {
        final CameraPosition position = moveCamera(update);
        onMain(() -> {
            cancelAnimation(true);
            runningCallback = callback;
            runningFinish = new Runnable() {
                @Override
                public void run() {
                    if (runningFinish == this) {
                        runningFinish = null;
                        runningCallback = null;
                    }
                    if (onCameraChangeListener != null) {
                        onCameraChangeListener.onCameraChange(position);
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            };
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            main.postDelayed(runningFinish, durationMs);
        });
    }

    void cancelAnimation(boolean callBack) {
        CancelableCallback callback = runningCallback;
        if (runningFinish != null) {
            main.removeCallbacks(runningFinish);
        }
        runningFinish = null;
        runningCallback = null;
        if (callBack && callback != null) {
            callback.onCancel();
        }
    }

    CameraPosition moveCamera(CameraUpdate update) {
        CameraPosition position;
        if (update.bounds == null) {
            position = new CameraPosition(update.target, clampZoom(update.zoom));
        } else {
            LatLngBounds b = update.bounds;
            LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            double width = view.getWidth() - 2 * update.padding, height = view.getHeight() - 2 * update.padding;
            double spanLat = b.northeast.latitude - b.southwest.latitude;
            double spanLng = b.northeast.longitude - b.southwest.longitude;
            // The zoom at which the box's larger side just fills the view less its padding.
            double fit = Math.min(zoomToFit(width, spanLng), zoomToFit(height, spanLat));
            position = new CameraPosition(center, clampZoom((float) fit));
        }
        camera = position;
        onMain(this::placeInfoWindow);
        return position;
    }

    private static double zoomToFit(double pixels, double degrees) {
        if (degrees <= 0) {
            return MAX_ZOOM;
        }
        // A view of size 0 gives the lowest zoom here, where the Maps SDK throws
        // IllegalStateException for a bounds update.
        return pixels <= 0 ? MIN_ZOOM : Math.log(pixels / Projection.pixelsPerDegree(0) / degrees) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAnimation(true);
        }
    }

    /** A tap selects the newest marker near it, else clicks the map at that point. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                Marker marker = (Marker) overlay;
                Point p = projection.toScreenLocation(marker.getPosition());
                // A marker is hit within a radius of its point here, not by its icon's bounds as
                // in the Maps SDK.
                if (Math.hypot(p.x - x, p.y - y) <= MARKER_TOUCH_RADIUS) {
                    // A false or missing listener only opens the info window here; the Maps SDK
                    // also moves the camera onto the marker.
                    if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                    return;
                }
            }
        }
        // A tap away from markers leaves an open info window up here, where the Maps SDK closes
        // it.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }

    private void onInfoWindowChanged(Marker marker) {
        if (marker.isInfoWindowShown()) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
        } else if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
        onMain(this::layOutInfoWindow);
    }

    /** Lays the shown info window over the map view: the adapter's view, else the marker's title. */
    private void layOutInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
        Marker marker = infoWindowMarker;
        if (marker == null) {
            return;
        }
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        // Only the title shows here; the Maps SDK's default window also shows the snippet.
        if (infoWindow == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(0xFFFFFFFF);
            infoWindow = title;
        }
        if (infoWindow != null) {
            // Added as a live view here; the Maps SDK draws a snapshot of it, so later changes to
            // it do not show.
            view.addView(infoWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            placeInfoWindow();
        }
    }

    /** Keeps the info window's bottom centre on its marker's point. */
    private void placeInfoWindow() {
        Marker marker = infoWindowMarker;
        if (infoWindow != null && marker != null && marker.getPosition() != null) {
            Point point = getProjection().toScreenLocation(marker.getPosition());
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The window's bottom sits on the marker's point here, not above the marker's icon as
            // in the Maps SDK.
            infoWindow.setTranslationX(point.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setTranslationY(point.y - infoWindow.getMeasuredHeight());
        }
    }

    private void onMain(Runnable action) {
        // Calls from other threads are posted to the main looper here, while the Maps SDK throws
        // for them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Hears where the camera settled. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Hears the camera moving. */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Would hear taps on the my-location button, which the stand-in map does not draw. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
