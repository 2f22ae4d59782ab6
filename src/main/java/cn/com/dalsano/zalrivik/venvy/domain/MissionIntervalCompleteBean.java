package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * One step of an interval mission: the count that completes it and the ads tag it may open.
 */
public class MissionIntervalCompleteBean {
    private int completeNum;
    private boolean bindAdsTag;
    private String adsTag;

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public void setBindAdsTag(boolean bindAdsTag) {
        this.bindAdsTag = bindAdsTag;
    }

    public void setAdsTag(String adsTag) {
        this.adsTag = adsTag;
    }
}
