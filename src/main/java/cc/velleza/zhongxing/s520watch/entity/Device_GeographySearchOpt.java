/*
 * Holds the watch serial and the page wanted in a fence search. There are only setters and no
 * defaults, so PageIndex and PageSize stay 0 until they are set.
 */
package cc.velleza.zhongxing.s520watch.entity;

/**
 * Search options of SearchDevice_Geography_V2.
 */
public class Device_GeographySearchOpt {
    public String Serialnumber;
    public int PageIndex;
    public int PageSize;

    public void setPageIndex(int PageIndex) {
        this.PageIndex = PageIndex;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public void setSerialnumber(String Serialnumber) {
        this.Serialnumber = Serialnumber;
    }
}
