/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): the
 * services here are these stand-ins, which are always present, so the status is SUCCESS and there
 * is never an error dialog to show.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Shows the dialog that resolves errorCode, if any; true when one is shown. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
