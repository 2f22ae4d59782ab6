/*
 * Compresses a picture in two steps. compress() checks the path, then starts a named thread that
 * runs compressFile and posts the outcome to the listener through a Handler on the main looper.
 * compressFile first reads only the bounds to pick a power-of-two sample size, then decodes, and
 * steps the JPEG quality down from 100 in steps of 5. It writes the bytes to a timestamped cache
 * file before it deletes the source.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import cc.velleza.zhongxing.s520watch.config.CompressConfig;

/**
 * Shrinks a picture file as its CompressConfig says: first to at most maxPixel on its longest
 * side, then by lowering the JPEG quality until it holds at most maxSize KB (or the quality
 * reaches 5). The result is a new file in the cache folder; the source file is deleted unless
 * the config reserves the raw file. Work runs on a worker thread, the result comes back on the
 * main thread.
 */
public class CompressImageUtil {

    public interface CompressListener {
        void onCompressSuccess(String imgPath);

        void onCompressFailed(String imgPath, String msg);
    }

    private final Context context;
    private final CompressConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CompressImageUtil(Context context, CompressConfig config) {
        this.context = context;
        this.config = config;
    }

    public void compress(final String imagePath, final CompressListener listener) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            // A missing path fails at once on the caller's thread, while every other failure
            // arrives later through the main handler.
            listener.onCompressFailed(imagePath, "file does not exist");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result;
                String error = null;
                String path = null;
                try {
                    path = compressFile(imagePath);
                } catch (Exception e) {
                    error = e.toString();
                }
                // Copied into finals for the posted Runnable: a null result means failure, and
                // message then holds the exception text.
                result = path;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onCompressSuccess(result);
                        } else {
                            listener.onCompressFailed(imagePath, message);
                        }
                    }
                });
            }
        }, "CompressImageUtil").start();
    }

    private String compressFile(String imagePath) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int maxPixel = config.getMaxPixel();
        int longest = Math.max(options.outWidth, options.outHeight);
        // When the bounds can't be read, BitmapFactory leaves outWidth and outHeight at -1, so a
        // non-picture is rejected here.
        if (longest <= 0) {
            throw new IllegalArgumentException("not a picture: " + imagePath);
        }
        int sample = 1;
        // Example: longest 4000 and maxPixel 1000 give 4000>1000, then 2000>1000, then 1000, so
        // sample is 4. A maxPixel of 0 or less keeps sample 1.
        while (maxPixel > 0 && longest / sample > maxPixel) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + imagePath);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The KB limit is multiplied by 1024L as a long, so large settings don't overflow; maxSize
        // 100 allows 102,400 bytes. There are at most 19 retries, from quality 95 down to 5.
        while (out.size() > config.getMaxSize() * 1024L && quality > 5) {
            quality = Math.max(5, quality - 5);
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The bitmap is no longer needed because the JPEG bytes are held in out.
        bitmap.recycle();
        File target = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(target);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        if (!config.isEnableReserveRaw()) {
            // The source is deleted only after the new file has been written, so an earlier
            // exception leaves it in place.
            new File(imagePath).delete();
        }
        return target.getAbsolutePath();
    }
}
