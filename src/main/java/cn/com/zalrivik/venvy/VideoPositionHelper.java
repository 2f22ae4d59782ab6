package cn.com.zalrivik.venvy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.com.venvy.common.observer.ObservableManager;
import cn.com.zalrivik.venvy.listener.OnCurrentListener;
import cn.com.zalrivik.venvy.listener.VideoPositionObserver;

/**
 * The time looper: while started, it reads the host's play position every half second on the
 * main thread and publishes it under "get_current_time", where the presenters hear it.
 */
public class VideoPositionHelper {
    private static final long INTERVAL = 500;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCurrentListener mCurrentListener;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (mCurrentListener != null) {
                Bundle bundle = new Bundle();
                bundle.putLong(VideoPositionObserver.KEY_CURRENT_TIME, mCurrentListener.getCurrentPosition());
                ObservableManager.getDefaultObserable().notifyObservers("get_current_time", bundle);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public void setCurrentListener(OnCurrentListener currentListener) {
        mCurrentListener = currentListener;
    }

    /**
     * Starting a running looper changes nothing.
     */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mHandler.post(mTick);
    }

    public void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void destroy() {
        cancel();
        mCurrentListener = null;
    }
}
