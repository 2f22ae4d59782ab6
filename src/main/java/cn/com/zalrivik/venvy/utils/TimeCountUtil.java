/*
 * Counts down with Android's CountDownTimer and writes the seconds left into a TextView on each
 * tick. onFinish does nothing, so the last value shown stays on screen.
 */
package cn.com.zalrivik.venvy.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class TimeCountUtil extends CountDownTimer {

    public View mRefreshView;//需要刷新的View

    /**
     * The field is typed View but set only here from a TextView, which lets onTick cast it back.
     */
    public void setRefreshView(TextView view) {
        this.mRefreshView = view;
    }

    /**
     * Nothing starts until start() is called; the interval sets how often onTick runs.
     */
    public TimeCountUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds to the nearest whole second, so 2999 ms shows 3.
        if (mRefreshView != null) {
            ((TextView) mRefreshView).setText(String.valueOf(Math.round(millisUntilFinished / 1000d)));
        }
    }

    @Override
    public void onFinish() {

    }
}
