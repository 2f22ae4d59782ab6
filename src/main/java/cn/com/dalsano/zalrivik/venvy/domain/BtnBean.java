/*
 * Holds a ball button's id, label, picture address and link. The setters store them unchecked, and
 * there are no getters.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * A button of a ball: label, picture and link.
 */
public class BtnBean {
    private String id;
    private String label;
    private String pic;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
