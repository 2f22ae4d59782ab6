package cc.velleza.zhongxing.s520watch.entity;

import java.util.Date;

/**
 * One line of the legacy pedometer's report: steps, time, calories, distance and walking time.
 */
public class SHX009PedometerReport {
    public int Count;
    public Date Dt;
    public String K;
    public String Mi;
    public String StrLength;

    public int getCount() {
        return Count;
    }

    public Date getDt() {
        return Dt;
    }

    public String getK() {
        return K;
    }

    public String getMi() {
        return Mi;
    }

    public String getStrLength() {
        return StrLength;
    }
}
