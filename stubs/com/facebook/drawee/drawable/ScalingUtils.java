/*
 * Stand-in for Fresco's ScalingUtils (com.facebook.fresco, which needs its native pool here): how
 * the loaded image is fitted into the view, as the ImageView scale type it maps to.
 */
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {

    public enum ScaleType {
        FIT_XY(ImageView.ScaleType.FIT_XY),
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER);

        private final ImageView.ScaleType mImageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            mImageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType toImageViewScaleType() {
            return mImageViewScaleType;
        }
    }
}
