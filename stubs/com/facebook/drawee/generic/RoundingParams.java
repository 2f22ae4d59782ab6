/*
 * Stand-in for Fresco's RoundingParams (com.facebook.fresco, which needs its native pool here): a
 * round or round-cornered image, with an optional border (radius and width in pixels).
 */
package com.facebook.drawee.generic;

public class RoundingParams {

    private boolean mRoundAsCircle;
    private float mCornersRadius;
    private int mBorderColor;
    private float mBorderWidth;

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new RoundingParams();
        params.mCornersRadius = radius;
        return params;
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        mRoundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return mRoundAsCircle;
    }

    public float getCornersRadius() {
        return mCornersRadius;
    }

    public RoundingParams setBorder(int color, float width) {
        mBorderColor = color;
        mBorderWidth = width;
        return this;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }
}
