package cc.velleza.zhongxing.s520watch.entity;

/**
 * The legacy pedometer's current count: steps, walking time, calories (K) and distance (Mi).
 */
public class SHX009PedometerCur {
    public int Value;
    public String StrLength;
    public String K;
    public String Mi;

    public String getK() {
        return K;
    }

    public String getMi() {
        return Mi;
    }

    public String getStrLength() {
        return StrLength;
    }

    public int getValue() {
        return Value;
    }
}
