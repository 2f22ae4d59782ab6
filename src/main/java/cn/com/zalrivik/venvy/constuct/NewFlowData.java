/*
 * Groups one flow's ids, its nodes and its ad as a plain mutable holder with no logic; every field
 * is null until its setter runs, and each setter stores what it gets without checks.
 */
package cn.com.zalrivik.venvy.constuct;

import java.util.List;

import org.json.JSONObject;

/**
 * A flow joined with its flow map: the flow's id and nodes, and the ad (with its frequency) that
 * the flow belongs to.
 */
public class NewFlowData {
    private String name;
    private String entry;
    private String id;
    private String resourceId;
    private String flowMapId;
    /**
     * Kept by reference, not copied: changes to the list passed to setNodes, or made through
     * getNodes, show up here.
     */
    private List<NewFlowNode> nodes;
    /**
     * The ad's raw JSON; adId is set on its own and is not read out of it.
     */
    private JSONObject ad;
    private String adId;

    public void setName(String name) {
        this.name = name;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setFlowMapId(String flowMapId) {
        this.flowMapId = flowMapId;
    }

    public List<NewFlowNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<NewFlowNode> nodes) {
        this.nodes = nodes;
    }

    public JSONObject getAd() {
        return ad;
    }

    public void setAd(JSONObject ad) {
        this.ad = ad;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
