/*
 * Holds the text of one description line, stored and returned unchanged.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * One description line.
 */
public class DescBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
