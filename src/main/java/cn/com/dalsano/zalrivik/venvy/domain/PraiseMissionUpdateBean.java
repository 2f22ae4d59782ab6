package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * A praise mission update message.
 */
public class PraiseMissionUpdateBean {
    private PraiseMissionUpdateMsgBean msg;

    public void setMsg(PraiseMissionUpdateMsgBean msg) {
        this.msg = msg;
    }
}
