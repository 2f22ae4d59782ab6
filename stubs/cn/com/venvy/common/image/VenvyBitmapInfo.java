/*
 * Stand-in for the cn.com.venvy SDK's VenvyBitmapInfo: the size of a loaded image.
 */
package cn.com.venvy.common.image;

public class VenvyBitmapInfo {
    private final int width;
    private final int height;

    VenvyBitmapInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getBitmapWidth() {
        return width;
    }

    public int getBitmapHeight() {
        return height;
    }
}
