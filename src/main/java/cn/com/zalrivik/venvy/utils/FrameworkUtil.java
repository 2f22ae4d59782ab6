/*
 * Turns a parsed FlowData into the structures the player works with: a set of node keys, then
 * per-flow NewFlowData that pairs each flow with its FlowMap template. checkNewFlowData must run
 * first, because the three check*TimeNode methods take its output and read start and end times
 * from each node's port payloads. isCache takes a set of node keys, such as the one checkFramework
 * builds, and reports whether each key has a file in FileUtil's cache directory.
 */
package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.venvy.common.utils.VenvyFileUtil;
import cn.com.zalrivik.venvy.constuct.Flow;
import cn.com.zalrivik.venvy.constuct.FlowData;
import cn.com.zalrivik.venvy.constuct.FlowMap;
import cn.com.zalrivik.venvy.constuct.FlowMapNode;
import cn.com.zalrivik.venvy.constuct.FlowNode;
import cn.com.zalrivik.venvy.constuct.NewFlowData;
import cn.com.zalrivik.venvy.constuct.NewFlowNode;
import cn.com.zalrivik.venvy.constuct.PortIn;
import cn.com.zalrivik.venvy.constuct.PortOut;
import cn.com.zalrivik.venvy.constuct.TimeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FrameworkUtil {

    /**
     * Returns null for null data; otherwise builds one key per template node across all flow maps.
     */
    public static Set<String> checkFramework(FlowData data) {
        if (data == null) {
            return null;
        }
        // A HashSet, so nodes that share a type and theme add only one key.
        Set<String> set = new HashSet<>();
        List<FlowMap> flowMapList = data.getFlowMap();
        for (FlowMap flowMap : flowMapList) {
            List<FlowMapNode> flowMapNodes = flowMap.getNodes();
            for (FlowMapNode flowMapNode : flowMapNodes) {
                // A theme of "" gives the bare node type, and theme B on type A gives "A_B". A
                // null theme fails this test and gives "A_null".
                if (TextUtils.equals(flowMapNode.getThemeName(), "")) {
                    set.add(flowMapNode.getNodeType());
                } else {
                    set.add(flowMapNode.getNodeType() + "_" + flowMapNode.getThemeName());
                }
            }
        }
        return set;
    }

    /**
     * Pairs every flow with every FlowMap whose flowMapId equals the flow's. A flow with no
     * matching map adds nothing, and null data returns null.
     */
    public static List<NewFlowData> checkNewFlowData(FlowData data) {
        if (data == null) {
            return null;
        }
        List<NewFlowData> newFlowDatas = new ArrayList<>();
        List<Flow> flows = data.getFlows();
        List<FlowMap> flowMapList = data.getFlowMap();
        for (Flow flow : flows) {
            // One object per flow, reused for each matching map; if two maps share the id, it is
            // filled again and added twice, both entries holding the later map's values.
            NewFlowData newFlowData = new NewFlowData();
            for (FlowMap flowMap : flowMapList) {
                List<FlowMapNode> flowMapNodes = flowMap.getNodes();
                String flowMapId = flowMap.getFlowMapId();
                if (TextUtils.equals(flow.getFlowMapId(), flowMapId)) {
                    newFlowData.setName(flowMap.getName());
                    newFlowData.setEntry(flowMap.getEntry());
                    newFlowData.setId(flow.get_id());
                    newFlowData.setResourceId(flow.getResourceId());
                    newFlowData.setFlowMapId(flowMap.getFlowMapId());
                    // One NewFlowNode per template node, kept in template order, so the flow's own
                    // node order does not matter.
                    List<NewFlowNode> newFlowNodes = new LinkedList<>();
                    for (FlowMapNode flowMapNode : flowMapNodes) {
                        NewFlowNode newFlowNode = new NewFlowNode();
                        newFlowNode.setFlowMapNode(flowMapNode);
                        for (FlowNode flowNode : flow.getNodes()) {
                            // Joined by nodeId; if several flow nodes share an id the last one
                            // wins, and a template node with no match keeps a null flow node,
                            // which the time-node methods skip.
                            if (TextUtils.equals(flowMapNode.getNodeId(), flowNode.getNodeId())) {
                                newFlowNode.setFlowNode(flowNode);
                            }
                        }
                        newFlowNodes.add(newFlowNode);
                    }
                    newFlowData.setNodes(newFlowNodes);
                    // The ad and adId are copied from the top-level data onto every flow built
                    // here.
                    newFlowData.setAd(data.getAd());
                    newFlowData.setAdId(data.getAdId());
                    newFlowDatas.add(newFlowData);
                }
            }
        }
        return newFlowDatas;
    }

    /**
     * Builds a pop-up time window for each node whose flow node has both an in and an out payload
     * with a time for the node's TIME ports. Nodes lacking either are skipped.
     */
    public static List<TimeNode> checkTimeNode(List<NewFlowData> newFlowDatas) {
        List<TimeNode> timeNodes = new LinkedList<>();
        for (NewFlowData newFlowData : newFlowDatas) {
            List<NewFlowNode> newFlowNodes = newFlowData.getNodes();
            for (NewFlowNode newFlowNode : newFlowNodes) {
                if (newFlowNode.getFlowNode() == null) {
                    continue;
                }
                String timeInID = "";
                String timeOutID = "";
                List<PortIn> portInList = newFlowNode.getFlowMapNode().getPortIn();
                List<PortOut> portOutList = newFlowNode.getFlowMapNode().getPortOut();
                // If several ports have type TIME, the last one wins; with none, the id stays "" and
                // the node is skipped.
                for (PortIn portIn : portInList) {
                    // If several in-ports have type TIME, the last one's id is used.
                    if (TextUtils.equals("TIME", portIn.getPortType())) {
                        timeInID = portIn.getPortId();
                    }
                }
                for (PortOut portOut : portOutList) {
                    if (TextUtils.equals("TIME", portOut.getPortType())) {
                        timeOutID = portOut.getPortId();
                    }
                }
                JSONObject portInPayload = newFlowNode.getFlowNode().getPortInPayload();
                JSONObject portOutPayload = newFlowNode.getFlowNode().getPortOutPayload();
                // Payloads are JSONObjects, so has() checks for the port id as a key.
                if (portInPayload != null && portOutPayload != null && portInPayload.has(timeInID) && portOutPayload.has(timeOutID)) {
                    TimeNode timeNode = new TimeNode();
                    timeNode.setId(newFlowNode.getFlowNode().get_id());
                    timeNode.setNode(newFlowNode);
                    String startTime = portInPayload.optString(timeInID);
                    // Parsing as float and then casting truncates toward zero, so "12.9" becomes
                    // 12; a value that is not numeric throws NumberFormatException out of the
                    // whole method.
                    timeNode.setStartTime((int) Float.parseFloat(startTime));
                    String endTime = portOutPayload.optString(timeOutID);
                    timeNode.setEndTime((int) Float.parseFloat(endTime));
                    timeNode.setOrderFlowData(newFlowData);
                    timeNode.setPopUpFlag(true);
                    timeNodes.add(timeNode);
                }
            }
        }
        return timeNodes;
    }

    /**
     * Same selection as checkTimeNode, with each result also flagged as an ad.
     */
    public static List<TimeNode> checkAdsTimeNode(List<NewFlowData> newFlowDatas) {
        List<TimeNode> timeNodes = new LinkedList<>();
        for (NewFlowData newFlowData : newFlowDatas) {
            List<NewFlowNode> newFlowNodes = newFlowData.getNodes();
            for (NewFlowNode newFlowNode : newFlowNodes) {
                if (newFlowNode.getFlowNode() == null) {
                    continue;
                }
                String timeInID = "";
                String timeOutID = "";
                List<PortIn> portInList = newFlowNode.getFlowMapNode().getPortIn();
                List<PortOut> portOutList = newFlowNode.getFlowMapNode().getPortOut();
                for (PortIn portIn : portInList) {
                    if (TextUtils.equals("TIME", portIn.getPortType())) {
                        timeInID = portIn.getPortId();
                    }
                }
                for (PortOut portOut : portOutList) {
                    if (TextUtils.equals("TIME", portOut.getPortType())) {
                        timeOutID = portOut.getPortId();
                    }
                }
                JSONObject portInPayload = newFlowNode.getFlowNode().getPortInPayload();
                JSONObject portOutPayload = newFlowNode.getFlowNode().getPortOutPayload();
                // Both payloads must hold their TIME port id, or the node is skipped.
                if (portInPayload != null && portOutPayload != null && portInPayload.has(timeInID) && portOutPayload.has(timeOutID)) {
                    TimeNode timeNode = new TimeNode();
                    timeNode.setId(newFlowNode.getFlowNode().get_id());
                    timeNode.setNode(newFlowNode);
                    String startTime = portInPayload.optString(timeInID);
                    // As in checkTimeNode, "7.6" is cut to 7 and a non-numeric value throws.
                    timeNode.setStartTime((int) Float.parseFloat(startTime));
                    String endTime = portOutPayload.optString(timeOutID);
                    timeNode.setEndTime((int) Float.parseFloat(endTime));
                    timeNode.setOrderFlowData(newFlowData);
                    timeNode.setPopUpFlag(true);
                    // This flag is the only field this method sets differently from checkTimeNode.
                    timeNode.setAds(true);
                    timeNodes.add(timeNode);
                }
            }
        }
        return timeNodes;
    }


    /**
     * Same as checkTimeNode, but it matches ports of type "LIVE_TIME" instead of "TIME" and flags
     * each result as mqtt.
     */
    public static List<TimeNode> checkMqttTimeNode(List<NewFlowData> newFlowDatas) {
        List<TimeNode> timeNodes = new LinkedList<>();
        for (NewFlowData newFlowData : newFlowDatas) {
            List<NewFlowNode> newFlowNodes = newFlowData.getNodes();
            for (NewFlowNode newFlowNode : newFlowNodes) {
                if (newFlowNode.getFlowNode() == null) {
                    continue;
                }
                String timeInID = "";
                String timeOutID = "";
                List<PortIn> portInList = newFlowNode.getFlowMapNode().getPortIn();
                List<PortOut> portOutList = newFlowNode.getFlowMapNode().getPortOut();
                for (PortIn portIn : portInList) {
                    // With several LIVE_TIME in-ports the last id wins; with none, the id stays
                    // "".
                    if (TextUtils.equals("LIVE_TIME", portIn.getPortType())) {
                        timeInID = portIn.getPortId();
                    }
                }
                for (PortOut portOut : portOutList) {
                    if (TextUtils.equals("LIVE_TIME", portOut.getPortType())) {
                        timeOutID = portOut.getPortId();
                    }
                }
                JSONObject portInPayload = newFlowNode.getFlowNode().getPortInPayload();
                JSONObject portOutPayload = newFlowNode.getFlowNode().getPortOutPayload();
                if (portInPayload != null && portOutPayload != null && portInPayload.has(timeInID) && portOutPayload.has(timeOutID)) {
                    TimeNode timeNode = new TimeNode();
                    timeNode.setId(newFlowNode.getFlowNode().get_id());
                    timeNode.setNode(newFlowNode);
                    String startTime = portInPayload.optString(timeInID);
                    // Truncates as in checkTimeNode, so "3.99" becomes 3.
                    timeNode.setStartTime((int) Float.parseFloat(startTime));
                    String endTime = portOutPayload.optString(timeOutID);
                    timeNode.setEndTime((int) Float.parseFloat(endTime));
                    timeNode.setOrderFlowData(newFlowData);
                    timeNode.setPopUpFlag(true);
                    // Only this flag and the LIVE_TIME port type set this apart from
                    // checkTimeNode's output.
                    timeNode.setMqtt(true);
                    timeNodes.add(timeNode);
                }
            }
        }
        return timeNodes;
    }

    /**
     * Removes the ad node keys from the caller's own set, so the caller sees that set shrink.
     */
    public static boolean isCache(Context context, Set<String> nodes, List<String> adsNodes) {
        for (String adsNode : adsNodes) {
            nodes.remove(adsNode);
        }
        // Starts true, so an empty set (or one emptied by the ads removal) counts as cached.
        boolean isCache = true;
        for (String node : nodes) {
            // Each cache file is named by the key's String.hashCode in decimal, so a key hashing
            // to -42 looks for a file named "-42" in the cache directory.
            isCache = VenvyFileUtil.isExistFile(FileUtil.getCachePath(context) + String.valueOf(node.hashCode()));
            // Stops at the first missing file and returns false.
            if (!isCache) break;
        }
        return isCache;
    }

}
