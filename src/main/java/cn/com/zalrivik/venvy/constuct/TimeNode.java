/*
 * Holds the changing state of one scheduled node as plain fields, with single-field setters and no
 * logic: its id, links to the flow node and flow data it came from, its time window, and flags and
 * counters that other code sets as the node shows, is clicked, completes or is tracked. Nothing
 * here checks that startTime comes before endTime, or that the flags agree with each other. Pushe
 * extends it and fills id, node and orderFlowData in its own constructor.
 */
package cn.com.zalrivik.venvy.constuct;

/**
 * One node of a flow placed on the time line: it shows from startTime to endTime (ms of play
 * position; for live nodes endTime is the time left), and keeps the state of its show.
 */
public class TimeNode {
    private String id;
    /**
     * The node joined with its tree and view; for a Pushe it is also the only entry of
     * orderFlowData's node list.
     */
    private NewFlowNode node;
    private NewFlowData orderFlowData;
    /**
     * As an int of ms it reaches at most 2147483647, about 24.8 days, which bounds both times.
     */
    private int startTime;
    private int endTime;
    /**
     * Starts at -1 while every other number here starts at 0, so -1 can mark a bubble time not yet
     * set.
     */
    private int bubbleStartTime = -1;
    private boolean popUpFlag;
    private boolean click;
    private boolean complete;
    private boolean ads;
    private boolean mqtt;
    private boolean offline;
    /**
     * A counter starting at 0; the class only stores it, so any increment is done by callers
     * through get then set.
     */
    private int trackCount;
    private boolean track;
    private long unix;
    private String ssid;
    private String pcId;
    private String ptId;
    private int mediaclipCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NewFlowNode getNode() {
        return node;
    }

    public void setNode(NewFlowNode node) {
        this.node = node;
    }

    public NewFlowData getOrderFlowData() {
        return orderFlowData;
    }

    public void setOrderFlowData(NewFlowData orderFlowData) {
        this.orderFlowData = orderFlowData;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getBubbleStartTime() {
        return bubbleStartTime;
    }

    public void setBubbleStartTime(int bubbleStartTime) {
        this.bubbleStartTime = bubbleStartTime;
    }

    public boolean isPopUpFlag() {
        return popUpFlag;
    }

    public void setPopUpFlag(boolean popUpFlag) {
        this.popUpFlag = popUpFlag;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public boolean isMqtt() {
        return mqtt;
    }

    public void setMqtt(boolean mqtt) {
        this.mqtt = mqtt;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public void setUnix(long unix) {
        this.unix = unix;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPcId() {
        return pcId;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public String getPtId() {
        return ptId;
    }

    public void setPtId(String ptId) {
        this.ptId = ptId;
    }

    public int getMediaclipCount() {
        return mediaclipCount;
    }

    public void setMediaclipCount(int mediaclipCount) {
        this.mediaclipCount = mediaclipCount;
    }
}
