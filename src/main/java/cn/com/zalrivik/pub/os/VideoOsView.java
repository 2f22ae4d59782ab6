/*
 * Implements the overlay by stacking four full-size child layouts, exposed through the
 * IVideoOslistener getters, and handing the rest to a LocationPresenter that is created lazily on
 * the first start. start asks the adapter for a fresh Provider and media controller, gives them to
 * the presenter, sends the video and screen sizes, and only then starts it. onSizeChanged sends
 * the sizes and orientation again, but only while a presenter exists. stop keeps the presenter for
 * reuse, while destroy drops it so that the next start builds a new one.
 */
package cn.com.zalrivik.pub.os;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.pub.Provider;
import cn.com.zalrivik.pub.VideoPlusView;
import cn.com.zalrivik.venvy.listener.IMediaControlListener;
import cn.com.zalrivik.venvy.listener.IVideoOslistener;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;
import cn.com.zalrivik.venvy.utils.FileUtil;

/**
 * The VideoOS overlay: it holds the layouts that tags, windows, pushes and the portrait hint
 * show in, and runs a LocationPresenter for the adapter's video and player.
 */
public class VideoOsView extends VideoPlusView implements IVideoOslistener {
    /**
     * Children are added in constructor order, and a FrameLayout draws later children above
     * earlier ones, so the portrait and push layouts lie over the windows and tags.
     */
    private final FrameLayout mLandscapeShowLayout;
    private final FrameLayout mWindowLayout;
    private final FrameLayout mPushLayout;
    private final FrameLayout mVerticalLayout;
    /**
     * Null before the first start and again after destroy.
     */
    private LocationPresenter mPresenter;
    /**
     * Set on each start; setVideoSize reads it, so sizes can only be sent after a start.
     */
    private Provider mProvider;

    public VideoOsView(Context context) {
        super(context);
        mLandscapeShowLayout = addLayout(context);
        mWindowLayout = addLayout(context);
        mPushLayout = addLayout(context);
        mVerticalLayout = addLayout(context);
    }

    private FrameLayout addLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Starts the overlay of the adapter's current video; a running one stops first. The layout
     * cache is cleared when the service's version has changed.
     */
    @Override
    public void start() {
        // Without an adapter, start does nothing, and any running presenter keeps running.
        if (mAdapter == null) {
            return;
        }
        if (mPresenter == null) {
            mPresenter = new LocationPresenter(getContext(), this);
        } else {
            // A reused presenter is stopped before it is configured again.
            mPresenter.stop();
        }
        FileUtil.clearStructorCache(getContext());
        // createProvider must not return null, because the lines below dereference the result.
        mProvider = mAdapter.createProvider();
        IMediaControlListener mediaController = mAdapter.buildMediaController();
        // The app key is paired with the host app's package name.
        mPresenter.setKey(mProvider.getAppKey(), getContext().getPackageName());
        mPresenter.setVideoPath(mProvider.getVideoPath());
        mPresenter.setVideoTitle(mProvider.getVideoTitle());
        mPresenter.setVideoType(mProvider.getVideoType());
        mPresenter.setMediaControlListener(mediaController);
        // The same controller object serves both as the media control and as the source of the
        // current position.
        mPresenter.setCurrentListener(mediaController);
        // Sizes are sent before start, so the presenter begins with them.
        setVideoSize();
        mPresenter.start();
    }

    @Override
    public void stop() {
        // Before the first start, or after destroy, this does nothing.
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void destroy() {
        if (mPresenter != null) {
            mPresenter.destroy();
            // Clearing the field makes the next start create a new presenter, and it makes
            // onSizeChanged ignore size changes until then.
            mPresenter = null;
        }
    }

    /**
     * A new size (first layout, rotation) lays the overlay out again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes before the first start are ignored, because start sends the sizes itself.
        if (mPresenter != null) {
            setVideoSize();
            mPresenter.onConfigurationChanged(VenvyUIUtil.isScreenOriatationPortrait(getContext()));
        }
    }

    /**
     * The provider's size for the orientation, or where it gives none this view's own.
     */
    private void setVideoSize() {
        boolean portrait = VenvyUIUtil.isScreenOriatationPortrait(getContext());
        int width = portrait ? mProvider.getVerVideoWidth() : mProvider.getHorVideoWidth();
        int height = portrait ? mProvider.getVerVideoHeight() : mProvider.getHorVideoHeight();
        // In portrait, with a provider size of 0×600 on a 1080×1920 view, the render size is
        // 1080×600; each dimension falls back on its own.
        mPresenter.setVideoRenderView(width > 0 ? width : getWidth(), height > 0 ? height : getHeight());
        // The screen size is sent separately from the render size, because the video may not fill
        // the screen.
        mPresenter.setScreenSize(VenvyUIUtil.getScreenWidth(getContext()), VenvyUIUtil.getScreenHeight(getContext()));
    }

    @Override
    public ViewGroup getWindowLayout() {
        // Each getter returns the same layout for the whole life of the view.
        return mWindowLayout;
    }

    @Override
    public ViewGroup getLandscapeShowLayout() {
        return mLandscapeShowLayout;
    }

    @Override
    public ViewGroup getPushLayout() {
        return mPushLayout;
    }

    @Override
    public ViewGroup getVerticalLayout() {
        return mVerticalLayout;
    }
}
