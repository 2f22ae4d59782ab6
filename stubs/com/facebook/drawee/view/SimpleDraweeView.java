/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco, which needs SoLoader and its native
 * pool here): an ImageView that loads its image itself. setImageURI and setController fetch the
 * image (http and https with OkHttp, other schemes through the ContentResolver) and decode it on a
 * background thread, run the request's postprocessor on it, and show it on the main thread as the
 * hierarchy says (rounding, border, scale type, fade-in), with the progress image while loading
 * and the failure image when loading fails. A colour filter set on the shown drawable stays on
 * the next one.
 */
package com.facebook.drawee.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleDraweeView extends ImageView {

    /**
     * No cache is set on the client and no decoded bitmap is kept, so each load fetches and
     * decodes again, unlike Fresco's memory and disk caches.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GenericDraweeHierarchy mHierarchy = new GenericDraweeHierarchyBuilder(null).build();
    /** The request being shown; a load that finishes after another one started is dropped. */
    private ImageRequest mCurrentRequest;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        if (getDrawable() == null) {
            showDrawable(placeholder(0));
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return mHierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        mHierarchy = hierarchy;
        if (hierarchy.getActualImageScaleType() != null) {
            setScaleType(hierarchy.getActualImageScaleType().toImageViewScaleType());
        }
        invalidate();
    }

    public void setController(DraweeController controller) {
        load(controller == null ? null : controller.getImageRequest());
    }

    @Override
    public void setImageURI(Uri uri) {
        load(uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build());
    }

    private void load(final ImageRequest request) {
        mCurrentRequest = request;
        showDrawable(placeholder(mHierarchy.getProgressBarImageId()));
        if (request == null || request.getSourceUri() == null) {
            return;
        }
        final Context context = getContext();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(context, request.getSourceUri());
                    if (bitmap != null && request.getPostprocessor() != null) {
                        // Runs on the decoded bitmap itself, while Fresco's BasePostprocessor
                        // copies the source into a new bitmap and processes that copy.
                        request.getPostprocessor().process(bitmap);
                    }
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentRequest == request) {
                            showResult(result);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Response response = CLIENT.newCall(new Request.Builder().url(uri.toString()).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } finally {
                response.close();
            }
        }
        // ContentResolver opens content, file and android.resource URIs; Fresco's res and asset
        // schemes fail here with an IOException and show the failure image.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void showResult(Bitmap bitmap) {
        if (bitmap == null) {
            showDrawable(placeholder(mHierarchy.getFailureImageId()));
            return;
        }
        Drawable drawable;
        RoundingParams rounding = mHierarchy.getRoundingParams();
        if (rounding == null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
        } else {
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            if (rounding.getRoundAsCircle()) {
                rounded.setCircular(true);
            } else {
                rounded.setCornerRadius(rounding.getCornersRadius());
            }
            drawable = rounded;
        }
        showDrawable(drawable);
        if (mHierarchy.getFadeDuration() > 0) {
            // Only the new image fades in from transparent, the progress image having been swapped
            // out at once; Fresco cross-fades from the placeholder layers.
            ObjectAnimator.ofInt(drawable, "alpha", 0, 255).setDuration(mHierarchy.getFadeDuration()).start();
        }
    }

    /** The image of resourceId, or a transparent one for 0. */
    private Drawable placeholder(int resourceId) {
        if (resourceId == 0) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        Resources resources = mHierarchy.getResources() != null ? mHierarchy.getResources() : getResources();
        return resources.getDrawable(resourceId);
    }

    private void showDrawable(Drawable drawable) {
        Drawable shown = getDrawable();
        if (shown != null && shown.getColorFilter() != null) {
            drawable.setColorFilter(shown.getColorFilter());
        }
        setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RoundingParams rounding = mHierarchy.getRoundingParams();
        if (rounding == null || rounding.getBorderWidth() <= 0) {
            return;
        }
        float inset = rounding.getBorderWidth() / 2f;
        mBorderPaint.setColor(rounding.getBorderColor());
        mBorderPaint.setStrokeWidth(rounding.getBorderWidth());
        if (rounding.getRoundAsCircle()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - inset, mBorderPaint);
        } else {
            RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawRoundRect(bounds, rounding.getCornersRadius(), rounding.getCornersRadius(), mBorderPaint);
        }
    }
}
