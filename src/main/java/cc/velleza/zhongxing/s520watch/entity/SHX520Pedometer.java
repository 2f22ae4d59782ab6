package cc.velleza.zhongxing.s520watch.entity;

import java.util.Date;

/**
 * A watch's step count of one day; also cached in the table SHX520Pedometer.
 */
public class SHX520Pedometer {
    public String _id;
    public String Serialnumber;
    public Date UDate;
    public int Value;
    /** minutes east of UTC of the phone that cached it */
    public int TimeZoneOffset;

    public String getSerialnumber() {
        return Serialnumber;
    }

    public Date getUDate() {
        return UDate;
    }

    public int getValue() {
        return Value;
    }

    public String get_id() {
        return _id;
    }

    public void setTimeZoneOffset(int TimeZoneOffset) {
        this.TimeZoneOffset = TimeZoneOffset;
    }

    public void setValue(int Value) {
        this.Value = Value;
    }

    public void setSerialnumber(String Serialnumber) {
        this.Serialnumber = Serialnumber;
    }

    public void setUDate(Date UDate) {
        this.UDate = UDate;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
