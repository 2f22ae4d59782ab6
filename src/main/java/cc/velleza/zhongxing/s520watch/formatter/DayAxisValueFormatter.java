/*
 * Labels chart axis ticks with the integer part of the value, but blanks the tick whose integer
 * part equals the truncated axis maximum; with a maximum of 7.0, a value of 7.4 gives "" and 6.9
 * gives "6".
 */
package cc.velleza.zhongxing.s520watch.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        int valueInt = (int) value;
        int maxValue = (int) axis.getAxisMaximum();
        String title = valueInt + "";
        return valueInt == maxValue ? "" : title;
    }

}
