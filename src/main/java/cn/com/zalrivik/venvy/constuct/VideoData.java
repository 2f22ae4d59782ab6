package cn.com.zalrivik.venvy.constuct;

/**
 * The flows of a video as the flow, global and summary detail answers (or a live message) give
 * them.
 */
public class VideoData {
    private final FlowData flowData;

    public VideoData(FlowData flowData) {
        this.flowData = flowData;
    }

    public FlowData getFlowData() {
        return flowData;
    }
}
