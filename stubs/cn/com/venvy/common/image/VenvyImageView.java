/*
 * Stand-in for the cn.com.venvy SDK's VenvyImageView: an ImageView that shows an image from a URL.
 * The image is read from the cache that Platform.preloadImage fills (cache path + "/image/" +
 * url hash), or fetched into it first, then decoded off the main thread and shown, with rounded
 * corners when a radius is given. A GIF shows its first frame. Failures go to the Report.
 */
package cn.com.venvy.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.venvy.common.download.DownloadTask;
import cn.com.venvy.common.download.DownloadTaskRunner;
import cn.com.venvy.common.download.SingleDownloadListener;
import cn.com.venvy.common.report.Report;
import cn.com.venvy.common.utils.VenvyFileUtil;

public class VenvyImageView extends ImageView {
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Report mReport;
    private String mUrl;

    public VenvyImageView(Context context) {
        super(context);
    }

    public void setReport(Report report) {
        mReport = report;
    }

    public void loadImage(String url) {
        loadImageWithGif(new VenvyImageInfo.Builder().setUrl(url).build());
    }

    public void loadImageWithGif(VenvyImageInfo info) {
        loadImageWithGif(info, null);
    }

    public void loadImageWithGif(final VenvyImageInfo info, final IImageLoaderResult result) {
        mUrl = info.url;
        if (info.placeHolder != null) {
            setImageDrawable(info.placeHolder);
        }
        if (info.url == null || info.url.isEmpty()) {
            return;
        }
        final File file = new File(VenvyFileUtil.getCachePath(getContext()) + "/image/" + info.url.hashCode());
        if (file.exists()) {
            decode(info, file, result);
            return;
        }
        new DownloadTaskRunner(null).startTask(new DownloadTask(getContext(), info.url, file.getPath()),
                new SingleDownloadListener<DownloadTask, Boolean>() {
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
                    public void onTaskFailed(DownloadTask task, Throwable cause) {
                        fail(info.url, cause);
                    }

                    @Override
                    public void onTaskSuccess(DownloadTask task, Boolean ok) {
                        decode(info, file, result);
                    }
                });
    }

    private void decode(final VenvyImageInfo info, final File file, final IImageLoaderResult result) {
        DECODER.execute(() -> {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            MAIN.post(() -> {
                if (bitmap == null) {
                    file.delete();
                    fail(info.url, new IOException("Not an image: " + info.url));
                    return;
                }
                if (!info.url.equals(mUrl)) {
                    return;
                }
                if (info.radius > 0) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    drawable.setCornerRadius(info.radius);
                    setImageDrawable(drawable);
                } else {
                    setImageBitmap(bitmap);
                }
                if (result != null) {
                    result.loadSuccess(this, info.url, new VenvyBitmapInfo(bitmap.getWidth(), bitmap.getHeight()));
                }
            });
        });
    }

    private void fail(String url, Throwable cause) {
        if (mReport != null) {
            mReport.report(url, cause instanceof Exception ? (Exception) cause : new Exception(cause));
        }
    }
}
