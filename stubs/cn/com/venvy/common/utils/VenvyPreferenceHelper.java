/*
 * Stand-in for the cn.com.venvy SDK's VenvyPreferenceHelper: strings in a named private
 * SharedPreferences file.
 */
package cn.com.venvy.common.utils;

import android.content.Context;

public class VenvyPreferenceHelper {

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearData(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
