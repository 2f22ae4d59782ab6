/*
 * Parses one flow from JSON: its own id, its flow map and resource ids, and one FlowNode for each
 * element of the nodes array, kept in array order. Missing string fields read as empty strings,
 * and a missing or non-array nodes field leaves the list empty.
 */
package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One flow: the data of each node of its flow map.
 */
public class Flow {
    private final String _id;
    private final String flowMapId;
    private final String resourceId;
    private final List<FlowNode> nodes = new ArrayList<>();

    public Flow(JSONObject json) {
        _id = json.optString("_id");
        flowMapId = json.optString("flowMapId");
        resourceId = json.optString("resourceId");
        JSONArray array = json.optJSONArray("nodes");
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(new FlowNode(array.optJSONObject(i)));
        }
    }

    public String getFlowMapId() {
        return flowMapId;
    }

    public String get_id() {
        return _id;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Returns the internal list itself, so any change to it changes this flow.
     */
    public List<FlowNode> getNodes() {
        return nodes;
    }
}
