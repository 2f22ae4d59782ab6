package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;

/**
 * A binding of the user to a watch (R_GetBindDevicesByLoginName_V3); IsMain marks the main
 * guardian's binding.
 */
public class Device_Bind implements Serializable {
    public String Serialnumber;
    public boolean IsMain;
    public Device Dev;
}
