/*
 * Parses a flow map from JSON: its id, its name, its entry and one FlowMapNode for each element of
 * the nodes array, kept in array order. Missing string fields read as empty strings, and a missing
 * or non-array nodes field gives an empty list.
 */
package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shape of a flow: its nodes with their types, themes and ports.
 */
public class FlowMap {
    private final String flowMapId;
    private final String name;
    private final String entry;
    private final List<FlowMapNode> nodes = new ArrayList<>();

    public FlowMap(JSONObject json) {
        flowMapId = json.optString("flowMapId");
        name = json.optString("name");
        entry = json.optString("entry");
        JSONArray array = json.optJSONArray("nodes");
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(new FlowMapNode(array.optJSONObject(i)));
        }
    }

    /**
     * Returns the internal list itself, so any change to it changes this map.
     */
    public List<FlowMapNode> getNodes() {
        return nodes;
    }

    public String getFlowMapId() {
        return flowMapId;
    }

    public String getName() {
        return name;
    }

    public String getEntry() {
        return entry;
    }
}
