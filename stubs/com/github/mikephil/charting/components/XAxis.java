/*
 * Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, not served here): the x axis,
 * whose labels the bar chart draws below its bars.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /** Below the bars, the only place this chart draws the labels. */
    public void setPosition(XAxisPosition position) {
    }
}
