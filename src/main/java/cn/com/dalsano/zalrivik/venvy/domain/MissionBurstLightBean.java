package cn.com.dalsano.zalrivik.venvy.domain;

import java.util.List;

/**
 * A burst-light mission: progress bar style, bursts needed, the picture shown on completion and for how long, and its monitors.
 */
public class MissionBurstLightBean {
    private int processBarStyle;
    private int burstNum;
    private String completePic;
    private int picDisplayTime;
    private List<MonitorBean> monitors;

    public void setProcessBarStyle(int processBarStyle) {
        this.processBarStyle = processBarStyle;
    }

    public void setBurstNum(int burstNum) {
        this.burstNum = burstNum;
    }

    public void setCompletePic(String completePic) {
        this.completePic = completePic;
    }

    public void setPicDisplayTime(int picDisplayTime) {
        this.picDisplayTime = picDisplayTime;
    }

    public void setMonitors(List<MonitorBean> monitors) {
        this.monitors = monitors;
    }
}
