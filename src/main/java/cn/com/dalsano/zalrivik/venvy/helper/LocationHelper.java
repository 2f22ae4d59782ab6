package cn.com.dalsano.zalrivik.venvy.helper;

/**
 * The sizes a badge is placed against: the video box in a portrait page, and the window when the
 * video fills it (landscape or full screen).
 */
public class LocationHelper {
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final int mWindowWidth;
    private final int mWindowHeight;

    public LocationHelper(int videoWidth, int videoHeight, int windowWidth, int windowHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }
}
