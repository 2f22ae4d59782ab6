package cn.com.zalrivik.venvy.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.zalrivik.venvy.constuct.DownLoadVersion;
import cn.com.zalrivik.venvy.constuct.FlowData;
import cn.com.zalrivik.venvy.constuct.Push;
import cn.com.zalrivik.venvy.constuct.Summary;
import cn.com.zalrivik.venvy.constuct.VideoData;
import cn.com.zalrivik.venvy.views.Tree;

/**
 * Reads the service's answers, its live messages and its layout files. Text that is no JSON
 * object gives null (a layout, video data) or an empty answer.
 */
public class ParseUtil {

    /**
     * A layout file: {node, sizefit, struct}.
     */
    public static Tree onJsonTree(String json) {
        JSONObject object = toJson(json);
        return object == null ? null : new Tree(object);
    }

    /**
     * The framework list: {data: {nodes: [{nodeName, cdnurl}]}}.
     */
    public static DownLoadVersion onJsonDownLoadVersion(String json) {
        return onJsonDownLoadUpdateVersion(json);
    }

    /**
     * The framework update: {data: {nodes: [{nodeName, version, cdnurl}]}}.
     */
    public static DownLoadVersion onJsonDownLoadUpdateVersion(String json) {
        return new DownLoadVersion(data(json));
    }

    /**
     * Video, global or summary detail flows: {data: {flowMap, flows, ad, adId, ...}}.
     */
    public static VideoData onJsonVideoData(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        JSONObject data = object.optJSONObject("data");
        return new VideoData(data == null ? null : new FlowData(data));
    }

    /**
     * A showFlow message: {type, msg: {flowMap, flows, ...}}.
     */
    public static VideoData onJsonMQTTData(String json) {
        JSONObject object = toJson(json);
        JSONObject msg = object == null ? null : object.optJSONObject("msg");
        return new VideoData(msg == null ? null : new FlowData(msg));
    }

    /**
     * The summary: {data: [{startTime, endTime, query, adId}], track}.
     */
    public static Summary onJsonSummary(String json) {
        JSONObject object = toJson(json);
        return new Summary(object == null ? new JSONObject() : object);
    }

    /**
     * A showPush message: {type, msg: [{_id, pushType, duration, needShowInPortrait, nodeData}]}.
     */
    public static Push onJsonPush(String json) {
        JSONObject object = toJson(json);
        return new Push(object == null ? new JSONObject() : object);
    }

    private static JSONObject data(String json) {
        JSONObject object = toJson(json);
        JSONObject data = object == null ? null : object.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static JSONObject toJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
