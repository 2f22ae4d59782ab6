/*
 * Fetches the per-video config, either from a CDN URL that the model supplies or from the flow
 * endpoint with a query built here, and delivers the body to the inherited success listener on the
 * UI thread. loadData signs a small ordered parameter map into a token header. It then sends a GET
 * whose own parameter map is empty, so the values reach the server only through the URL. Each
 * finished response updates the stored clock from its headers, and errors are only logged.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.net.Uri;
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
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 云端和自建的流标config.json
 */

class FlowDataPresenter extends NetworkPresenter {


    public FlowDataPresenter(Context context, ILocationModel locationModel) {
        super(context, locationModel);
    }

    @Override
    public void connect() {
        super.connect();
        loadData();
    }


    private void loadData() {
        // A non-empty value here is used as the request URL unchanged.
        String cdnurl = mLocationModel.getConfigCdnUrl();

        Map<String, String> postParam = new LinkedHashMap<>();
        final String utcTime = String.valueOf(UnixUtil.getUnix(mContext));

        // ottToufang is signed only when the static platform's business id equals "ott", and it is
        // left out when no platform is set.
        if (LocationPresenter.mPlatFrom != null && TextUtils.equals(LocationPresenter.mPlatFrom.getPlatformInfo().getBuId(), "ott")) {
            postParam.put("ottToufang", String.valueOf(mLocationModel.isAccurate()));
        }
        //时间戳
        postParam.put("utctime", utcTime);
        //视频ID
        postParam.put("v", mLocationModel.getVideoId());
        //加密
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson((LinkedHashMap<String, String>) postParam), mLocationModel.getPackageName());

        // Builds the URL only when the model gave none. The query carries the same values that
        // were signed, so the token header matches them.
        if (TextUtils.isEmpty(cdnurl)) {
            if (LocationPresenter.mPlatFrom != null && TextUtils.equals(LocationPresenter.mPlatFrom.getPlatformInfo().getBuId(), "ott")) {
                // The video id is URI-encoded in the URL while the signed map holds it raw, so an
                // id "a b" is signed as "a b" but sent as "a%20b".
                cdnurl = UrlConfig.NDK_URL_FLOW + "?utctime=" + utcTime + "&v=" + Uri.encode(mLocationModel.getVideoId()) + "&ottToufang=" + mLocationModel.isAccurate();
            } else {
                cdnurl = UrlConfig.NDK_URL_FLOW + "?utctime=" + utcTime + "&v=" + Uri.encode(mLocationModel.getVideoId());
            }

        }
        VenvyLog.i("======cdnurl=======" + cdnurl);

        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        header.put("identity", mLocationModel.getIdentity());
        HttpRequest httpRequest = HttpRequest.get(cdnurl, header, new HashMap<String, String>());


        httpRequest.setPriority(Priority.HIGH);
        httpRequest.needEncrypted(true);
        //重试两次
        httpRequest.setRetryCount(2);
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        // This is the same response plugin as in the config and global requests, set on the shared
        // connection before connecting.
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestFinish(Request request, IResponse response) {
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

            @Override
            public void requestError(Request request, Exception exception) {
                // Failures are logged only, and the listener is never called, so no result reaches
                // callers.
                VenvyLog.e("====请求错误===" + exception);
            }
        });
    }
}
