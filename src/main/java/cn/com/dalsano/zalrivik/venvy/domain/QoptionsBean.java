package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * One option of a vote: id, title, picture, vote count and its index in the unsorted list.
 */
public class QoptionsBean {
    private String id;
    private String title;
    private String pic;
    private int count;
    private int pos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
