/*
 * Stand-in for the cn.com.venvy SDK's IPostData: something that sends its data.
 */
package cn.com.venvy.common.interf;

public interface IPostData<T> {
    void postData(T data);
}
