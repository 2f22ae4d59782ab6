package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * The data of one node of a flow: what it shows (nodeData) and the times of its ports, by port
 * id (portInPayload, portOutPayload).
 */
public class FlowNode {
    private final String _id;
    private final String nodeId;
    private final String nodeType;
    private final JSONObject nodeData;
    private final JSONObject portInPayload;
    private final JSONObject portOutPayload;

    public FlowNode(JSONObject json) {
        _id = json.optString("_id");
        nodeId = json.optString("nodeId");
        nodeType = json.optString("nodeType");
        nodeData = json.optJSONObject("nodeData");
        portInPayload = json.optJSONObject("portInPayload");
        portOutPayload = json.optJSONObject("portOutPayload");
    }

    public String get_id() {
        return _id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public JSONObject getNodeData() {
        return nodeData;
    }

    public JSONObject getPortInPayload() {
        return portInPayload;
    }

    public JSONObject getPortOutPayload() {
        return portOutPayload;
    }
}
