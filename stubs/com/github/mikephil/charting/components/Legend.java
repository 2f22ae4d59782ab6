/*
 * Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, not served here): the legend,
 * one coloured square and label per data set, centred below the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendForm { SQUARE }

    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;

    /** Centred below the chart, the only place this legend is drawn. */
    public void setPosition(LegendPosition position) {
    }

    /** Squares, the only form this legend draws. */
    public void setForm(LegendForm form) {
    }

    /** In dp; 0 leaves the squares out. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** Space between entries, in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
