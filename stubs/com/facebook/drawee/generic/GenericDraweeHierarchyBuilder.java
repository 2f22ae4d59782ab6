/*
 * Stand-in for Fresco's GenericDraweeHierarchyBuilder (com.facebook.fresco, which needs its native
 * pool here).
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {

    private final Resources mResources;
    private RoundingParams mRoundingParams;
    private int mFadeDuration = 300;
    private int mFailureImageId;
    private int mProgressBarImageId;
    /**
     * Null unless set, so the view keeps its own scale type; Fresco's builder defaults to
     * CENTER_CROP.
     */
    private ScalingUtils.ScaleType mActualImageScaleType;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        mResources = resources;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
        return this;
    }

    /** In milliseconds. */
    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        mFadeDuration = fadeDuration;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(int resourceId) {
        // Keeps the id; Fresco's builder resolves the drawable at once.
        mFailureImageId = resourceId;
        return this;
    }

    /** A retry image shows only when tap-to-retry is on, which no caller turns on. */
    public GenericDraweeHierarchyBuilder setRetryImage(int resourceId) {
        return this;
    }

    public GenericDraweeHierarchyBuilder setProgressBarImage(int resourceId) {
        mProgressBarImageId = resourceId;
        return this;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        mActualImageScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(mResources, mRoundingParams, mFadeDuration,
                mFailureImageId, mProgressBarImageId, mActualImageScaleType);
    }
}
