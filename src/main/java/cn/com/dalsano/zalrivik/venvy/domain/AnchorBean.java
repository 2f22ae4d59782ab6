/*
 * Holds one page of anchor items, filled through its setters. Only the result list can be read
 * back, so the paging numbers are stored here for whatever consumes the object as a whole.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

import java.util.List;

/**
 * One page of anchor items.
 */
public class AnchorBean {
    private String id;
    private int pageNum;
    private int pageSize;
    private int totalNum;
    /**
     * Null until setResult is called, and getResult then returns null, so readers should handle
     * that as well as an empty list.
     */
    private List<AnchorResultBean> result;

    public void setId(String id) {
        this.id = id;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public List<AnchorResultBean> getResult() {
        return result;
    }

    public void setResult(List<AnchorResultBean> result) {
        this.result = result;
    }
}
