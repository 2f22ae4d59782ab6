/*
 * Wraps VideoView so that start, pause, completion and errors are reported to one optional
 * listener; completion and errors both end in finish, so the listener gets one onFinish for either
 * case.
 */
package cn.com.zalrivik.venvy.mediaclip;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays an ad clip from a cached file over the video, telling its listener when it starts,
 * pauses and ends (or fails).
 */
public class MediaClipView extends VideoView {

    public interface MediaPlayerListener {
        void onStart();

        void onPause();

        void onFinish();
    }

    private MediaPlayerListener mListener;

    public MediaClipView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void setVideoSource(String path) {
        setVideoPath(path);
    }

    public void play() {
        // onStart follows the start request at once, even if the clip is still preparing and
        // VideoView begins playback later.
        start();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // onPause is sent even when the clip was not playing, since the listener call does not
        // depend on the player's state.
        if (mListener != null) {
            mListener.onPause();
        }
    }

    private void finish() {
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}
