/*
 * Stand-in for the cn.com.venvy SDK's MultDownloadListener: the callbacks of a set of downloads;
 * onTasksComplete comes once, with the tasks that succeeded and those that failed.
 */
package cn.com.venvy.common.download;

import java.util.List;

public abstract class MultDownloadListener<T, R> implements SingleDownloadListener<T, R> {

    @Override
    public void onTaskSuccess(T task, R result) {
    }

    @Override
    public void onTaskFailed(T task, Throwable cause) {
    }

    public abstract void onTasksComplete(List<T> successTasks, List<T> failedTasks);
}
