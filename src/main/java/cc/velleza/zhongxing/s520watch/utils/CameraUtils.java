package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Holds where a contact's head picture is kept (a folder and a file name in it), and shrinks
 * pictures that are too large to show in a list.
 */
public class CameraUtils {
    /** Longest side, in pixels, of a picture returned by {@link #copressImage(String)}. */
    private static final int MAX_SIDE = 480;
    /** Largest JPEG size, in bytes, that {@link #copressImage(String)} aims for. */
    private static final int MAX_BYTES = 30 * 1000;

    private Context context;
    private String dir;
    private String fileName;

    public CameraUtils(Context context, String dir) {
        this.context = context;
        this.dir = dir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Decodes the picture at path downsampled so its longest side is at most 480 px, then lowers
     * the JPEG quality until it fits in about 30,000 bytes. Returns null when the file can't be
     * decoded.
     */
    public static Bitmap copressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while ((longest + sample - 1) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed != null ? compressed : bitmap;
    }
}
