/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a fix from the phone's
 * own location providers, or an error code with its text when there is none (0 is success).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The app may not read the phone's location. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider is enabled and no fix is known. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The phone's providers give no address, so there is none. */
    public String getAddress() {
        return "";
    }
}
