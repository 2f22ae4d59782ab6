package cc.velleza.zhongxing.s520watch.entity;

/**
 * A WiFi network offered for the watch's set-up.
 */
public class WifiInfo {
    public String SSID;
    public String BSSID;
}
