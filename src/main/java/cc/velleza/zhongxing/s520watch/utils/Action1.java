/*
 * Single-argument callback that receives one value of type T.
 */
package cc.velleza.zhongxing.s520watch.utils;

public interface Action1<T> {
    void doAction(T t);
}
