package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The framework version answer: the layout files (nodes) the server has, each with its version
 * and download url.
 */
public class DownLoadVersion {
    private final List<DownLoadVersionNode> nodes = new ArrayList<>();

    public DownLoadVersion(JSONObject json) {
        JSONArray array = json.optJSONArray("nodes");
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(new DownLoadVersionNode(array.optJSONObject(i)));
        }
    }

    public List<DownLoadVersionNode> getNodes() {
        return nodes;
    }
}
