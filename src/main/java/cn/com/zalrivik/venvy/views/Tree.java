package cn.com.zalrivik.venvy.views;

import org.json.JSONObject;

/**
 * A layout file of the framework: the widget it is (node, e.g. "BasicWiki", "GatTip"), whether
 * it is a window over the video (sizefit "0") or a tag on it, and the tree of its elements.
 */
public class Tree {
    private final String node;
    private final String sizefit;
    private final TreeStruct struct;

    public Tree(JSONObject json) {
        node = json.optString("node");
        sizefit = json.optString("sizefit");
        JSONObject structJson = json.optJSONObject("struct");
        struct = structJson == null ? null : new TreeStruct(structJson);
    }

    public String getSizefit() {
        return sizefit;
    }

    public String getNode() {
        return node;
    }

    public TreeStruct getStruct() {
        return struct;
    }
}
