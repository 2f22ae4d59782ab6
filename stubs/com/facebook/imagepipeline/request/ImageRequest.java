/*
 * Stand-in for Fresco's ImageRequest (com.facebook.fresco, which needs its native pool here): what
 * to load, and the postprocessor to run on it.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {

    private final Uri mSourceUri;
    private final BasePostprocessor mPostprocessor;

    ImageRequest(Uri sourceUri, BasePostprocessor postprocessor) {
        mSourceUri = sourceUri;
        mPostprocessor = postprocessor;
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }

    public BasePostprocessor getPostprocessor() {
        return mPostprocessor;
    }
}
