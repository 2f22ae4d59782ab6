/*
 * Collapses a burst of taps into one response by letting the first tap post a delayed task and
 * ignoring the rest until that task runs.
 */
package cn.com.dalsano.zalrivik.venvy.listener;

import android.os.Handler;
import android.view.View;

/**
 * Gathers the taps that come within the given time into one response, given when that time is
 * over.
 */
public class MultipleClickListener implements View.OnClickListener {
    private final Handler mHandler;
    private final int mDelayMillis;
    private IClickResonpse mClickResonpse;
    /**
     * True from the first tap until the posted task runs.
     */
    private boolean mPending;

    public MultipleClickListener(Handler handler, int delayMillis) {
        mHandler = handler;
        mDelayMillis = delayMillis;
    }

    public void setClickResonpse(IClickResonpse clickResonpse) {
        mClickResonpse = clickResonpse;
    }

    @Override
    public void onClick(View v) {
        // Taps while a task is pending are dropped: with a delay of 500, taps at 0, 100 and 300
        // give one doClick at 500.
        if (mPending) {
            return;
        }
        mPending = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the response runs, so a tap that comes during or after doClick
                // starts a new window.
                mPending = false;
                // Read when the task runs, not at tap time, so a response set after the tap is
                // still used.
                if (mClickResonpse != null) {
                    mClickResonpse.doClick();
                }
            }
        }, mDelayMillis);
    }

    public interface IClickResonpse {
        void doClick();
    }
}
