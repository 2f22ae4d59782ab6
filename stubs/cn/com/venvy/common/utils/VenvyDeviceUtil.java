/*
 * Stand-in for the cn.com.venvy SDK's VenvyDeviceUtil: the device's language, the kind of client
 * and the user agent that the requests carry.
 */
package cn.com.venvy.common.utils;

import android.content.Context;
import android.os.Build;

public class VenvyDeviceUtil {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getClient() {
        return "android";
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL);
    }
}
