/*
 * Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, not served here): a value
 * axis, labelled outside the chart, with room above the highest value.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private float mSpaceTop = 10f;

    /** Outside the chart, the only place this chart draws the labels. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    @Override
    protected float extraSpaceTop(float range) {
        return range * mSpaceTop / 100f;
    }
}
