package cn.com.dalsano.zalrivik.venvy.drawable;

import cn.com.venvy.common.image.IImageLoaderResult;
import cn.com.venvy.common.image.VenvyBitmapInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.utils.VenvyLog;

/**
 * Hears that a LiveOS image was shown, and logs it with the message and ball it belongs to.
 */
public class LiveImageDownloadResultImpl implements IImageLoaderResult {
    private final String mMsgId;
    private final String mBallId;

    public LiveImageDownloadResultImpl() {
        this(null, null);
    }

    public LiveImageDownloadResultImpl(String msgId, String ballId) {
        mMsgId = msgId;
        mBallId = ballId;
    }

    @Override
    public void loadSuccess(VenvyImageView venvyImageView, String url, VenvyBitmapInfo venvyBitmapInfo) {
        VenvyLog.i("LiveOS", "image shown: " + url + (mMsgId == null ? "" : " (message " + mMsgId + ", ball " + mBallId + ")"));
    }
}
