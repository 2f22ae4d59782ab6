/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to an
 * address-to-point search, which the app never makes; it only names the type.
 */
package com.amap.api.services.geocoder;

public final class GeocodeResult {
    private GeocodeResult() {
    }
}
