/*
 * Fetches the message-server connection details for the current channel, project and video, and
 * hands the raw response body to the success listener on the UI thread. connect triggers a single
 * signed GET. The parameters are placed in a fixed order, turned into JSON and signed together
 * with the location model's key and package name. Failures and non-success responses produce no
 * callback.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.net.Uri;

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
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>获取MqttServe信息</p>
 */
public class MqttServePresenter extends NetworkPresenter {
    public MqttServePresenter(Context context, ILocationModel locationModel) {
        super(context, locationModel);
    }

    @Override
    public void connect() {
        super.connect();
        // Each connect call sends a new request; earlier ones are not cancelled here.
        loadData();
    }

    private void loadData() {
        // LinkedHashMap keeps insertion order, so the JSON passed to the token function always
        // lists keys in this order.
        Map<String, String> postParams = new LinkedHashMap<>();

        // Computed once and reused for both the signed parameters and the query string, so the two
        // always carry the same time value.
        final String utcTime = String.valueOf(UnixUtil.getUnix(mContext));
        postParams.put("channel", mLocationModel.getChannelId());
        postParams.put("clientId", mLocationModel.getMqttClientId());
        postParams.put("project", mLocationModel.getProjectId());
        postParams.put("utctime", utcTime);
        postParams.put("videoId", mLocationModel.getVideoId());
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(),
                VenvyMapUtil.mapToJson(postParams),
                mLocationModel.getPackageName());
        // Only videoId is URI-encoded; the other query values are appended exactly as the model
        // returns them.
        final String url = UrlConfig.MQTT_HTTP
                + "?channel=" + mLocationModel.getChannelId()
                + "&clientId=" + mLocationModel.getMqttClientId()
                + "&project=" + mLocationModel.getProjectId()
                + "&utctime=" + utcTime
                + "&videoId=" + Uri.encode(mLocationModel.getVideoId());
        Map<String, String> headers = new HashMap<>();
        headers.put(HTTP_HEADER_USER_TOKEN, token);
        headers.put(HTTP_HEADER_USER_IDENTITY, mLocationModel.getIdentity());

        HttpRequest request = HttpRequest.get(url, headers, new HashMap<String, String>());
        request.setRetryCount(HTTP_RETRY_COUNT);
        request.setPriority(Priority.HIGH);
        if (LocationPresenter.mPlatFrom != null) {
            request.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(request, new IRequestHandler() {
            @Override
            public void startRequest(Request request) {

            }

            @Override
            public void requestError(Request request, Exception e) {

            }

            @Override
            public void requestFinish(Request request, IResponse response) {
                // The server time is saved from the headers before the success check, so even
                // failed responses update it.
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (response.isSuccess()) {
                    final String body = response.getString();
                    if (mSuccessListener != null) {
                        // The body is read on the network callback's thread and delivered to the
                        // listener on the UI thread.
                        VenvyUIUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mSuccessListener.loadSuccess(body);
                            }
                        });
                    }
                }
            }



            @Override
            public void requestProgress(Request request, int progress) {

            }
        });
    }
}
