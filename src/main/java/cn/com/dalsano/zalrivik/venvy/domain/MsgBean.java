/*
 * Holds one live message. Every field has a plain getter and setter with no checks, so unset
 * objects read as null, ints as 0 and the flag as false.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

import java.util.List;

/**
 * A live message: its tag id and type, the ball it shows, the vote options, and the wallet timing and place.
 */
public class MsgBean {
    private String id;
    /**
     * A number, not text, so an unset type reads as 0.
     */
    private int type;
    private AdsOrBallBean ball;
    /**
     * Null when never set, and kept in the order given; any sorting by count happens elsewhere.
     */
    private List<QoptionsBean> qoptions;
    private int duration;
    private int closeTime;
    /**
     * Holds percentages of the video box, not pixels; XyAndSizeHelper turns them into pixels once
     * its sizes and direction are set.
     */
    private XyAndSizeBean xyAndSizeBean;
    /**
     * Java's default of false means a message counts as not an ad unless setAdvertise(true) is
     * called.
     */
    private boolean advertise;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AdsOrBallBean getBall() {
        return ball;
    }

    public void setBall(AdsOrBallBean ball) {
        this.ball = ball;
    }

    public List<QoptionsBean> getQoptions() {
        return qoptions;
    }

    public void setQoptions(List<QoptionsBean> qoptions) {
        this.qoptions = qoptions;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public XyAndSizeBean getXyAndSizeBean() {
        return xyAndSizeBean;
    }

    public void setXyAndSizeBean(XyAndSizeBean xyAndSizeBean) {
        this.xyAndSizeBean = xyAndSizeBean;
    }

    public boolean isAdvertise() {
        return advertise;
    }

    public void setAdvertise(boolean advertise) {
        this.advertise = advertise;
    }
}
