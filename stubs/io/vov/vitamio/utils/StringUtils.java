/*
 * Stand-in for Vitamio's StringUtils (io.vov.vitamio, native and not served here): a play time in
 * milliseconds as the player shows it, "mm:ss", or "hh:mm:ss" from an hour on.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    public static String generateTime(long millis) {
        long seconds = Math.max(0L, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
