package cn.com.dalsano.zalrivik.venvy.base;

import android.content.Context;
import android.os.Message;
import android.widget.FrameLayout;

import cn.com.dalsano.zalrivik.venvy.controller.HandlerMessageController;
import cn.com.dalsano.zalrivik.venvy.listener.HandleMseageListener;

/**
 * A frame that sends itself delayed messages through its HandlerMessageController. It is a
 * FrameLayout, as its subclasses lay children out with FrameLayout.LayoutParams.
 */
public class VenvyLiveHandlerRelativeLayout extends FrameLayout {
    private HandlerMessageController mMessageController;
    private int mWhat;
    private long mDelayMillis;

    public VenvyLiveHandlerRelativeLayout(Context context) {
        super(context);
    }

    public void setMessageController(HandlerMessageController messageController) {
        mMessageController = messageController;
    }

    /**
     * The what of the empty message that sendEmptyMsgDelayed sends.
     */
    public void setWhat(int what) {
        mWhat = what;
    }

    public void setDelayMillis(long delayMillis) {
        mDelayMillis = delayMillis;
    }

    public void setHandleMessageListener(HandleMseageListener listener) {
        mMessageController.setHandleMessageListener(listener);
    }

    public void sendMsgDelayed(Message msg, long delayMillis) {
        mMessageController.sendMessageDelayed(msg, delayMillis);
    }

    public void sendEmptyMsgDelayed() {
        mMessageController.sendEmptyMessageDelayed(mWhat, mDelayMillis);
    }

    public void cancelMsg(int what) {
        mMessageController.removeMessages(what);
    }

    /**
     * Drops every message still pending.
     */
    public void cancelMsg() {
        if (mMessageController != null) {
            mMessageController.removeCallbacksAndMessages(null);
        }
    }
}
