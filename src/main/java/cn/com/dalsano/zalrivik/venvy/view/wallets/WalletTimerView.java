/*
 * Shows a rounded pink pill that counts whole seconds down, driven by a TimeCountUtil that ticks
 * every 1000 ms. The listener must be set before startTimmer, because its value is read only when
 * a timer is created and is handed to that timer. Starting again cancels the previous timer first,
 * and cancelTimer stops the current one.
 */
package cn.com.dalsano.zalrivik.venvy.view.wallets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.listener.OnTimeCountDownListener;
import cn.com.dalsano.zalrivik.venvy.util.TimeCountUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * A pill of fixed height that counts whole seconds down to 0, then tells its listener.
 */
public class WalletTimerView extends TextView {
    private final int mHeight;
    private OnTimeCountDownListener mListener;
    private TimeCountUtil mTimer;

    public WalletTimerView(Context context) {
        super(context);
        // The height is 20dp in px, and the minimum width equals it, so a short text still gives a
        // circle rather than a narrow pill.
        mHeight = VenvyUIUtil.dip2px(context, 20);
        setHeight(mHeight);
        setMinWidth(mHeight);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FC13B6"));
        // A radius of half the height makes both ends fully round.
        background.setCornerRadius(mHeight / 2f);
        setBackgroundDrawable(background);
    }

    /**
     * Affects only timers started after this call.
     */
    public void setOnTimeCountDownListener(OnTimeCountDownListener listener) {
        mListener = listener;
    }

    public void startTimmer(int seconds) {
        // Cancelling first keeps two timers from writing to the same text.
        cancelTimer();
        setText(seconds + "s");
        mTimer = new TimeCountUtil(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4200 ms left gives 5s and 4000 ms gives 4s, so "0s"
                // appears only through onFinish.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText("0s");
                super.onFinish();
            }
        };
        mTimer.setTimeCountDownTimerListener(mListener);
        mTimer.start();
    }

    public int getTimerViewHeight() {
        return mHeight;
    }

    /**
     * Does nothing when no timer has been started.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
