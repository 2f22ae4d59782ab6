package cn.yc.base.bean;

/**
 * Paging state of a content list: page size, page number and the item range [start, end].
 */
public class PageBean {
    private int page;
    private int pageIndex;
    private int start;
    private int end;

    public void setPage(int page, int pageIndex, int start, int end) {
        this.page = page;
        this.pageIndex = pageIndex;
        this.start = start;
        this.end = end;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
