/*
 * Stand-in for the cn.com.venvy SDK's VenvyLog: writes to the Android log.
 */
package cn.com.venvy.common.utils;

import android.util.Log;

public class VenvyLog {
    private static final String TAG = "Venvy";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
