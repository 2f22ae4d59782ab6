/*
 * Stand-in for Fresco's BasePostprocessor (com.facebook.fresco, which needs its native pool here):
 * changes each decoded bitmap, in place, before the view shows it.
 */
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

public abstract class BasePostprocessor {

    /** Called on the loading thread with a mutable bitmap; by default leaves it as it is. */
    public void process(Bitmap bitmap) {
    }
}
