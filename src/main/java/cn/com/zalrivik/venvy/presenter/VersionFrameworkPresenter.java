/*
 * Requests version data for the platform when connect is called. The request is signed with a
 * token over utctime alone and sent as a GET to NDK_URL_VERSION plus UrlConfig.getServerVersion(),
 * with utctime in the query. A successful response's raw body is handed to mSuccessListener on the
 * UI thread. Errors are only logged.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyMD5Util;
import cn.com.venvy.common.utils.VenvyMapUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.url.UrlConfig;
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * funaction:平台兼容
 */

public class VersionFrameworkPresenter extends NetworkPresenter {

    public VersionFrameworkPresenter(Context context, ILocationModel iLocationModel) {
        super(context, iLocationModel);
    }

    @Override
    public void connect() {
        // The parent connect runs first, then the request is issued.
        super.connect();
        loadData();
    }

    private void loadData() {

        // utctime is the only signed field, so the token JSON holds that single entry.
        Map<String, String> map = new LinkedHashMap<>();
        String utctime = String.valueOf(UnixUtil.getUnix(mContext));
        map.put("utctime", utctime);
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson(map), mLocationModel.getPackageName());
        Map<String, String> head = new HashMap<>();
        head.put("token", token);
        head.put("identity", mLocationModel.getIdentity());
        // With utctime "100", the URL is NDK_URL_VERSION + getServerVersion() + "?utctime=100".
        HttpRequest httpRequest = HttpRequest.get(UrlConfig.NDK_URL_VERSION + UrlConfig.getServerVersion()
                + "?utctime=" + utctime, head, new HashMap<String, String>());
        httpRequest.setRetryCount(2);
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestError(Request request, Exception e) {
                // Errors are logged and no listener is called.
                VenvyLog.i("=====cof====" + e);
            }

            @Override
            public void requestFinish(Request request, IResponse response) {
                // Headers are saved through UnixUtil before the success check, so this runs for
                // failed responses too.
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (!response.isSuccess()) {
                    return;
                }
                // There is no emptiness check here, so an empty or absent body is still passed to
                // the listener.
                final String data = response.getString();
                VenvyLog.i("=====cof====" + data);
                // The listener is read when the response arrives, so a listener set after connect
                // but before the reply still receives it.
                if (mSuccessListener != null) {
                    VenvyUIUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mSuccessListener.loadSuccess(data);
                        }
                    });
                }
            }

            @Override
            public void requestProgress(Request request, int current) {

            }

            @Override
            public void startRequest(Request request) {

            }
        });
    }
}
