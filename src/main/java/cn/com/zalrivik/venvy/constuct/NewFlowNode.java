package cn.com.zalrivik.venvy.constuct;

import cn.com.zalrivik.venvy.base.TagView;
import cn.com.zalrivik.venvy.views.Tree;

/**
 * A node of a flow map joined with the flow's data for it, the layout tree read for its type
 * and the view that shows it.
 */
public class NewFlowNode {
    private FlowNode flowNode;
    private FlowMapNode flowMapNode;
    private Tree tree;
    private TagView tagView;

    public FlowNode getFlowNode() {
        return flowNode;
    }

    public void setFlowNode(FlowNode flowNode) {
        this.flowNode = flowNode;
    }

    public FlowMapNode getFlowMapNode() {
        return flowMapNode;
    }

    public void setFlowMapNode(FlowMapNode flowMapNode) {
        this.flowMapNode = flowMapNode;
    }

    public Tree getTree() {
        return tree;
    }

    public void setTree(Tree tree) {
        this.tree = tree;
    }

    public TagView getTagView() {
        return tagView;
    }

    public void setTagView(TagView tagView) {
        this.tagView = tagView;
    }
}
