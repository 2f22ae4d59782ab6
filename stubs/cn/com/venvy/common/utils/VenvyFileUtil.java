/*
 * Stand-in for the cn.com.venvy SDK's VenvyFileUtil: the SDK's cache folder and file checks.
 */
package cn.com.venvy.common.utils;

import android.content.Context;

import java.io.File;

public class VenvyFileUtil {

    /** The app's cache folder, without a trailing separator. */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static boolean isExistFile(String path) {
        return path != null && new File(path).exists();
    }
}
