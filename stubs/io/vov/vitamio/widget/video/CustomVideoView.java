/*
 * Stand-in for the CustomVideoView that the app ships with its Vitamio pieces (Vitamio is native and
 * not served here): a SurfaceView that plays a path or URL through android.media.MediaPlayer. The
 * player prepares in the background and a path set plays once it is ready (the player screen sets
 * the path and never calls start for its first track); start and seekTo asked for before then take
 * effect at that point, and a pause cancels the start. Times are in milliseconds; the duration is
 * -1 until the player is ready.
 */
package io.vov.vitamio.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CustomVideoView";
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo((int) mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                mPrepared = false;
                mStartWhenPrepared = false;
                return true;
            }
        });
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            mPlayer.setDisplay(getHolder());
        }
        mStartWhenPrepared = true;
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    public void seekTo(long millis) {
        if (mPrepared) {
            mPlayer.seekTo((int) millis);
        } else {
            mSeekWhenPrepared = millis;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1L;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0L;
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
