/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils, not served here). display fetches the
 * URL with OkHttp on a background thread, unless the file is already in the disk cache, keeps it
 * there (one file per URL under the given folder), decodes it and hands the bitmap to the
 * callback on the main thread; a fetch or decode that fails goes to the callback's onLoadFailed.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike xUtils 2's BitmapUtils, which also keeps decoded bitmaps in a memory cache, this stub
 * keeps only the disk copy, so every display call reads and decodes the file again on a pool
 * thread.
 */
public class BitmapUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final File mCacheDir;

    public BitmapUtils(Context context, String diskCachePath) {
        mCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
    }

    public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile(uri);
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                Bitmap bitmap = null;
                try {
                    if (!file.isFile()) {
                        from = BitmapLoadFrom.URI;
                        download(uri, file);
                    }
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    file.delete();
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, new BitmapDisplayConfig(), source);
                        } else {
                            // The failure drawable is always null in this stub, so the default
                            // callback leaves the view unchanged; xUtils 2 passes the load-failed
                            // drawable from its display config instead.
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    /** The cached file of uri, or null when it has not been fetched. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.isFile() ? file : null;
    }

    private void download(String uri, File file) throws IOException {
        Response response = CLIENT.newCall(new Request.Builder().url(uri).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            mCacheDir.mkdirs();
            File part = new File(file.getPath() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            response.close();
        }
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(uri).getBytes(StandardCharsets.UTF_8));
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
