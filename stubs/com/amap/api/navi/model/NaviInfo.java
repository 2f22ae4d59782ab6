/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi.model.NaviInfo): a navigation report that
 * only the navigation engine makes; the engine is not rebuilt, so only the type is named.
 */
package com.amap.api.navi.model;

public final class NaviInfo {
    private NaviInfo() {
    }
}
