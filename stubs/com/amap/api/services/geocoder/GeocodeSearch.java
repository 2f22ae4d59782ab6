/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch), whose servers
 * are not reached: a reverse geocoding query is answered on the main looper, with code 0, by an
 * address made from the point itself (its coordinates, formatted).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        String address = String.format(Locale.US, "%.5f°%s, %.5f°%s",
                Math.abs(p.getLatitude()), p.getLatitude() < 0 ? "S" : "N",
                Math.abs(p.getLongitude()), p.getLongitude() < 0 ? "W" : "E");
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
        final OnGeocodeSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onRegeocodeSearched(result, 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
