/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), whose network
 * location servers are not reached: it reports the phone's location from Android's LocationManager,
 * first the newest last known fix, then the updates of every enabled provider every 2 s (a
 * once-location client stops after its first fix). With no provider and no fix, or without the
 * permission, it reports an error code. Reports arrive on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::onFix;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        try {
            List<String> providers = new ArrayList<>(manager.getProviders(true));
            Location newest = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (option.mockEnable || !fix.isMock())
                        && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            if (newest != null) {
                onFix(newest);
            }
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (newest == null && providers.isEmpty()) {
                report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES,
                        "no location provider is enabled"));
            }
            for (int i = 0; started && i < providers.size(); i++) {
                manager.requestLocationUpdates(providers.get(i), INTERVAL_MS, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
        }
    }

    private void onFix(Location fix) {
        if (started && (option.mockEnable || !fix.isMock())) {
            report(new AMapLocation(fix));
        }
    }

    private void report(final AMapLocation location) {
        if (option.onceLocation) {
            stopLocation();
        }
        main.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
