/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeResult): the answer to
 * a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public final class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
