package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * An out port of a node: closed by time ("TIME", "LIVE_TIME"), or by a click on the slot slotId,
 * leading to the in port toPort.
 */
public class PortOut {
    private final String portId;
    private final String portType;
    private final String slotId;
    private final String toPort;

    public PortOut(JSONObject json) {
        portId = json.optString("portId");
        portType = json.optString("portType");
        slotId = json.optString("slotId");
        toPort = json.optString("toPort");
    }

    public String getPortId() {
        return portId;
    }

    public String getPortType() {
        return portType;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getToPort() {
        return toPort;
    }
}
