package cn.com.zalrivik.pub;

import cn.com.zalrivik.venvy.listener.IMediaControlListener;

/**
 * What the host hands the overlay view: its video (createProvider, asked again at each start) and
 * its player (buildMediaController). The host forwards its lifecycle here; an adapter that needs
 * to act on it overrides these hooks.
 */
public abstract class VideoPlusAdapter {

    public abstract Provider createProvider();

    public abstract IMediaControlListener buildMediaController();

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
