/*
 * A transparent full-screen RelativeLayout with a FrameLayout card that slides up and down by
 * translationY. openVerticalLayout and closeVerticalLayout set mSwitch, then move the card between
 * its own height and 0, so it enters from below and leaves downward. At the start of a slide the
 * listener sends onOpen if the layout is open. At the end it calls onClose and then onShutDown if
 * it is closed, using the ids from setWindowStatId. A backdrop tap closes an open card.
 */
package cn.com.dalsano.zalrivik.venvy.base;

import android.content.Context;
import android.graphics.Color;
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
 *
 * 直播-竖屏-云标 class
 */
public class VenvyLiveVerticalCloudWindowLayout extends RelativeLayout {
    /**
     * Used both as the slide length in milliseconds and as the debounce window passed to
     * FastClickUtil.
     */
    private static final int ANIM_TIME = 500;
    protected FrameLayout mCardView;
    protected RelativeLayout.LayoutParams mCardParams;
    protected OnShutDownListener mShutDownListener;
    /**
     * Set before each slide starts, so the animation callbacks see the state being moved to.
     */
    protected boolean mSwitch = false;
    protected OnItemClickListener mItemClickListener;
    protected int mWindowWidth;
    protected int mWindowHight;
    protected Context mContext;
    /**
     * Handed unchanged to OnShutDownListener; all are null until setWindowStatId is called.
     */
    protected String mTagId, mDgId, mLinkId, mType;
    private OnCloseListener closeListener;

    public VenvyLiveVerticalCloudWindowLayout(Context context) {
        super(context);
        initView(context);
    }
    public void initView(Context context) {
        mContext = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        setBackgroundColor(Color.parseColor("#00000000"));
        // Being clickable lets taps outside the card land here and close it.
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within the window that FastClickUtil reports as fast does nothing.
                if (!FastClickUtil.isFastClick(ANIM_TIME)){
                    if (mSwitch) {
                        closeVerticalLayout();
                    }
                }
            }
        });
        mCardView = new FrameLayout(mContext);
        addView(mCardView);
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
            // Clears old content so the card holds only the newest view.
            if (mCardView != null) {
                mCardView.removeAllViews();
                mCardView.addView(view, layoutParams);
            }

    }

    public void setWindowSize(int windowWidth, int windowHight) {
        mWindowWidth = windowWidth;
        mWindowHight = windowHight;
    }

    public void closeVerticalLayout() {
        mSwitch = false;
        // Slides down by the card height, for example 0 to 300 for a 300 px card. A card that is
        // not yet laid out has height 0 and does not move.
        slideVerticalView(0,getLayoutHight());
    }

    public void openVerticalLayout() {
        mSwitch = true;
        // Starts one card height below its resting place and rises to 0.
        slideVerticalView(getLayoutHight(),0);
    }

    private int getLayoutHight() {
        return mCardView.getHeight();
    }

    public void slideVerticalView(int start, int end) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCardView,"translationY",start,end);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // mSwitch is read at callback time, so a later open or close call made mid-slide
                // decides which callback fires.
                if (mShutDownListener != null && mSwitch) {
                    mShutDownListener.onOpen(mTagId, mDgId, mLinkId, mType);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Here onClose fires before onShutDown, the reverse of the landscape class's
                // order.
                if (closeListener != null && !mSwitch) {
                    closeListener.onClose();
                }
                if (mShutDownListener != null && !mSwitch) {
                    mShutDownListener.onShutDown(mTagId, mDgId, mLinkId, mType);
                }
            }
        });
        objectAnimator.setDuration(ANIM_TIME);

        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator);
        set.start();
    }
    public void setOnShutDownListener(OnShutDownListener listener) {
        mShutDownListener = listener;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
