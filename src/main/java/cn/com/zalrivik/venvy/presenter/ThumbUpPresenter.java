/*
 * Casts a vote for one option with a signed GET request whose flowId, nodeId, optionId and utctime
 * all travel in the query string. The token header is computed from the same four fields as JSON,
 * with the same utctime value placed in the URL. When a response succeeds with a non-empty body,
 * netSuccess runs on the UI thread. It caches every returned option count, marks each cached count
 * as coming from the network, and writes the chosen option's count into the view if the view is a
 * TextView. The no-argument connect only delegates to the parent.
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
 * funaction:连接网络，点赞
 */

public class ThumbUpPresenter extends NetworkPresenter {

    /**
     * Every query parameter constant starts with '&' because utctime is always placed first, right
     * after '?'.
     */
    private static final String HTTP_PARAM_FLOW = "&flowId=";

    private static final String HTTP_PARAM_NODE = "&nodeId=";

    private static final String HTTP_PARAM_OPTION = "&optionId=";

    public ThumbUpPresenter(Context context, ILocationModel iLocationModel) {
        super(context, iLocationModel);
    }

    @Override
    public void connect() {
        super.connect();
    }

    /**
     * pos must be a valid index into optionsId; view is only updated if it turns out to be a
     * TextView, and any other view is left alone.
     */
    public void connect(final View view, String flowId, String nodeId, final String[] optionsId, int pos) {
        // A final copy of pos so the anonymous handler and Runnable below can capture it.
        final int posTemp = pos;
        // LinkedHashMap keeps insertion order, so the JSON that is signed is always flowId,
        // nodeId, optionId, utctime; reordering the puts changes the string given to the token
        // function.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("flowId", flowId);
        map.put("nodeId", nodeId);
        map.put("optionId", optionsId[posTemp]);
        String utctime = String.valueOf(UnixUtil.getUnix(mContext));
        map.put("utctime", utctime);
        String token = VenvyMD5Util.vvcommontokenencryption(mLocationModel.getKey(), VenvyMapUtil.mapToJson(map), mLocationModel.getPackageName());
        // With flowId "f1", nodeId "n2", option "o3" and utctime "100", the URL is
        // NDK_URL_VOTE?utctime=100&flowId=f1&nodeId=n2&optionId=o3.
        String builder = UrlConfig.NDK_URL_VOTE + "?utctime="
                + utctime
                + HTTP_PARAM_FLOW + flowId
                + HTTP_PARAM_NODE + nodeId
                + HTTP_PARAM_OPTION + optionsId[posTemp];
        Map<String, String> head = new HashMap<>();
        head.put("token", token);
        head.put("identity", mLocationModel.getIdentity());
        // All parameters are already in the URL, so the extra parameter map is empty.
        HttpRequest httpRequest = HttpRequest.get(builder, head, new HashMap<String, String>());
        httpRequest.setRetryCount(2);
        // Reporting is enabled only when LocationPresenter.mPlatFrom has been set.
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        // The response plugin is set on the shared mRequestConnect before each request.
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
            // A failed request is ignored, so the view keeps its current text.
            @Override
            public void requestError(Request request, Exception e) {

            }

            @Override
            public void requestFinish(Request request, IResponse response) {
                // Response headers go to UnixUtil.saveUnix before the success check, so this also
                // runs for unsuccessful responses.
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (!response.isSuccess()) {
                    return;
                }
                final String data = response.getString();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // netSuccess changes a view, so it is posted to the UI thread.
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
     * Expects a body like {"data":{optionId: count, ...}}; it returns quietly if the view is not a
     * TextView or "data" is missing.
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
            // Counts are stored for every option in optionsId, not only the chosen one, each under
            // the key "VideoOsVote" + optionId; options with no or empty value are skipped.
            for (String optionId : optionsId) {
                String temp = jo.optString(optionId);
                if (TextUtils.isEmpty(temp)) {
                    continue;
                }
                PreferenceUtils.putVote(mContext, "VideoOsVote" + optionId, Long.valueOf(temp));
                PreferenceUtils.putVoteNetState(mContext, "VideoOsVote" + optionId, true);
            }
            // Example: with body {"data":{"a":"5","b":"7"}}, optionsId ["a","b"] and pos 1, both
            // counts are cached and the view shows "7".
            String result = jo.optString(optionsId[pos]);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            ((TextView) view).setText(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
