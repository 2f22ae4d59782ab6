/*
 * Callback that runs when a countdown ends, carrying no data.
 */
package cn.com.dalsano.zalrivik.venvy.listener;

public interface OnTimeCountDownListener {
    void onFinish();
}
