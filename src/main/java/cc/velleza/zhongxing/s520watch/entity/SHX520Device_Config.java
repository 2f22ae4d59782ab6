/*
 * Holds a watch's reported settings as public fields exposed only through getters, so whatever
 * fills it assigns the fields directly. Being Serializable lets it travel inside a Device. The
 * switch-like settings come in different types: Fanghuoqiang, BluetoothState, CowNoti and
 * FRIDState are Strings, while PowerState and KeyLockState are ints and IsPerdometerRunning is a
 * boolean. Readers must therefore compare each setting in its own type, for example
 * "true".equals(getFanghuoqiang()) rather than a boolean test.
 */
package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * The settings a watch reports: numbers, modes, switches and school times.
 */
public class SHX520Device_Config implements Serializable {
    public String ButtonNo1;
    public String ButtonNo2;
    public String SOSNo;
    public String ListenNo;
    /** 1 default, 2 trajectory */
    public int WorkMode;
    public int PowerState;
    /** HH:mm */
    public String PowerOnTime;
    public String PowerOffTime;
    public int KeyLockState;
    /** firewall, "true" or "false" */
    public String Fanghuoqiang;
    public String BluetoothState;
    public String CowNoti;
    public String FRIDState;
    /**
     * The campus times are Dates, while the power on and off times are Strings, so the two kinds
     * are formatted differently.
     */
    public Date EnterCampusTime;
    public Date LeaveCampusTime;
    public boolean IsPerdometerRunning;
    /**
     * Target and finished step counts are plain ints with no check between them, and both default
     * to 0 when unset.
     */
    public int TargetStepCount;
    public int FinishStepCount;
    public String Reward;

    public String getBluetoothState() {
        return BluetoothState;
    }

    public String getButtonNo1() {
        return ButtonNo1;
    }

    public String getButtonNo2() {
        return ButtonNo2;
    }

    public String getCowNoti() {
        return CowNoti;
    }

    public Date getEnterCampusTime() {
        return EnterCampusTime;
    }

    public String getFRIDState() {
        return FRIDState;
    }

    public String getFanghuoqiang() {
        return Fanghuoqiang;
    }

    public int getFinishStepCount() {
        return FinishStepCount;
    }

    public boolean getIsPerdometerRunning() {
        return IsPerdometerRunning;
    }

    public int getKeyLockState() {
        return KeyLockState;
    }

    public Date getLeaveCampusTime() {
        return LeaveCampusTime;
    }

    public String getListenNo() {
        return ListenNo;
    }

    public String getPowerOffTime() {
        return PowerOffTime;
    }

    public String getPowerOnTime() {
        return PowerOnTime;
    }

    public int getPowerState() {
        return PowerState;
    }

    public String getReward() {
        return Reward;
    }

    public String getSOSNo() {
        return SOSNo;
    }

    public int getTargetStepCount() {
        return TargetStepCount;
    }

    public int getWorkMode() {
        return WorkMode;
    }
}
