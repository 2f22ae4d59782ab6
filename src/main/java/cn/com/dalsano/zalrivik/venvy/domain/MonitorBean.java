package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * A third-party monitor: the URL called when the ad shows and the one called when it is clicked.
 */
public class MonitorBean {
    private String exposureUrl;
    private String clickUrl;

    public String getExposureUrl() {
        return exposureUrl;
    }

    public void setExposureUrl(String exposureUrl) {
        this.exposureUrl = exposureUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
