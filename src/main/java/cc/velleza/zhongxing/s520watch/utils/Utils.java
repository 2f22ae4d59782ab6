package cc.velleza.zhongxing.s520watch.utils;

import android.util.Base64;

import cc.velleza.zhongxing.s520watch.BuildConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pages share, a broadcast action, and file helpers for the contact avatars.
 */
public class Utils {
    /** Sent when the drawer closes: slide-to-delete lists close their open rows. */
    public static final String BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW = BuildConfig.APPLICATION_ID + ".BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW";
    /** The current watch's fences as last loaded. */
    public static final List<Device_Geography> fenceList = new ArrayList<>();
    /** The current watch's daily steps as last loaded. */
    public static final List<SHX520Pedometer> stepsList = new ArrayList<>();

    public static void createDirs(String path) {
        new File(path).mkdirs();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteFileAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileAll(child);
            }
        }
        file.delete();
    }

    /** The file's bytes in Base64, or null when it cannot be read. */
    public static String getImageStr(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the Base64 image to the file; false when there is none or it cannot be written. */
    public static boolean generateImage(String base64, String path) {
        if (base64 == null || base64.isEmpty()) return false;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Whether the crop screen should hand the picture back in the result Intent. It writes it to
     * the output file instead, which works for 400x400 pictures on every device.
     */
    public static boolean isReturnData() {
        return false;
    }
}
