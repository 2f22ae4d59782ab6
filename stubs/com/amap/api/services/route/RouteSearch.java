/*
 * Stand-in for the AMap search SDK (com.amap.api.services.route.RouteSearch): only the listener
 * that the app implements; it starts no route search.
 */
package com.amap.api.services.route;

public final class RouteSearch {
    private RouteSearch() {
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }
}
