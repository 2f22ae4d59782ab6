/*
 * Adds a close button and a slide-in animation to a tag view, and reports a close or an upward
 * pull to its listeners with the node's id. The close button sends the id of the node passed to
 * initView. initView also starts a timer that sets mDeleteStat once the slide ends.
 * dispatchTouchEvent watches touches before any child sees them, so a pull that starts on the
 * close button still counts.
 */
package cn.com.zalrivik.venvy.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.base.TagView;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;

/**
 * A push: it slides in from the top of the video with its layout and data, and has a close
 * button; pulled up, it goes. Once it has slid in it is in its delete state, in which its time
 * running out or a pull takes it down.
 */
public class PushWindow extends TagView {
    /**
     * Length of the slide-in in ms, and also the delay before the delete state turns on, so the
     * flag is set when the slide ends.
     */
    private static final int SLIDE_DURATION = 500;

    public interface OnPullUpListener {
        void onPushUp(String id);
    }

    public interface OnCloseButtonClickListener {
        void onCloseButtonClick(String id);
    }

    private OnPullUpListener mPullUpListener;
    private OnCloseButtonClickListener mCloseButtonClickListener;
    /**
     * False until the slide-in delay has passed; read through getDelteStat.
     */
    private boolean mDeleteStat;
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to measure how far the finger moved up.
     */
    private float mDownY;

    public PushWindow(Context context) {
        super(context);
    }

    public void setPullUpListener(OnPullUpListener pullUpListener) {
        mPullUpListener = pullUpListener;
    }

    public void setCloseButtonClickListener(OnCloseButtonClickListener closeButtonClickListener) {
        mCloseButtonClickListener = closeButtonClickListener;
    }

    public boolean getDelteStat() {
        return mDeleteStat;
    }

    @Override
    public void initView(final TimeNode timeNode, OnVideoOsTagClickListener tagClickListener) {
        super.initView(timeNode, tagClickListener);
        TextView closeView = new TextView(mContext);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(20, 10, 20, 10);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseButtonClickListener != null) {
                    mCloseButtonClickListener.onCloseButtonClick(timeNode.getId());
                }
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Starts one full height above its place and moves down to it; a 200 px tall push starts
        // 200 px up.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(SLIDE_DURATION);
        startAnimation(slideIn);
        VenvyUIUtil.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                mDeleteStat = true;
            }
        }, SLIDE_DURATION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mPullUpListener != null
                && mDownY - event.getY() > ViewConfiguration.get(mContext).getScaledTouchSlop() * 3) {
            // A pull counts when the finger rose more than three touch slops, e.g. over 24 px with
            // an 8 px slop. The event is then consumed, so children get no ACTION_UP and no click
            // fires.
            mPullUpListener.onPushUp(mTimeNode.getId());
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
