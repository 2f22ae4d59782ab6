package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * A point given as fractions of an element's width (x) and height (y).
 */
public class Point {
    private final double x;
    private final double y;

    public Point(JSONObject json) {
        x = json.optDouble("x", 0);
        y = json.optDouble("y", 0);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
