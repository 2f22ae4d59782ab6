package cc.velleza.zhongxing.s520watch.entity;

/**
 * A tap on a list row: what was tapped (type) and the row (index).
 */
public class TypeBean {
    public int type;
    public int index;

    public TypeBean(int type, int index) {
        this.type = type;
        this.index = index;
    }
}
