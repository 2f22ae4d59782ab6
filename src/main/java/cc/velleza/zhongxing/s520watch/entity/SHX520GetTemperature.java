package cc.velleza.zhongxing.s520watch.entity;

/**
 * A body temperature measurement: Value is degrees Celsius times 100.
 */
public class SHX520GetTemperature {
    public double Value;
    public String Desc;
    public boolean IsNormal;

    public String getDesc() {
        return Desc;
    }

    public double getValue() {
        return Value;
    }

    public boolean isIsNormal() {
        return IsNormal;
    }
}
