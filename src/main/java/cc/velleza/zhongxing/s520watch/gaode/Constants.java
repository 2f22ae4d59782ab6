package cc.velleza.zhongxing.s520watch.gaode;

import com.amap.api.maps.model.LatLng;

/**
 * Where the phone is, as last located on the AMap pages.
 */
public class Constants {
    /** The phone's last location. */
    public static LatLng CurrentLatLng;
    /** City code of that location. */
    public static String CurrentCityCode;
}
