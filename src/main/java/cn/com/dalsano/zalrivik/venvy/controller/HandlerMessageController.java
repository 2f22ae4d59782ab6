/*
 * A Handler bound to the main looper that forwards each message to a single replaceable listener,
 * so the listener runs on the main thread whichever thread sent the message.
 */
package cn.com.dalsano.zalrivik.venvy.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.dalsano.zalrivik.venvy.listener.HandleMseageListener;

/**
 * A main-thread Handler that hands each message to its listener.
 */
public class HandlerMessageController extends Handler {
    private HandleMseageListener mListener;

    public HandlerMessageController() {
        super(Looper.getMainLooper());
    }

    public void setHandleMessageListener(HandleMseageListener listener) {
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no listener set, a message is taken off the queue and dropped.
        if (mListener != null) {
            mListener.handleMessage(msg);
        }
    }
}
