/*
 * Stand-in for Tencent Bugly (crash reporting and app upgrade service; not served by any
 * registry). It only remembers that the app started it, for Beta's upgrade checks.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    static Context applicationContext;
    static String appId;

    public static void init(Context context, String appId, boolean isDebug) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        Bugly.appId = appId;
        Log.i("Bugly", "started for app id " + appId + (isDebug ? " (debug)" : ""));
    }

    /** The context given to init, or null before the app started the service. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
