/*
 * Stand-in for the cn.com.venvy SDK's VenvyColorUtil: a colour from the layout data in the form
 * that android.graphics.Color.parseColor reads.
 */
package cn.com.venvy.common.utils;

public class VenvyColorUtil {

    /**
     * Adds a missing "#", widens "#RGB" to "#RRGGBB", and moves the alpha of a web-style
     * "#RRGGBBAA" to the front ("#AARRGGBB").
     */
    public static String parseColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        } else if (hex.length() == 8) {
            hex = hex.substring(6) + hex.substring(0, 6);
        }
        return "#" + hex;
    }
}
