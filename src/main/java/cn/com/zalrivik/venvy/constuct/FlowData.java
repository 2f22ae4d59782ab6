package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flows of a video (or of a live message, or of an ad): the flow maps that describe their
 * nodes and ports, the flows that fill them, the ad they belong to, and the pictures and videos
 * to fetch ahead.
 */
public class FlowData {
    private final List<FlowMap> flowMap = new ArrayList<>();
    private final List<Flow> flows = new ArrayList<>();
    private final JSONObject ad;
    private final String adId;
    private final boolean uncompatibleFlows;
    private final List<String> pic = new ArrayList<>();
    private final List<String> video = new ArrayList<>();
    private final String track;

    public FlowData(JSONObject json) {
        JSONArray maps = json.optJSONArray("flowMap");
        for (int i = 0; maps != null && i < maps.length(); i++) {
            flowMap.add(new FlowMap(maps.optJSONObject(i)));
        }
        JSONArray flowArray = json.optJSONArray("flows");
        for (int i = 0; flowArray != null && i < flowArray.length(); i++) {
            flows.add(new Flow(flowArray.optJSONObject(i)));
        }
        ad = json.optJSONObject("ad");
        adId = json.optString("adId");
        uncompatibleFlows = json.optBoolean("hasUncompatibleFlows");
        JSONArray pics = json.optJSONArray("pic");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            pic.add(pics.optString(i));
        }
        JSONArray videos = json.optJSONArray("video");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            video.add(videos.optString(i));
        }
        track = json.optString("track");
    }

    public List<FlowMap> getFlowMap() {
        return flowMap;
    }

    public List<Flow> getFlows() {
        return flows;
    }

    public JSONObject getAd() {
        return ad;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * True when some flows can't be shown in portrait, so a hint to turn the phone is due.
     */
    public boolean hasUncompatibleFlows() {
        return uncompatibleFlows;
    }

    public List<String> getPic() {
        return pic;
    }

    public List<String> getVideo() {
        return video;
    }

    public String getTrack() {
        return track;
    }
}
