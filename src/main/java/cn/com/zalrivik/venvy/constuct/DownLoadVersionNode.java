package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * One layout file of the server: its node name (node type, or type_theme), version and url.
 */
public class DownLoadVersionNode {
    private final String nodeName;
    private final String version;
    private final String cdnurl;

    public DownLoadVersionNode(JSONObject json) {
        nodeName = json.optString("nodeName");
        version = json.optString("version");
        cdnurl = json.optString("cdnurl");
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getVersion() {
        return version;
    }

    public String getCdnurl() {
        return cdnurl;
    }
}
