package cn.com.zalrivik.pub;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An overlay view over the host's video, driven by the host's adapter.
 */
public abstract class VideoPlusView extends FrameLayout {
    protected VideoPlusAdapter mAdapter;

    public VideoPlusView(Context context) {
        super(context);
    }

    public void setVideoOSAdapter(VideoPlusAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Shows the overlay of the adapter's current video.
     */
    public abstract void start();

    public abstract void stop();

    public abstract void destroy();
}
