/*
 * Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, not served here): the
 * chart's description. Callers only switch it off, so it holds no text and the chart draws none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
