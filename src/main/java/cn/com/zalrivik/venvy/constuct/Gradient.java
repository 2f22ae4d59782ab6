/*
 * Reads a gradient from its JSON object once, at construction, into final fields: both points
 * always exist, while the color list is copied into an array or left null.
 */
package cn.com.zalrivik.venvy.constuct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A linear gradient background: from startPoint to endPoint (fractions of the element's size)
 * through backgroundColors.
 */
public class Gradient {
    private final Point startPoint;
    private final Point endPoint;
    private final String[] backgroundColors;

    public Gradient(JSONObject json) {
        JSONObject start = json.optJSONObject("startPoint");
        JSONObject end = json.optJSONObject("endPoint");
        // A missing or non-object point becomes a Point built from an empty object, so both its
        // coordinates read 0 and the getters never return null.
        startPoint = new Point(start == null ? new JSONObject() : start);
        endPoint = new Point(end == null ? new JSONObject() : end);
        JSONArray colors = json.optJSONArray("backgroundColors");
        // Null only when backgroundColors is absent or not an array; an empty array gives a
        // zero-length array.
        backgroundColors = colors == null ? null : new String[colors.length()];
        for (int i = 0; colors != null && i < colors.length(); i++) {
            backgroundColors[i] = colors.optString(i);
        }
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public String[] getBackgroundColors() {
        return backgroundColors;
    }
}
