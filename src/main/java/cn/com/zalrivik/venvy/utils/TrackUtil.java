package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;
import cn.com.zalrivik.venvy.url.UrlConfig;

/**
 * Tracking calls to the service: type 4 config loaded, 10 shown, 20 closed, 9 clicked, 12 media
 * clip started. Nothing is sent before the platform exists.
 */
public class TrackUtil {
    private static ILocationModel sLocationModel;

    /**
     * Keeps the session's model for the node's later tracks. A node that starts a show
     * (newSession), or has no session id yet, gets a new session id; a node reached from another
     * keeps the one it was handed.
     */
    public static void setTrackParam(Context context, TimeNode timeNode, ILocationModel model, boolean newSession) {
        sLocationModel = model;
        if (timeNode != null && (newSession || TextUtils.isEmpty(timeNode.getSsid()))) {
            timeNode.setSsid(UnixUtil.getUnix(context) + RandomUtils.getRandomNumbersAndLetters(8));
        }
    }

    public static void track(Context context, TimeNode timeNode, String type, String objectId) {
        String flowId = null;
        String nodeId = null;
        String ssid = null;
        String pcId = null;
        String ptId = null;
        if (timeNode != null) {
            if (timeNode.getOrderFlowData() != null) {
                flowId = timeNode.getOrderFlowData().getId();
            }
            nodeId = timeNode.getId();
            ssid = timeNode.getSsid();
            pcId = timeNode.getPcId();
            ptId = timeNode.getPtId();
        }
        ILocationModel model = sLocationModel;
        if (model == null) {
            track(context, type, flowId, null, null, null, nodeId, objectId, null, ssid, pcId, ptId);
        } else {
            track(context, type, flowId, model.getVideoId(), model.getProjectId(), model.getChannelId(), nodeId,
                    objectId, model.getResolution(), ssid, pcId, ptId);
        }
    }

    /**
     * Sends one track; values left null are not sent.
     */
    public static void track(Context context, String type, String flowId, String videoId, String projectId,
                             String channelId, String nodeId, String objectId, String resolution, String ssid,
                             String pcId, String ptId) {
        if (LocationPresenter.mPlatFrom == null) {
            return;
        }
        String[] names = {"type", "flowId", "videoId", "projectId", "channelId", "nodeId", "objectId", "resolution", "ssid", "pcId", "ptId"};
        String[] values = {type, flowId, videoId, projectId, channelId, nodeId, objectId, resolution, ssid, pcId, ptId};
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                params.put(names[i], values[i]);
            }
        }
        params.put("utctime", String.valueOf(UnixUtil.getUnix(context)));
        HttpRequest request = HttpRequest.get(UrlConfig.NDK_URL_TRACK, null, params);
        request.needReport(LocationPresenter.mPlatFrom.getReport());
        LocationPresenter.mPlatFrom.getRequestConnect().connect(request, null);
    }
}
