/*
 * Stand-in for the AMap navigation SDK (com.autonavi.tbt.TrafficFacilityInfo): a traffic facility
 * report that only the navigation engine makes; the engine is not rebuilt, so only the type is
 * named.
 */
package com.autonavi.tbt;

public final class TrafficFacilityInfo {
    private TrafficFacilityInfo() {
    }
}
