/*
 * Turns text into a QR code PNG file. ZXing's QRCodeWriter encodes the text into a BitMatrix of
 * the requested size. The matrix is copied into an ARGB bitmap, a logo may be drawn centred on it,
 * and the bitmap is compressed into the file.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code images.
 */
public class QRCodeUtil {

    /**
     * Encodes content (UTF-8) as a width x height QR code, draws logo in its middle at a fifth
     * of the width when one is given (the high error-correction level keeps the code readable),
     * and saves it as a PNG at filePath. Returns false when nothing could be written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Bad arguments are rejected before any encoding, so they give false rather than an
        // exception.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0 || filePath == null) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // MARGIN is the quiet zone around the code, counted in modules. QRCodeWriter scales
            // the code and margin to fill width x height.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Rows are laid out one after another: pixel (x, y) sits at y * width + x. This is the
            // layout setPixels reads with a stride of width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
                // The logo is a fifth of the code's width and keeps its aspect ratio. For a
                // 300-wide code, a 100x50 logo becomes 60x30.
                int logoWidth = width / 5;
                int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
                // Centring: (300 - 60) / 2 puts the logo's left edge at x = 120.
                int left = (width - logoWidth) / 2;
                int top = (height - logoHeight) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
            }
            File file = new File(filePath);
            File dir = file.getParentFile();
            // If the folder can't be made, the FileOutputStream throws and the catch returns
            // false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so compress ignores the quality of 100. The finally closes the
                // stream whether compress succeeds or throws.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
