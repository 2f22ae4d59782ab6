package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * An inserted video of a ball: its address, length in seconds and volume.
 */
public class WedgeBean {
    private String url;
    private int duration;
    private double volume;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
