package cn.com.zalrivik.venvy.listener;

/**
 * Gives the host player's play position, in ms.
 */
public interface OnCurrentListener {
    long getCurrentPosition();
}
