package cn.com.dalsano.zalrivik.venvy.domain.manguo;

/**
 * The button of a side bar: its text and link.
 */
public class Btn {
    private String content;
    private String link;

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
