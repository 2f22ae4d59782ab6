/*
 * Passes an android.os.Message to the implementer to handle.
 */
package cn.com.dalsano.zalrivik.venvy.listener;

import android.os.Message;

public interface HandleMseageListener {
    void handleMessage(Message msg);
}
