package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * The attributes of one element of a layout tree: its id (which also names the field of the
 * node's data it shows), place and size in px, colours, text size, corner radius, gradient, the
 * look it takes once voted (clickStatus), and the action of a click on it.
 */
public class Attribute {
    private final String _id;
    private final String x;
    private final String y;
    private final String realWidth;
    private final String realHight;
    private final String locationType;
    private final JSONObject clickStatus;
    private final Gradient gradient;
    private final String backgroundColor;
    private final String textColor;
    private final float fontSize;
    private final float cornerRadius;
    private final String text;
    private final String action;

    public Attribute(JSONObject json) {
        _id = json.optString("_id");
        x = json.optString("x", "0");
        y = json.optString("y", "0");
        realWidth = json.optString("realWidth");
        realHight = json.optString("realHight");
        locationType = json.optString("locationType");
        clickStatus = json.optJSONObject("clickStatus");
        JSONObject gradientJson = json.optJSONObject("gradient");
        gradient = gradientJson == null ? null : new Gradient(gradientJson);
        backgroundColor = json.optString("backgroundColor");
        textColor = json.optString("textColor");
        fontSize = (float) json.optDouble("fontSize", 14);
        cornerRadius = (float) json.optDouble("cornerRadius", 0);
        text = json.optString("text");
        action = json.optString("action");
    }

    public Gradient getGradient() {
        return gradient;
    }

    public String get_id() {
        return _id;
    }

    public String getRealWidth() {
        return realWidth;
    }

    public String getRealHight() {
        return realHight;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public JSONObject getClickStatus() {
        return clickStatus;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public String getText() {
        return text;
    }

    /**
     * "SLOT_CLOSE", "SLOT_LINK" or the id of a slot that leads to another node; empty when the
     * element takes no click.
     */
    public String getAction() {
        return action;
    }
}
