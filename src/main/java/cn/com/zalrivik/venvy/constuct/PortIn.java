package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * An in port of a node: "TIME" (the time line opens it), "LIVE_TIME" (a live message opens it),
 * or one that another node's out port leads to.
 */
public class PortIn {
    private final String portId;
    private final String portType;

    public PortIn(JSONObject json) {
        portId = json.optString("portId");
        portType = json.optString("portType");
    }

    public String getPortId() {
        return portId;
    }

    public String getPortType() {
        return portType;
    }
}
