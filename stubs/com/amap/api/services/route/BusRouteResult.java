/*
 * Stand-in for the AMap search SDK (com.amap.api.services.route.BusRouteResult): a route search
 * answer, which the app only names in its listener.
 */
package com.amap.api.services.route;

public final class BusRouteResult {
    private BusRouteResult() {
    }
}
