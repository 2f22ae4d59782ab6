/*
 * Posts the stored framework structure and a version string to the version-update endpoint, and
 * passes the reply body to the inherited success listener on the UI thread. The platform comes
 * from the constructor argument. With the model constructor, or when it is still null, it comes
 * from LocationPresenter's static field, and its business id picks the version string. Unlike the
 * config, flow and global requests, no token header is built and no response plugin is set.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.venvy.Platform;
import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyPreferenceHelper;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.url.UrlConfig;
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取所有框架的版本号
 */

public class FrameworkUpdatePresenter extends NetworkPresenter {

    Platform mPlatform = null;

    public FrameworkUpdatePresenter(Context context, Platform platform) {
        super(context, platform);
        mPlatform = platform;
    }

    public FrameworkUpdatePresenter(Context context, ILocationModel model) {
        super(context, model);
        mPlatform = LocationPresenter.mPlatFrom;
    }

    @Override
    public void connect() {
        super.connect();
        loadData();
    }

    private void loadData() {
        Map<String, String> postParam = new LinkedHashMap<>();
        final String utcTime = String.valueOf(UnixUtil.getUnix(mContext));

        // Holds the "struct_json" value stored in the "video++_os" preferences, or "{}" when none
        // is stored.
        postParam.put("nodes", VenvyPreferenceHelper.getString(mContext, "video++_os", "struct_json","{}"));
        //时间戳
        postParam.put("utctime", utcTime);

        // Re-read at request time, so a platform set after construction is still used.
        if (mPlatform == null) {
            mPlatform = LocationPresenter.mPlatFrom;
        }
        // For "ott" the version gets an "OTT_" prefix, so a server version "2.1" is sent as
        // "OTT_2.1".
        if (mPlatform != null && TextUtils.equals(mPlatform.getPlatformInfo().getBuId(),"ott")) {
            postParam.put("version", "OTT_"+UrlConfig.getServerVersion());
        }else {
            postParam.put("version", UrlConfig.getServerVersion());
        }

        // Only utctime goes in the query, while the map passed to post also carries it along with
        // nodes and version.
        String url = UrlConfig.NDK_URL_VERSION_UPDATE + "?utctime=" + utcTime;
        VenvyLog.i("=====allversionsurl====" + url);

        HttpRequest httpRequest = HttpRequest.post(url, postParam);
        httpRequest.setRetryCount(2);
        httpRequest.needEncrypted(true);
        // Unlike the other requests here, this also checks getReport for null before attaching it.
        if (LocationPresenter.mPlatFrom != null &&LocationPresenter.mPlatFrom.getReport()!= null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        httpRequest.setPriority(Priority.HIGH);
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestFinish(Request request, IResponse response) {
                // Logged before the success check, so failed responses are logged too.
                VenvyLog.i("=====allversions====" + response.getString());
                UnixUtil.saveUnix(mContext,response.getHeaders());
                if (response.isSuccess()) {
                    final String body = response.getString();
                    if (mSuccessListener != null) {
                        VenvyUIUtil.runOnUIThread(new Runnable() {
                            public void run() {
                                mSuccessListener.loadSuccess(body);
                            }
                        });
                    }
                }
            }

            @Override
            public void startRequest(Request request) {
            }

            @Override
            public void requestProgress(Request request, int current) {

            }

            // Errors are dropped, and the listener is not called.
            @Override
            public void requestError(Request request, Exception exception) {

            }
        });
    }

}
