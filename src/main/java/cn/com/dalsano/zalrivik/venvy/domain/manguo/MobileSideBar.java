package cn.com.dalsano.zalrivik.venvy.domain.manguo;

import java.util.List;

/**
 * The side bar of a ball on phones: title, button and image covers.
 */
public class MobileSideBar {
    private String title;
    private Btn btn;
    private List<Cover> covers;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBtn(Btn btn) {
        this.btn = btn;
    }

    public void setCovers(List<Cover> covers) {
        this.covers = covers;
    }
}
