package cc.velleza.zhongxing.s520watch.entity;

import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A watch as GetDeviceDetial returns it (and as Device_Bind.Dev holds it).
 */
public class Device implements Serializable {
    public String SerialNumber;
    public String DeviceName;
    public int DeviceTypeID;
    public int DDType;
    public Location LastLocation;
    public SHX520Device_Config SHX520Device_Config;
    /** radius in metres of the safe-area circle */
    public int GF_Width;
    public double GF_Offset_Lat;
    public double GF_Offset_Lng;
    /** end of the service period */
    public Date OutDatetime;

    /** The supported model this device type id stands for, or null. */
    public VellezaConfig.SupportDeviceType getSupportDeviceType() {
        for (VellezaConfig.SupportDeviceType type : VellezaConfig.SupportDeviceType.values()) {
            if (type.getType() == DeviceTypeID) {
                return type;
            }
        }
        return null;
    }

    public int getDDType() {
        return DDType;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getDeviceTypeID() {
        return DeviceTypeID;
    }

    public double getGF_Offset_Lat() {
        return GF_Offset_Lat;
    }

    public double getGF_Offset_Lng() {
        return GF_Offset_Lng;
    }

    public int getGF_Width() {
        return GF_Width;
    }

    public Date getOutDatetime() {
        return OutDatetime;
    }

    public SHX520Device_Config getSHX520Device_Config() {
        return SHX520Device_Config;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    /** The watch's last reported position and state. */
    public static class Location implements Serializable {
        public double OffsetLat;
        public double OffsetLng;
        public boolean IsOnline;
        public Date GpsTime;
        /** battery percentage */
        public int Electricity;
        /** 1 GPS, 2 LBS, 3 WiFi */
        public int LocationType;

        public int getElectricity() {
            return Electricity;
        }

        public Date getGpsTime() {
            return GpsTime;
        }

        public int getLocationType() {
            return LocationType;
        }
    }
}
