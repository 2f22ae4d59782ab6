package cc.velleza.zhongxing.s520watch.entity;

/**
 * Data the platform keeps for a watch under a key (SHX_Get_Device_CommandData), e.g. the fall-off
 * alarm setting as {"isOpen":true}.
 */
public class Device_extend {
    public String Serialnumber;
    public String Key;
    public String Conntext;

    /** The entry of that watch and key, or null. */
    public static Device_extend findDevice_extend(Device_extend[] extendArray, String serialnumber, String key) {
        if (extendArray == null) return null;
        for (Device_extend e : extendArray) {
            if (e != null && serialnumber != null && serialnumber.equals(e.Serialnumber) && key != null && key.equals(e.Key)) {
                return e;
            }
        }
        return null;
    }

    public String getConntext() {
        return Conntext;
    }
}
