package cn.com.zalrivik.venvy.listener;

/**
 * Gets the result of a load that succeeded.
 */
public interface LoadSuccessListener<T> {
    void loadSuccess(T result);
}
