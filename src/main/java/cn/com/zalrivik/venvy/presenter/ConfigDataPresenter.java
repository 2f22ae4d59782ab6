/*
 * Posts the local video's type, Base64 path and a timestamp to the video config endpoint, and
 * hands the returned body to the inherited success listener on the UI thread. connect runs the
 * superclass connect first, then loadData builds the request. The parameters are signed into a
 * token header, sent with an identity header, and the same map is sent as the POST parameters.
 * Every finished response updates the stored clock from its headers before success is checked.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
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
 * videoos的config.json
 */

class ConfigDataPresenter extends NetworkPresenter {


    public ConfigDataPresenter(Context context, ILocationModel locationModel) {
        super(context, locationModel);
    }

    @Override
    public void connect() {
        super.connect();
        loadData();
    }


    private void loadData() {

        // A LinkedHashMap keeps insertion order, so the JSON that is signed for the token follows
        // the order of the puts below.
        Map<String, String> postParam = new LinkedHashMap<>();

        final String utcTime = String.valueOf(UnixUtil.getUnix(mContext));

        //本地视频的标识
        postParam.put("local", String.valueOf(mLocationModel.getVideoType()));
        //base64编码之后的本地视频数据
        postParam.put("url", mLocationModel.getVideoBase64Path());
        //时间戳
        postParam.put("utctime", utcTime);

        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson(postParam), mLocationModel.getPackageName());

        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        header.put("identity", mLocationModel.getIdentity());

        //端上主动上报请求地址
        ReportUtil.reportManual(this, "The interactive layer videoos config url:" + UrlConfig.NDK_URL_VIDEO + HttpRequest.buildUrlWithParams(UrlConfig.NDK_URL_VIDEO, postParam));
        HttpRequest httpRequest = HttpRequest.post(UrlConfig.NDK_URL_VIDEO, header, postParam);
        // Two retries, high priority and encryption are set the same way on the flow and global
        // requests.
        httpRequest.setRetryCount(2);
        // The static platform field may be unset, so reporting is attached only when it exists.
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        httpRequest.setPriority(Priority.HIGH);
        httpRequest.needEncrypted(true);
        // The response plugin is set on the shared connection before each connect, so it is in
        // place for this request.
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestFinish(Request request, IResponse response) {
                UnixUtil.saveUnix(mContext,response.getHeaders());
                if (response.isSuccess()) {
                    final String body = response.getString();
                    // With no listener the body is neither reported nor delivered, and the
                    // listener is called through runOnUIThread rather than directly from
                    // requestFinish.
                    if (mSuccessListener != null) {
                        //端上主动上报 这条需要上报——result
                        ReportUtil.reportManual(ConfigDataPresenter.this, "The interactive layer videoos config the result:" + body);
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

            }
        });
    }
}
