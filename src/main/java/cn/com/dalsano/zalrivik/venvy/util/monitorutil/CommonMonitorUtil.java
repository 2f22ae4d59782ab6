/*
 * Sends a GET to each monitor's exposure or click address through the live platform's request
 * connector, one request per monitor, and reads no reply here. A null list sends nothing.
 */
package cn.com.dalsano.zalrivik.venvy.util.monitorutil;

import android.content.Context;
import android.text.TextUtils;

import cn.com.dalsano.zalrivik.venvy.domain.MonitorBean;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.venvy.common.http.HttpRequest;

import java.util.List;

/**
 * Calls the third-party monitor addresses of an ad when it shows and when it is clicked.
 */
public class CommonMonitorUtil {

    public static void exposureMonitor(Context context, List<MonitorBean> monitors) {
        if (monitors != null) {
            for (MonitorBean monitor : monitors) {
                call(monitor.getExposureUrl());
            }
        }
    }

    public static void clickMonitor(Context context, List<MonitorBean> monitors) {
        if (monitors != null) {
            for (MonitorBean monitor : monitors) {
                call(monitor.getClickUrl());
            }
        }
    }

    /**
     * Null and empty addresses are skipped, so a monitor with only an exposure address is passed
     * over on click.
     */
    private static void call(String url) {
        if (!TextUtils.isEmpty(url)) {
            LiveOsManager.sLivePlatform.getRequestConnect().connect(HttpRequest.get(url), null);
        }
    }
}
