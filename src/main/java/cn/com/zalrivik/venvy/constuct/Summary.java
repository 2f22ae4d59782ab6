package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The summary answer: the ad windows of the video, and a track url to call once.
 */
public class Summary {
    private final List<SummaryData> data = new ArrayList<>();
    private final String track;

    public Summary(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            data.add(new SummaryData(array.optJSONObject(i)));
        }
        track = json.optString("track");
    }

    public List<SummaryData> getData() {
        return data;
    }

    public String getTrack() {
        return track;
    }
}
