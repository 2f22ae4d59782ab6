package cn.com.zalrivik.venvy.listener;

import cn.com.zalrivik.venvy.constuct.TimeNode;

/**
 * A click on a tag: nodeType "0" acts on the flow (actionType "SLOT_CLOSE", "SLOT_LINK" or the
 * slot leading to the next node), "1" opens url; slotType names the clicked object for tracking.
 */
public interface OnVideoOsTagClickListener {
    void OnVideoOsTagClick(TimeNode timeNode, String actionType, String nodeType, String actionVal, String slotType, String url);
}
