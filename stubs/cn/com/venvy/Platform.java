/*
 * Stand-in for the cn.com.venvy SDK's Platform: one SDK instance holding its PlatformInfo, its
 * reports, one OkHttp request connection, and the preloading of images and media into the cache
 * that VenvyImageView and the media clips read.
 */
package cn.com.venvy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.com.venvy.common.download.DownloadTask;
import cn.com.venvy.common.download.DownloadTaskRunner;
import cn.com.venvy.common.download.MultDownloadListener;
import cn.com.venvy.common.http.RequestFactory;
import cn.com.venvy.common.http.base.IRequestConnect;
import cn.com.venvy.common.report.Report;
import cn.com.venvy.common.utils.VenvyFileUtil;

public class Platform {
    private final PlatformInfo mPlatformInfo;
    private final Report mReport = new Report();
    private final Report mManualReport = new Report();
    private IRequestConnect mRequestConnect;

    public Platform(PlatformInfo platformInfo) {
        mPlatformInfo = platformInfo;
    }

    public PlatformInfo getPlatformInfo() {
        return mPlatformInfo;
    }

    public Context getContext() {
        return mPlatformInfo == null ? null : mPlatformInfo.context;
    }

    public Report getReport() {
        return mReport;
    }

    public Report getManualReport() {
        return mManualReport;
    }

    public synchronized IRequestConnect getRequestConnect() {
        if (mRequestConnect == null) {
            mRequestConnect = RequestFactory.initConnect(RequestFactory.HttpPlugin.OK_HTTP, this);
        }
        return mRequestConnect;
    }

    /**
     * Fetches each image into the image cache (cache path + "/image/" + url hash), where
     * VenvyImageView looks first.
     */
    public void preloadImage(String[] urls) {
        DownloadTaskRunner runner = new DownloadTaskRunner(this);
        for (String url : urls) {
            runner.startTask(new DownloadTask(getContext(), url,
                    VenvyFileUtil.getCachePath(getContext()) + "/image/" + url.hashCode()), null);
        }
    }

    /**
     * Fetches each media file to cache path + "/media/" + url hash, the file the media clips play.
     */
    public void preloadMedia(String[] urls, MultDownloadListener<DownloadTask, Boolean> listener) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (String url : urls) {
            tasks.add(new DownloadTask(getContext(), url,
                    VenvyFileUtil.getCachePath(getContext()) + "/media/" + url.hashCode()));
        }
        new DownloadTaskRunner(this).startTasks(tasks, listener);
    }
}
