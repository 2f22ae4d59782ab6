package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * Praise and blame counts of one praise option.
 */
public class PraiseNumBean {
    private int blame;
    private int praise;

    public void setBlame(int blame) {
        this.blame = blame;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }
}
