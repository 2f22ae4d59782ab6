/*
 * Stand-in for Fresco's ImageRequestBuilder (com.facebook.fresco, which needs its native pool here).
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Sets only source and postprocessor; Fresco's also sets resizing, caching.
 */
public class ImageRequestBuilder {

    private final Uri mSourceUri;
    private BasePostprocessor mPostprocessor;

    private ImageRequestBuilder(Uri sourceUri) {
        mSourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setPostprocessor(BasePostprocessor postprocessor) {
        mPostprocessor = postprocessor;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(mSourceUri, mPostprocessor);
    }
}
