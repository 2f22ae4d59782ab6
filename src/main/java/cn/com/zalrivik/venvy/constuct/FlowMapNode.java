/*
 * Parses one node of a flow map from JSON, turning each element of the portIn and portOut arrays
 * into a PortIn or PortOut, kept in array order. Missing strings read as empty, a missing
 * needShowInPortrait reads false, and missing port arrays leave the lists empty.
 */
package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of a flow map: its widget type and theme (which name its layout file), whether it shows
 * in portrait, and its in and out ports.
 */
public class FlowMapNode {
    private final String nodeId;
    private final String nodeType;
    private final String themeName;
    /**
     * optBoolean gives false when the key is absent or holds no boolean, and it also accepts the
     * strings "true" and "false".
     */
    private final boolean needShowInPortrait;
    private final List<PortIn> portIn = new ArrayList<>();
    private final List<PortOut> portOut = new ArrayList<>();

    public FlowMapNode(JSONObject json) {
        nodeId = json.optString("nodeId");
        nodeType = json.optString("nodeType");
        themeName = json.optString("themeName");
        needShowInPortrait = json.optBoolean("needShowInPortrait");
        // The in ports and out ports are parsed in two separate loops, so each list keeps its own
        // JSON order.
        JSONArray ins = json.optJSONArray("portIn");
        for (int i = 0; ins != null && i < ins.length(); i++) {
            portIn.add(new PortIn(ins.optJSONObject(i)));
        }
        JSONArray outs = json.optJSONArray("portOut");
        for (int i = 0; outs != null && i < outs.length(); i++) {
            portOut.add(new PortOut(outs.optJSONObject(i)));
        }
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getThemeName() {
        return themeName;
    }

    public boolean isNeedShowInPortrait() {
        return needShowInPortrait;
    }

    /**
     * Both port getters return the internal lists themselves, so changes to them change this node.
     */
    public List<PortIn> getPortIn() {
        return portIn;
    }

    public List<PortOut> getPortOut() {
        return portOut;
    }
}
