/*
 * Stand-in for the cn.com.venvy SDK's DownloadTaskRunner: fetches each task's URL through OkHttp
 * on a background thread into its path (the parent folders made, a partial file removed), telling
 * the listener on the main thread.
 */
package cn.com.venvy.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.venvy.Platform;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTaskRunner {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Platform mPlatform;

    public DownloadTaskRunner(Platform platform) {
        mPlatform = platform;
    }

    /** Runs one download; the listener may be null. */
    public void startTask(final DownloadTask task, final SingleDownloadListener<DownloadTask, Boolean> listener) {
        EXECUTOR.execute(() -> download(task, listener));
    }

    /** Runs each download, then gives the listener (may be null) both lists once all have ended. */
    public void startTasks(final List<DownloadTask> tasks, final MultDownloadListener<DownloadTask, Boolean> listener) {
        final List<DownloadTask> success = new ArrayList<>();
        final List<DownloadTask> failed = new ArrayList<>();
        for (final DownloadTask task : tasks) {
            EXECUTOR.execute(() -> {
                boolean ok = download(task, listener);
                synchronized (success) {
                    (ok ? success : failed).add(task);
                    if (success.size() + failed.size() == tasks.size()) {
                        post(listener, () -> listener.onTasksComplete(success, failed));
                    }
                }
            });
        }
    }

    private boolean download(final DownloadTask task, final SingleDownloadListener<DownloadTask, Boolean> listener) {
        post(listener, () -> listener.onTaskStart(task));
        File file = new File(task.path);
        try (Response response = CLIENT.newCall(new Request.Builder().url(task.url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + task.url);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long length = body.contentLength();
            long done = 0;
            int percent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (listener != null && listener.isFinishing()) {
                        throw new IOException("Stopped: " + task.url);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int now = length > 0 ? (int) (done * 100 / length) : percent;
                    if (now != percent) {
                        percent = now;
                        post(listener, () -> listener.onTaskProgress(task, now));
                    }
                }
            }
            post(listener, () -> listener.onTaskSuccess(task, Boolean.TRUE));
            return true;
        } catch (final IOException | RuntimeException e) {
            file.delete();
            if (mPlatform != null) {
                mPlatform.getReport().report(task.url, e);
            }
            post(listener, () -> listener.onTaskFailed(task, e));
            return false;
        }
    }

    private static void post(SingleDownloadListener<DownloadTask, Boolean> listener, Runnable callback) {
        if (listener != null) {
            MAIN.post(() -> {
                if (!listener.isFinishing()) {
                    callback.run();
                }
            });
        }
    }
}
