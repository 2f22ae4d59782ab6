/*
 * Stand-in for Fresco's PipelineDraweeControllerBuilder (com.facebook.fresco, which needs its
 * native pool here).
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Keeps only the request; Fresco's also takes URIs, listeners.
 */
public class PipelineDraweeControllerBuilder {

    private ImageRequest mImageRequest;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
        return this;
    }

    public DraweeController build() {
        return new DraweeController(mImageRequest);
    }
}
