package cn.com.dalsano.zalrivik.venvy.helper;

import cn.com.dalsano.zalrivik.venvy.domain.XyAndSizeBean;

/**
 * Works out a badge's place and size in pixels from its percentages of the box the video fills:
 * the window in landscape (direction 0) or in portrait full screen, else the portrait video box.
 */
public class XyAndSizeHelper {
    private final LocationHelper mLocationHelper;
    private int mDirection;
    private boolean mVerticalFullScreen;
    private XyAndSizeBean mXyAndSizeBean;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public XyAndSizeHelper(LocationHelper locationHelper) {
        mLocationHelper = locationHelper;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setXyAndSizeBean(XyAndSizeBean xyAndSizeBean) {
        mXyAndSizeBean = xyAndSizeBean;
    }

    public void setVerticalFullScreen(boolean verticalFullScreen) {
        mVerticalFullScreen = verticalFullScreen;
    }

    /**
     * Places the badge in a box whose top left is at (left, top) of the window.
     */
    public void computeLocationInWindow(int left, int top) {
        boolean window = mDirection == 0 || mVerticalFullScreen;
        mVideoWidth = window ? mLocationHelper.getWindowWidth() : mLocationHelper.getVideoWidth();
        mVideoHeight = window ? mLocationHelper.getWindowHeight() : mLocationHelper.getVideoHeight();
        mX = left + (int) (mXyAndSizeBean.getX() * mVideoWidth / 100);
        mY = top + (int) (mXyAndSizeBean.getY() * mVideoHeight / 100);
        mWidth = (int) (mXyAndSizeBean.getWidth() * mVideoWidth / 100);
        mHeight = (int) (mXyAndSizeBean.getHeight() * mVideoHeight / 100);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
