/*
 * Plain holder for one anchor item. Every field has a getter and a setter that store and return
 * the value as given, with no checks or defaults beyond Java's.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

import java.util.List;

/**
 * One anchor item: its type (_vote_, _shop_, _txt_, _img_), style, pictures and description lines.
 */
public class AnchorResultBean {
    private String type;
    /**
     * An int, so it is 0 when never set.
     */
    private int style;
    private String pic;
    /**
     * Separate from pic: setting one leaves the other untouched, so a reader must check whichever
     * one its item type uses.
     */
    private String[] pics;
    /**
     * Null when never set, not empty.
     */
    private List<DescBean> descList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    public List<DescBean> getDescList() {
        return descList;
    }

    public void setDescList(List<DescBean> descList) {
        this.descList = descList;
    }
}
