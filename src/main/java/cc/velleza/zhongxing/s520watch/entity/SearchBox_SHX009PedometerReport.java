/*
 * StartTime stays null and HourCount 0 until their setters run. A StartTime of 08:00 with
 * HourCount 3 asks for 08:00 to 11:00.
 */
package cc.velleza.zhongxing.s520watch.entity;

import java.util.Date;

/**
 * Query of GetSHX009PedometerReport: HourCount hours from StartTime.
 */
public class SearchBox_SHX009PedometerReport {
    public String Serialnumber;
    public Date StartTime;
    public int HourCount;

    public void setHourCount(int HourCount) {
        this.HourCount = HourCount;
    }

    public void setSerialnumber(String Serialnumber) {
        this.Serialnumber = Serialnumber;
    }

    public void setStartTime(Date StartTime) {
        this.StartTime = StartTime;
    }
}
