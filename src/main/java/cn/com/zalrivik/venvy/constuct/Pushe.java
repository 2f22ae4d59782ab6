package cn.com.zalrivik.venvy.constuct;

import java.util.Collections;

import org.json.JSONObject;

import cn.com.zalrivik.venvy.base.TagView;
import cn.com.zalrivik.venvy.views.Tree;

/**
 * One push: a node of its own (its data is the push's nodeData, its layout the file of its
 * pushType) shown for duration ms in the push layout. It is its own flow, so it is tracked and
 * laid out as the time line's nodes are.
 */
public class Pushe extends TimeNode {
    private final String pushType;
    private final boolean needShowInPortrait;
    private String duration;

    public Pushe(JSONObject json) {
        setId(json.optString("_id"));
        pushType = json.optString("pushType");
        needShowInPortrait = json.optBoolean("needShowInPortrait");
        duration = json.optString("duration", "0");
        NewFlowNode node = new NewFlowNode();
        node.setFlowNode(new FlowNode(json));
        setNode(node);
        NewFlowData flowData = new NewFlowData();
        flowData.setId(getId());
        flowData.setNodes(Collections.singletonList(node));
        setOrderFlowData(flowData);
    }

    public String getPushType() {
        return pushType;
    }

    public void setTree(Tree tree) {
        getNode().setTree(tree);
    }

    public boolean isNeedShowInPortrait() {
        return needShowInPortrait;
    }

    public TagView getTagView() {
        return getNode().getTagView();
    }

    public void setTagView(TagView tagView) {
        getNode().setTagView(tagView);
    }

    /**
     * The time left to show, in ms.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
