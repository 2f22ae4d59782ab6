/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationServices):
 * the location service that a GoogleApiClient may add.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
