package cn.com.dalsano.zalrivik.venvy.listener;

/**
 * Told when a cloud window starts to open and when it has closed, with the ids it was given.
 */
public interface OnShutDownListener {
    void onOpen(String tagId, String dgId, String linkId, String type);

    void onShutDown(String tagId, String dgId, String linkId, String type);
}
