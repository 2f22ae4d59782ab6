package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switches it on, scans, and keeps the last scan's networks.
 */
public class WifiAdmin {
    private static WifiAdmin instance;
    private final WifiManager wifiManager;
    private List<ScanResult> wifiList;

    private WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new WifiAdmin(context);
        }
        return instance;
    }

    /**
     * Asks for Wi-Fi to be on; true when it is on already or the request was accepted.
     */
    public boolean OpenWifi() {
        if (wifiManager == null) {
            return false;
        }
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    public void startScan() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    /**
     * Takes the networks of the latest scan, each named network once (the strongest), hidden
     * ones left out.
     */
    public void setWifiList() {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        List<ScanResult> list = new ArrayList<ScanResult>();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID == null || result.SSID.length() == 0) {
                    continue;
                }
                int same = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).SSID.equals(result.SSID)) {
                        same = i;
                        break;
                    }
                }
                if (same < 0) {
                    list.add(result);
                } else if (result.level > list.get(same).level) {
                    list.set(same, result);
                }
            }
        }
        wifiList = list;
    }

    public List<ScanResult> getWifiList() {
        return wifiList;
    }

    /**
     * The current connection, or null without Wi-Fi.
     */
    public WifiInfo getWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
