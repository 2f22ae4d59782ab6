/*
 * Stand-in for the cn.com.venvy SDK's SingleDownloadListener: the callbacks of one download,
 * called on the main thread while isFinishing() is false.
 */
package cn.com.venvy.common.download;

public interface SingleDownloadListener<T, R> {
    /** True once the listener wants no more callbacks; the download then stops. */
    boolean isFinishing();

    void onTaskStart(T task);

    /** Progress in percent, when the length is known. */
    void onTaskProgress(T task, int progress);

    void onTaskFailed(T task, Throwable cause);

    void onTaskSuccess(T task, R result);
}
