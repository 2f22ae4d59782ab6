/*
 * A transparent full-screen RelativeLayout with a FrameLayout card that slides sideways by
 * translationX. The open and close methods set mSwitch first, then slide the card between its
 * width and 0. The animation callbacks read mSwitch to choose between onOpen at the start and
 * onShutDown at the end, passing the ids stored by setWindowStatId. Tapping the backdrop while
 * open closes the card, with repeated taps filtered by FastClickUtil. The landscape and vertical
 * method pairs both slide along X by the card width; only the landscape slide also calls the
 * OnCloseListener.
 */
package cn.com.dalsano.zalrivik.venvy.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.com.dalsano.zalrivik.venvy.listener.OnShutDownListener;
import cn.com.dalsano.zalrivik.venvy.util.FastClickUtil;
import cn.com.venvy.common.interf.OnCloseListener;
import cn.com.venvy.common.interf.OnItemClickListener;
import cn.com.venvy.nineoldandroids.animation.Animator;
import cn.com.venvy.nineoldandroids.animation.AnimatorListenerAdapter;
import cn.com.venvy.nineoldandroids.animation.AnimatorSet;
import cn.com.venvy.nineoldandroids.animation.ObjectAnimator;

/**
 *直播-横屏-云标 class
 */

public class VenvyLiveLandscapeCloudWindowLayout extends RelativeLayout {

    /**
     * The only child of this layout; addSecondView replaces its content and the slide animations
     * move it.
     */
    protected FrameLayout mCardView;
    protected RelativeLayout.LayoutParams mCardParams;
    protected OnShutDownListener mShutDownListener;
    protected Context mContext;
    /**
     * Set to true by the open methods and to false by the close methods before the slide begins,
     * so the listeners read the state being moved to.
     */
    protected boolean mSwitch;
    protected OnItemClickListener mItemClickListener;
    protected int mWindowWidth;
    protected int mWindowHight;
    /**
     * Passed unchanged to every OnShutDownListener callback; all are null until setWindowStatId is
     * called.
     */
    protected String mTagId, mDgId, mLinkId, mType;
    private OnCloseListener closeListener;

    public VenvyLiveLandscapeCloudWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VenvyLiveLandscapeCloudWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VenvyLiveLandscapeCloudWindowLayout(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // An alpha of 00 makes the full-screen backdrop invisible while it still catches touches.
        setBackgroundColor(Color.parseColor("#00000000"));
        // Being clickable makes taps on the empty area outside the card reach this listener rather
        // than the views beneath.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that FastClickUtil.isFastClick(500) reports as fast is ignored; 500 is
                // also the slide duration in milliseconds.
                if (!FastClickUtil.isFastClick(500)){
                    if (mSwitch) {
                        closeLandscapeLayout();
                    }
                }
            }
        });
        mCardView = new FrameLayout(mContext);
        addView(mCardView);
        setLayoutParams(layoutParams);
    }

    public void setWindowStatId(String tagId, String dgId, String linkId, String type) {
        this.mTagId = tagId;
        this.mDgId = dgId;
        this.mLinkId = linkId;
        this.mType = type;
    }

    public boolean getSwitch() {
        return mSwitch;
    }

    public void addSecondView(View view, RelativeLayout.LayoutParams layoutParams) {
        // The card holds one content view at a time; any earlier content is removed first.
        mCardView.removeAllViews();

            if (mCardView != null) {
                mCardView.addView(view, layoutParams);
            }

    }

    public void closeLandscapeLayout() {
        mSwitch = false;
        // Slides from 0 to the card width, for example 0 to 400 for a 400 px card, moving it right
        // past its resting place. The width is read when this is called, so a card not yet laid
        // out has width 0 and does not move.
        slideLandscapeView(0,getLayoutWidth());
    }

    public void openLandscapeLayout() {
        mSwitch = true;
        // The reverse slide, from the width back to 0, so the card comes in from the right.
        slideLandscapeView(getLayoutWidth(),0);
    }

    private int getLayoutWidth() {
        return mCardView.getWidth();
    }

    public void slideLandscapeView(int start, int end) {
        // The int bounds are widened to float for the translationX property.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCardView,"translationX",start,end);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
               // mSwitch is read when the callback runs, not when the animation is built. If an
               // open or close call flips it mid-slide, the callbacks follow the latest state.
               if (mShutDownListener != null && mSwitch) {
                   mShutDownListener.onOpen(mTagId, mDgId, mLinkId, mType);
               }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mShutDownListener != null && !mSwitch) {
                    mShutDownListener.onShutDown(mTagId, mDgId, mLinkId, mType);
                }
                // Runs after onShutDown, and only when the slide ends in the closed state.
                if (closeListener != null && !mSwitch) {
                    closeListener.onClose();
                }
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.setDuration(500);
        // The set wraps a single animator and starts it.
        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator);
        set.start();
    }

    public void setWindowSize(int windowWidth, int windowHight) {
        mWindowWidth = windowWidth;
        mWindowHight = windowHight;
    }

    public void closeVerticalLayout() {
        mSwitch = false;
        // Moves along X by the card width, like closeLandscapeLayout, but slideVerticalView does
        // not call the OnCloseListener.
        slideVerticalView(0,getCardLayoutWidth());
    }

    public void openVerticalLayout() {
        mSwitch = true;
        slideVerticalView(getCardLayoutWidth(),0);
    }

    private int getCardLayoutWidth() {
        return mCardView.getWidth();
    }

    public void slideVerticalView(int start, int end) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCardView,"translationX",start,end);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mShutDownListener != null && mSwitch) {
                    mShutDownListener.onOpen(mTagId, mDgId, mLinkId, mType);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mShutDownListener != null && !mSwitch) {
                    mShutDownListener.onShutDown(mTagId, mDgId, mLinkId, mType);
                }
            }
        });
        // Matches the 500 ms debounce used by the tap handler.
        objectAnimator.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator);
        set.start();
    }

    public void setOnItemListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnShutDownListener(OnShutDownListener listener) {
        mShutDownListener = listener;
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
