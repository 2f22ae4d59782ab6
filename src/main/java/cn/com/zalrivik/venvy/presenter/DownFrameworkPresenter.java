/*
 * Downloads a file from a URL into the app cache and passes the requested path to the inherited
 * success listener once the task reports true. Either constructor fixes the Platform that the
 * download runner uses.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import cn.com.venvy.Platform;
import cn.com.venvy.common.download.DownloadTask;
import cn.com.venvy.common.download.DownloadTaskRunner;
import cn.com.venvy.common.download.SingleDownloadListener;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.utils.FileUtil;

public class DownFrameworkPresenter extends NetworkPresenter {
    private Platform mPlatform = null;
    public DownFrameworkPresenter(Context context, Platform platform) {
        super(context, platform);
        mPlatform = platform;
    }

    public DownFrameworkPresenter(Context context,ILocationModel model) {
        super(context, model);
        // Read once at construction, so this presenter keeps that value, null included, even if
        // the static field changes later.
        mPlatform = LocationPresenter.mPlatFrom;
    }

    @Override
    public void connect(String url,String path) {
        super.connect(url,path);
        downFramework(url,path);

    }

    private void downFramework(final String url, final String path) {
        // The file name is the path's hashCode, so a path whose hashCode is -5 is saved as the
        // cache path plus "-5".
        final String frameworkCachePath = FileUtil.getCachePath(mContext) + path.hashCode();
        DownloadTaskRunner taskRuner = new DownloadTaskRunner(mPlatform);
        taskRuner.startTask(new DownloadTask(mContext, url, frameworkCachePath), new SingleDownloadListener<DownloadTask, Boolean>() {
            @Override
            public boolean isFinishing() {
                return false;
            }

            @Override
            public void onTaskStart(DownloadTask task) {

            }

            @Override
            public void onTaskProgress(DownloadTask task, int progress) {

            }

            @Override
            public void onTaskFailed(DownloadTask task, @Nullable Throwable exception) {

            }

            @Override
            public void onTaskSuccess(DownloadTask task, Boolean data) {
                // Null or false data is ignored, and the listener receives the caller's path
                // argument, not the cache path the file was written to.
                if (mSuccessListener != null && data != null && data == true) {
                    mSuccessListener.loadSuccess(path);
                }
            }
        });

    }
}
