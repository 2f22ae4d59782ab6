/*
 * Casts a vote for one option by POSTing a signed field map to the vote endpoint; the same map is
 * both the request body and the input to the token. On success, netSuccess runs on the UI thread,
 * caches only the chosen option's returned count and shows it in the view. On a request error it
 * shows the cached count plus one instead, so the view still moves forward by one vote. The
 * no-argument connect only delegates to the parent.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.utils.VenvyMD5Util;
import cn.com.venvy.common.utils.VenvyMapUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.url.UrlConfig;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.utils.UnixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * funaction:连接网络，服务器端点赞
 */

public class ThumbUpServePresenter extends NetworkPresenter {

    public ThumbUpServePresenter(Context context, ILocationModel iLocationModel) {
        super(context, iLocationModel);
    }

    @Override
    public void connect() {
        super.connect();
    }

    /**
     * pos must index optionsId; view is only changed when it is a TextView.
     */
    public void connect(final View view, String flowId, String nodeId, final String[] optionsId, int pos) {

        final int posTemp = pos;
        // Insertion order fixes the signed JSON as flowId, nodeId, optionId, utctime; the same map
        // is sent as the POST body.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("flowId", flowId);
        map.put("nodeId", nodeId);
        map.put("optionId", optionsId[posTemp]);
        map.put("utctime", String.valueOf(UnixUtil.getUnix(mContext)));
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson(map), mLocationModel.getPackageName());
        // The URL carries no query string, because every field goes in the POST body.
        String builder = UrlConfig.NDK_URL_VOTE;
        Map<String, String> head = new HashMap<>();
        head.put("token", token);
        head.put("identity", mLocationModel.getIdentity());
        HttpRequest httpRequest = HttpRequest.post(builder, head, map);
        httpRequest.setRetryCount(2);
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            @Override
            public void requestError(Request request, Exception e) {
                // Offline fallback: it reads the cached count for the chosen option (0 if none)
                // and adds one, so a cached 4 shows "5" and no cache shows "1".
                if (!(view instanceof TextView)) {
                    return;
                }
                final long number = PreferenceUtils.getVoteLong(mContext, "VideoOsVote" + optionsId[posTemp], 0L) + 1L;
                // The number is computed on the callback thread; only setText is posted to the UI
                // thread.
                VenvyUIUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) view).setText(String.valueOf(number));
                    }
                });
            }

            @Override
            public void requestFinish(Request request, IResponse response) {
                // Headers are passed to UnixUtil.saveUnix even when the response is not a success.
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (!response.isSuccess()) {
                    return;
                }
                final String data = response.getString();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                VenvyUIUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        netSuccess(view, optionsId, data, posTemp);
                    }
                });
            }

            @Override
            public void requestProgress(Request request, int current) {

            }

            @Override
            public void startRequest(Request request) {

            }
        });
    }

    /**
     * Parses {"data":{optionId: count}} and uses only the entry for optionsId[pos]; a missing
     * "data" or an empty value leaves the view unchanged.
     */
    private void netSuccess(View view, String[] optionsId, String data, int pos) {
        if (!(view instanceof TextView)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(data);
            jo = jo.optJSONObject("data");
            if (jo == null) {
                return;
            }
            String result = jo.optString(optionsId[pos]);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // Unlike ThumbUpPresenter, only the chosen option is cached and no network-state flag
            // is written; e.g. {"data":{"b":"7"}} with pos at "b" stores 7 and shows "7".
            PreferenceUtils.putVote(mContext, "VideoOsVote" + optionsId[pos], Long.valueOf(result));
            ((TextView) view).setText(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
