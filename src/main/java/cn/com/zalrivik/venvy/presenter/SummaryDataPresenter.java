/*
 * Requests the summary data for the current video from a fixed summary endpoint and delivers the
 * raw body to the success listener on the UI thread. connect triggers one GET whose token signs
 * the category, channel, project, video and time values. The query string adds language,
 * resolution, client id and a random value that the token does not cover. The URL and a successful
 * body are both passed to the manual report utility, and failed or non-success responses produce
 * no callback.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.net.Uri;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
import cn.com.venvy.common.utils.VenvyDeviceUtil;
import cn.com.venvy.common.utils.VenvyMD5Util;
import cn.com.venvy.common.utils.VenvyMapUtil;
import cn.com.venvy.common.utils.VenvyRandomUtils;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.utils.ReportUtil;
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SummaryDataPresenter extends NetworkPresenter {

    public SummaryDataPresenter(Context context, ILocationModel locationModel) {
        super(context, locationModel);
    }

    @Override
    public void connect() {
        super.connect();
        loadData();
    }

    private void loadData() {
        // Insertion order fixes the key order in the JSON that the token is computed from.
        Map<String, String> postParams = new LinkedHashMap<>();
        postParams.put("categoryId", mLocationModel.getCategoryId());
        postParams.put("channelId", mLocationModel.getChannelId());
        postParams.put("projectId", mLocationModel.getProjectId());
        postParams.put("videoId", mLocationModel.getVideoId());

        String utcTime = String.valueOf(UnixUtil.getUnix(mContext));
        // Added last, so it is also last in the signed JSON.
        postParams.put("utctime", utcTime);

        // The signature uses the long key names, while the query string sends some of the same
        // values under short names such as ch, proj and v.
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson(postParams), mLocationModel.getPackageName());
        // Only the video id is URI-encoded. The random value from getRandomNumbers(8) differs on
        // every call, so two calls give different URLs.
        final String url = "http://ads-api.sdk-host.example/api/server/summary"
                + "?categoryId=" + mLocationModel.getCategoryId()
                + "&ch=" + mLocationModel.getChannelId()
                + "&proj=" + mLocationModel.getProjectId()
                + "&v=" + Uri.encode(mLocationModel.getVideoId())
                + "&utctime=" + utcTime
                + "&lang=" + VenvyDeviceUtil.getLanguage(mContext)
                + "&rs=" + mLocationModel.getResolution()
                + "&c=" + mLocationModel.getClientId()
                + "&n=" + VenvyRandomUtils.getRandomNumbers(8);
        ReportUtil.reportManual(this, "The interactive layer videoos summary url:" + url);
        Map<String, String> headers = new HashMap<>();
        headers.put(HTTP_HEADER_USER_TOKEN, token);
        headers.put(HTTP_HEADER_USER_IDENTITY, mLocationModel.getIdentity());

        HttpRequest request = HttpRequest.get(url, headers, new HashMap<String, String>());
        request.setRetryCount(HTTP_RETRY_COUNT);
        request.setPriority(Priority.HIGH);
        // Unlike the message-server request, this one is flagged for encryption.
        request.needEncrypted(true);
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
                // The server time is stored from every response, whether or not it succeeded.
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (response.isSuccess()) {
                    final String body = response.getString();
                    // The body is logged before delivery, whether or not a listener is set.
                    ReportUtil.reportManual(SummaryDataPresenter.this, "The interactive layer videoos summary the result:" + body);
                    if (mSuccessListener != null) {
                        // Delivery moves to the UI thread, so the listener may update views.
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
