/*
 * Stand-in for the cn.com.venvy SDK's DownloadTask: one file to fetch from a URL to a path.
 */
package cn.com.venvy.common.download;

import android.content.Context;

public class DownloadTask {
    final Context context;
    final String url;
    final String path;

    public DownloadTask(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }
}
