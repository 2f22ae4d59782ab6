/*
 * Base for presenters that follow playback time: one anonymous observer forwards each
 * "get_current_time" notification to the subclass's updatePosition, and both registering and
 * removing use that same instance.
 */
package cn.com.zalrivik.venvy.presenter;

import cn.com.venvy.common.observer.ObservableManager;
import cn.com.zalrivik.venvy.listener.VideoPositionObserver;

public abstract class BasePresenter {
    private VideoPositionObserver mObserver = new VideoPositionObserver() {
        @Override
        public void updatePosition(long time) {
            BasePresenter.this.updatePosition(time);
        }
    };

    protected void registerTimeObserver() {
        // The topic string must stay equal to the one in unRegisterTimeObserver, or the observer
        // is never removed.
        ObservableManager.getDefaultObserable().addObserver("get_current_time", mObserver);
    }

    protected void unRegisterTimeObserver() {
        ObservableManager.getDefaultObserable().removeObserver("get_current_time", mObserver);
    }

    public void onDestroy() {
        unRegisterTimeObserver();
    }

    public void onConfigurationChanged(boolean isLandscape) {

    }

    public abstract void updatePosition(long position);
}
