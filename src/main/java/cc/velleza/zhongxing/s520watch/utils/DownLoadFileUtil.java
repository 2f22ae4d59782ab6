/*
 * DownLoad_file starts one named thread per call, which resolves the target in the public Pictures
 * folder and passes it to download. download streams the HTTP body into a sibling ".part" file and
 * moves it onto the target only after the whole body has been read. The media scan runs only when
 * download returns true, so a failed transfer never reaches the gallery.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, such as a picture the watch took, into the phone's Pictures folder on a
 * worker thread, and lets the media scanner add it to the gallery.
 */
public class DownLoadFileUtil {
    private static final String TAG = "DownLoadFileUtil";
    private final Context context;

    public DownLoadFileUtil(Context context) {
        // Keeping the application context stops the worker thread from holding an Activity after
        // it closes; the given context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts downloading url into Pictures/fileName; an existing file of that name is replaced.
     */
    public void DownLoad_file(final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, fileName);
                if (download(url, file)) {
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                }
            }
        }, TAG).start();
    }

    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        // Writing under the ".part" name first means nothing sees a half-written picture under the
        // real name.
        File part = new File(file.getPath() + ".part");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200, redirects included, counts as failure, and no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download failed: HTTP " + connection.getResponseCode() + " " + url);
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the first rename fails, for example because the target already exists, the old
            // file is deleted and the rename tried once more; the result is false if either step
            // fails.
            return part.renameTo(file) || (file.delete() && part.renameTo(file));
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            // Removes a partly written ".part" file so that a later try starts clean.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
