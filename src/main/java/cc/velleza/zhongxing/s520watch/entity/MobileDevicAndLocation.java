/*
 * Read-only view of a watch position: the fields are filled from outside and read through getters.
 * There are no setters and no logic.
 */
package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;

/**
 * A watch's current position (GetMobileDevicAndLocation).
 */
public class MobileDevicAndLocation implements Serializable {
    public String Serialnumber;
    public String DeviecName;
    public double OffsetLat;
    public double OffsetLng;
    public String Address;
    /** 1 GPS, 2 LBS, 3 WiFi */
    public int Lty;
    /**
     * GpsTime stays a String here, while Device.Location holds it as a Date, so it is not parsed.
     */
    public String GpsTime;
    /**
     * Electricity is a short here, where Device.Location uses an int.
     */
    public short Electricity;

    public String getAddress() {
        return Address;
    }

    public String getDeviecName() {
        return DeviecName;
    }

    public short getElectricity() {
        return Electricity;
    }

    public String getGpsTime() {
        return GpsTime;
    }

    public int getLty() {
        return Lty;
    }

    public double getOffsetLat() {
        return OffsetLat;
    }

    public double getOffsetLng() {
        return OffsetLng;
    }

    public String getSerialnumber() {
        return Serialnumber;
    }
}
