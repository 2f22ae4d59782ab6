/*
 * Carries the filters and paging of an attendance search. There are only setters and no defaults,
 * so every int that is not set stays 0.
 */
package cc.velleza.zhongxing.s520watch.entity;

/**
 * Search options of SHX520SearchCOW (school attendance records).
 */
public class SHX520SearchCOW {
    public String Serialnumber;
    public int PageSize;
    public int PageIndex;
    /**
     * Month and DeptId are unchecked ints; whatever range they take is left to the receiver.
     */
    public int Month;
    public int DeptId;

    public void setDeptId(int DeptId) {
        this.DeptId = DeptId;
    }

    public void setMonth(int Month) {
        this.Month = Month;
    }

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
