package cn.com.zalrivik.venvy.listener;

/**
 * The host player as the overlay drives it (a media clip pauses and restarts it); its position
 * is read as an OnCurrentListener.
 */
public interface IMediaControlListener extends OnCurrentListener {
    void start();

    void pause();

    void restart();

    void stop();

    void seekTo(long position);
}
