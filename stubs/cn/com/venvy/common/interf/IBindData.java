/*
 * Stand-in for the cn.com.venvy SDK's IBindData: something that takes its data to show.
 */
package cn.com.venvy.common.interf;

public interface IBindData<T> {
    void bindData(T data);
}
