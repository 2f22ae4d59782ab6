package cc.velleza.zhongxing.s520watch.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels a year chart's x axis, whose bars stand at 1 (January) to 12 (December), with month
 * names; other positions stay blank.
 */
public class MouthAxisValueFormatter implements IAxisValueFormatter {
    private final String[] months;

    public MouthAxisValueFormatter(String[] months) {
        this.months = months;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int month = Math.round(value);
        if (months == null || month < 1 || month > months.length || Math.abs(value - month) > 0.01f) {
            return "";
        }
        return months[month - 1];
    }
}
