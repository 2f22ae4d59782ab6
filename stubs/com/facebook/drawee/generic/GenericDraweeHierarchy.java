/*
 * Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.fresco, which needs its native pool
 * here): how a SimpleDraweeView shows its image: rounding, fade-in, scale type, and the images
 * shown while loading and after a failure.
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    private final Resources mResources;
    private final RoundingParams mRoundingParams;
    private final int mFadeDuration;
    private final int mFailureImageId;
    private final int mProgressBarImageId;
    private final ScalingUtils.ScaleType mActualImageScaleType;

    GenericDraweeHierarchy(Resources resources, RoundingParams roundingParams, int fadeDuration,
            int failureImageId, int progressBarImageId, ScalingUtils.ScaleType actualImageScaleType) {
        mResources = resources;
        mRoundingParams = roundingParams;
        mFadeDuration = fadeDuration;
        mFailureImageId = failureImageId;
        mProgressBarImageId = progressBarImageId;
        mActualImageScaleType = actualImageScaleType;
    }

    /** The resources the builder was given, or null. */
    public Resources getResources() {
        return mResources;
    }

    public RoundingParams getRoundingParams() {
        return mRoundingParams;
    }

    public int getFadeDuration() {
        return mFadeDuration;
    }

    /** 0 when none was set. */
    public int getFailureImageId() {
        return mFailureImageId;
    }

    /** 0 when none was set. */
    public int getProgressBarImageId() {
        return mProgressBarImageId;
    }

    /** null when none was set: the view keeps its own scale type. */
    public ScalingUtils.ScaleType getActualImageScaleType() {
        return mActualImageScaleType;
    }
}
