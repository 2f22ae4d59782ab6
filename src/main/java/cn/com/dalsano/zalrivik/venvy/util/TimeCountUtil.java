/*
 * Extends Android's CountDownTimer so that only the end of the countdown is reported, to an
 * OnTimeCountDownListener; ticks are ignored.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import android.os.CountDownTimer;

import cn.com.dalsano.zalrivik.venvy.listener.OnTimeCountDownListener;

public class TimeCountUtil extends CountDownTimer {
    private OnTimeCountDownListener mCountDownListener;

    public TimeCountUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // The listener may be set at any time before the timer ends; without one, finishing does
        // nothing.
        if (mCountDownListener != null) {
            mCountDownListener.onFinish();
        }
    }

    public void setTimeCountDownTimerListener(OnTimeCountDownListener countDownTimerListener) {
        this.mCountDownListener = countDownTimerListener;
    }
}
