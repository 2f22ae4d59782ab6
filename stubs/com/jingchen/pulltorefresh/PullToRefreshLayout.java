/*
 * Stand-in for the rest of jingchen's pull-to-refresh library (com.jingchen.pulltorefresh; the app
 * carries only its sample activity). The layout holds a Pullable content view with a head view
 * above it and a foot view below it: the children around the content when the layout gives them,
 * else plain text views of its own that tell the state. Pulling the content down at its top past
 * the head's height and letting go calls onRefresh, pulling it up at its bottom past the foot's
 * height calls onLoadMore; the head or foot stays shown until refreshFinish or loadmoreFinish,
 * shows the result for a second and slides back.
 */
package com.jingchen.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** Pulling moves the content by a part of the finger's way. */
    private static final float RESISTANCE = 2f;
    private static final int RESULT_SHOWN_MS = 1000;

    private OnRefreshListener mListener;
    private View mHeadView;
    private View mContentView;
    private View mFootView;
    private TextView mHeadText;
    private TextView mFootText;
    private int mState = INIT;
    private float mPullDownY;
    private float mPullUpY;
    private float mLastY;
    private boolean mOneFinger;
    private ValueAnimator mSlide;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends a refresh with SUCCEED or FAIL. */
    public void refreshFinish(int refreshResult) {
        if (mState == REFRESHING) {
            finish(mHeadText, refreshResult == SUCCEED ? "Refresh succeeded" : "Refresh failed");
        }
    }

    /** Ends a load with SUCCEED or FAIL. */
    public void loadmoreFinish(int refreshResult) {
        if (mState == LOADING) {
            finish(mFootText, refreshResult == SUCCEED ? "Loaded" : "Loading failed");
        }
    }

    private void finish(TextView text, String result) {
        mState = DONE;
        if (text != null) {
            text.setText(result);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(INIT);
                slideBack();
            }
        }, RESULT_SHOWN_MS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        int content = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof Pullable) {
                content = i;
                break;
            }
        }
        mContentView = getChildAt(content);
        mHeadView = content > 0 ? getChildAt(content - 1) : (mHeadText = addText());
        mFootView = content + 1 < count ? getChildAt(content + 1) : (mFootText = addText());
        setState(INIT);
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density)));
        return text;
    }

    private void setState(int state) {
        mState = state;
        if (mHeadText != null && state != RELEASE_TO_LOAD && state != LOADING) {
            mHeadText.setText(state == RELEASE_TO_REFRESH ? "Release to refresh"
                    : state == REFRESHING ? "Refreshing..." : "Pull down to refresh");
        }
        if (mFootText != null && state != RELEASE_TO_REFRESH && state != REFRESHING) {
            mFootText.setText(state == RELEASE_TO_LOAD ? "Release to load more"
                    : state == LOADING ? "Loading..." : "Pull up to load more");
        }
    }

    private float refreshDistance() {
        return mHeadView.getMeasuredHeight();
    }

    private float loadDistance() {
        return mFootView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = mContentView instanceof Pullable ? (Pullable) mContentView : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mOneFinger = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mOneFinger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                if (!mOneFinger) {
                    mOneFinger = true;
                    break;
                }
                if (mPullDownY > 0 || (dy > 0 && mPullUpY == 0 && mState != LOADING && pullable != null && pullable.canPullDown())) {
                    mPullDownY = Math.max(0f, Math.min(getMeasuredHeight(), mPullDownY + dy));
                    if (mState == INIT || mState == RELEASE_TO_REFRESH) {
                        setState(mPullDownY >= refreshDistance() ? RELEASE_TO_REFRESH : INIT);
                    }
                } else if (mPullUpY < 0 || (dy < 0 && mState != REFRESHING && pullable != null && pullable.canPullUp())) {
                    mPullUpY = Math.min(0f, Math.max(-getMeasuredHeight(), mPullUpY + dy));
                    if (mState == INIT || mState == RELEASE_TO_LOAD) {
                        setState(-mPullUpY >= loadDistance() ? RELEASE_TO_LOAD : INIT);
                    }
                } else {
                    break;
                }
                if (mSlide != null) {
                    mSlide.cancel();
                }
                requestLayout();
                // the content neither scrolls nor takes a click while it is pulled
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (mState == RELEASE_TO_LOAD) {
                    setState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                slideBack();
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** Slides to where the state holds the content: under a shown head or foot, else home. */
    private void slideBack() {
        float down = 0f;
        float up = 0f;
        if (mState == REFRESHING || (mState == DONE && mPullDownY > 0)) {
            down = Math.min(mPullDownY, refreshDistance());
        } else if (mState == LOADING || (mState == DONE && mPullUpY < 0)) {
            up = Math.max(mPullUpY, -loadDistance());
        }
        if (mSlide != null) {
            mSlide.cancel();
        }
        final float fromDown = mPullDownY;
        final float fromUp = mPullUpY;
        final float toDown = down;
        final float toUp = up;
        mSlide = ValueAnimator.ofFloat(0f, 1f);
        mSlide.setDuration(200);
        mSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                mPullDownY = fromDown + (toDown - fromDown) * f;
                mPullUpY = fromUp + (toUp - fromUp) * f;
                requestLayout();
            }
        });
        mSlide.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContentView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int width = r - l;
        int offset = (int) (mPullDownY + mPullUpY);
        int contentBottom = offset + mContentView.getMeasuredHeight();
        mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(), width, offset);
        mContentView.layout(0, offset, width, contentBottom);
        mFootView.layout(0, contentBottom, width, contentBottom + mFootView.getMeasuredHeight());
    }
}
