/*
 * Stand-in for Fresco's DraweeController (com.facebook.fresco, which needs its native pool here):
 * the image request that a SimpleDraweeView is to load and show.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public class DraweeController {

    private final ImageRequest mImageRequest;

    public DraweeController(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return mImageRequest;
    }
}
