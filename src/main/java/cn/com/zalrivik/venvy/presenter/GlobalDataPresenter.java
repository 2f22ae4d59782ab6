/*
 * Requests the global header data for a project and channel, and hands the body to the inherited
 * success listener on the UI thread. loadData signs channel, an optional ottToufang, project and
 * utctime into a token header. It then builds a GET URL carrying the same values and reports both
 * that URL and a successful body through ReportUtil. Every finished response updates the stored
 * clock from its headers, while start and error events are only logged.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyMD5Util;
import cn.com.venvy.common.utils.VenvyMapUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.url.UrlConfig;
import cn.com.zalrivik.venvy.utils.ReportUtil;
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取global.json互动层的头部信息
 */

public class GlobalDataPresenter extends NetworkPresenter {


    public GlobalDataPresenter(Context context, ILocationModel locationModel) {
        super(context, locationModel);
    }

    @Override
    public void connect() {
        super.connect();
        loadData();
    }


    private void loadData() {
        // The put order channel, ottToufang, project, utctime fixes the JSON text that is signed
        // below.
        Map<String, String> postParam = new LinkedHashMap<>();

        final String utcTime = String.valueOf(UnixUtil.getUnix(mContext));
        //频道id
        postParam.put("channel", mLocationModel.getChannelId());

        // Added only when the static platform exists and its business id is "ott", and the URL
        // branch below repeats this test so the signed values and the query agree.
        if (LocationPresenter.mPlatFrom != null&& TextUtils.equals(LocationPresenter.mPlatFrom.getPlatformInfo().getBuId(), "ott")) {
            postParam.put("ottToufang", String.valueOf(mLocationModel.isAccurate()));
        }
        postParam.put("project", mLocationModel.getProjectId());
        //时间戳
        postParam.put("utctime", utcTime);

        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson((LinkedHashMap<String, String>) postParam), mLocationModel.getPackageName());

        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        header.put("identity", mLocationModel.getIdentity());
        // When no platform is set, the URL has no ottToufang, as in the params.
        String url = "";
        // url starts empty and is always replaced by one of these two branches.
        if (LocationPresenter.mPlatFrom != null && TextUtils.equals(LocationPresenter.mPlatFrom.getPlatformInfo().getBuId(), "ott")) {
                // For example, project "p1", channel "c9", accurate true and time 1700 give
                // ...?utctime=1700&project=p1&channel=c9&ottToufang=true.
                url = UrlConfig.NDK_URL_FLOW_GLOBAL + "?utctime=" + utcTime + "&project=" + mLocationModel.getProjectId() + "&channel=" + mLocationModel.getChannelId() + "&ottToufang=" + mLocationModel.isAccurate();
        } else {
                url = UrlConfig.NDK_URL_FLOW_GLOBAL + "?utctime=" + utcTime + "&project=" + mLocationModel.getProjectId() + "&channel=" + mLocationModel.getChannelId();
        }

        ReportUtil.reportManual(this, "The interactive layer videoos global url:" + url);

        // The empty parameter map leaves the query string as the only place the values travel.
        HttpRequest httpRequest = HttpRequest.get(url, header, new HashMap<String, String>());
        httpRequest.setPriority(Priority.HIGH);
        httpRequest.needEncrypted(true);
        httpRequest.setRetryCount(2);
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestFinish(Request request, IResponse response) {
                UnixUtil.saveUnix(mContext,response.getHeaders());
                if (response.isSuccess()) {
                    final String body = response.getString();
                    // Reported before the listener check, so the result is reported even when no
                    // listener is set.
                    ReportUtil.reportManual(GlobalDataPresenter.this, "The interactive layer videoos global the result:" + body);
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
                VenvyLog.i("global", "request==start==" + request.toString());

            }

            @Override
            public void requestProgress(Request request, int current) {

            }

            @Override
            public void requestError(Request request, Exception exception) {
                // Errors are only logged, and the listener is not called.
                VenvyLog.e("global", "request===error=" + exception.toString());
            }
        });
    }
}
