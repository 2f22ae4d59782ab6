/*
 * Stand-in for Weavey's LoadingLayout (com.lai.weavey:loadinglayout, not served here): a
 * FrameLayout that shows, by status, its content (the children it was given) or a loading, empty
 * or error view of its own. A tap on the error view calls the reload listener. A status it does
 * not know leaves the shown view as it is.
 */
package com.weavey.loading.lib;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadingLayout extends FrameLayout {

    public static final int Success = 0;
    public static final int Empty = 1;
    public static final int Error = 2;
    public static final int Loading = 3;

    @IntDef({Success, Empty, Error, Loading})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flavour {
    }

    public interface OnReloadListener {
        void onReload(View v);
    }

    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    private OnReloadListener mListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context));
        loading.addView(text(context, "Loading..."));
        mLoadingView = loading;
        mEmptyView = text(context, "No data");
        mErrorView = text(context, "Loading failed, tap to retry");
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReload(v);
                }
            }
        });
        for (View view : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mListener = listener;
    }

    public void setStatus(@Flavour int status) {
        View shown;
        switch (status) {
            case Success:
                shown = null;
                break;
            case Empty:
                shown = mEmptyView;
                break;
            case Error:
                shown = mErrorView;
                break;
            case Loading:
                shown = mLoadingView;
                break;
            default:
                return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            boolean own = view == mLoadingView || view == mEmptyView || view == mErrorView;
            view.setVisibility(own ? (view == shown ? VISIBLE : GONE) : (shown == null ? VISIBLE : GONE));
        }
    }
}
