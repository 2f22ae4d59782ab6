/*
 * Stand-in for the cn.com.venvy SDK's image-load result callback (the callers' implementation is
 * cn.com.dalsano.zalrivik.venvy.drawable.LiveImageDownloadResultImpl): told on the main thread when
 * VenvyImageView has shown the image.
 */
package cn.com.venvy.common.image;

public interface IImageLoaderResult {
    void loadSuccess(VenvyImageView imageView, String url, VenvyBitmapInfo bitmapInfo);
}
