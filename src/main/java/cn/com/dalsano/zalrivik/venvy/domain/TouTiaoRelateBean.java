package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * A related news item of a news ball.
 */
public class TouTiaoRelateBean {
    private String title;
    private String pic;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
