/*
 * Keeps a framework cache directory under the path VenvyFileUtil reports, reads a cached file back
 * as one string, and empties that directory when the server version stored through PreferenceUtils
 * differs from UrlConfig's. Both clearing methods share that one stored version and write the new
 * value before deleting. So after a version change, whichever of them runs first does the deletion
 * and the other returns early.
 */
package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.venvy.common.utils.VenvyFileUtil;
import cn.com.venvy.common.utils.VenvyPreferenceHelper;
import cn.com.zalrivik.venvy.url.UrlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileUtil {
    public static String getCachePath(Context context) {
        // The trailing "/" lets callers append a bare file name; FrameworkUtil.isCache appends a
        // hash code.
        return VenvyFileUtil.getCachePath(context) + "/framework" + "/";
    }


    public static String readFile(Context context, String path) {
        // With a null context the path is opened exactly as given, not under the cache directory.
        if (context != null) {
            path = getCachePath(context) + path;
        }
        FileInputStream fis = null;
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                InputStreamReader inputstreamreader = new InputStreamReader(fis);
                BufferedReader bufferedreader = new BufferedReader(
                        inputstreamreader);

                String line;
                // readLine strips line terminators and nothing is put back, so a file holding "a",
                // newline, "b" reads as "ab".
                while ((line = bufferedreader.readLine()) != null) {
                    sb.append(line);
                }
                fis.close();
            }
        } catch (Exception e) {
            // A missing file gives "", and a read error gives whatever lines were read before it.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }


    public static void clearCache(Context context) {
        // "0.0.1" is only the fallback when no version has been stored yet.
        String serverVersion = PreferenceUtils.getStringVersion(context, "0.0.1");
        if (TextUtils.equals(serverVersion, UrlConfig.getServerVersion())) {
            return;
        } else {
            // The new version is stored before any file is deleted, so a later call returns early
            // even if some deletions failed.
            PreferenceUtils.putStringVersion(context, UrlConfig.getServerVersion());
        }
        File file = new File(getCachePath(context));
        if (file.exists()) {
            File[] files = file.listFiles();
            // Only direct children are deleted; File.delete fails on a subdirectory that is not
            // empty, and such a subdirectory stays.
            for (File cacheFile : files) {
                cacheFile.delete();
            }
        }

    }

    public static void clearStructorCache(Context context) {
        String serverVersion = PreferenceUtils.getStringVersion(context, "0.0.1");
        if (TextUtils.equals(serverVersion, UrlConfig.getServerVersion())) {
            return;
        } else {
            PreferenceUtils.putStringVersion(context, UrlConfig.getServerVersion());
        }

        File file = new File(getCachePath(context));
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File cacheFile : files) {
                cacheFile.delete();
            }
        }

        // Beyond what clearCache does, this also clears the "video++_os" preference data, but only
        // on the call that sees the version change.
        VenvyPreferenceHelper.clearData(context, "video++_os");
    }
}
