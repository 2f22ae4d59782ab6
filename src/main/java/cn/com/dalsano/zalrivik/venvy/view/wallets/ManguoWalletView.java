/*
 * Builds a floating clickable overlay for a video: a picture with a translucent rounded caption
 * panel beside it, a round countdown badge, an optional close button and an optional bottom ads
 * label. The constructor creates the caption and picture views. setData then stores the message,
 * loads the picture and caption and reads the ad flag. setLocation must come after setData: it
 * adds the optional views, mirrors the layout left or right, clamps the overlay inside the video,
 * sizes it and starts the countdown. TimeCountUtil updates the badge each second and reports the
 * end; clearAnimation cancels a pending or running countdown.
 */
package cn.com.dalsano.zalrivik.venvy.view.wallets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.drawable.LiveImageDownloadResultImpl;
import cn.com.dalsano.zalrivik.venvy.helper.LocationHelper;
import cn.com.dalsano.zalrivik.venvy.helper.XyAndSizeHelper;
import cn.com.dalsano.zalrivik.venvy.listener.OnTimeCountDownListener;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.AnimUtils;
import cn.com.dalsano.zalrivik.venvy.util.monitorutil.CommonMonitorUtil;
import cn.com.dalsano.zalrivik.venvy.view.pic.manguo.MangoAdsTextView;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.interf.OnCloseListener;
import cn.com.venvy.common.utils.VenvyResourceUtil;
import cn.com.venvy.common.utils.VenvyStringUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;

public class ManguoWalletView extends FrameLayout {
    private Context context;
    private LayoutParams mRootParams;
    private FrameLayout mTitleLayout;
    private TextView mTitleView;
    private TextView mTimeView;
    private VenvyImageView mImageView;
    private int mScreenWidth;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Longest countdown shown, in seconds; longer durations wait until only this many seconds
     * remain.
     */
    private final int DURAITON = 60;
    /**
     * Remaining time in seconds, from the message; 0 hides the badge, as startCountDown shows.
     */
    private long mDuration;
    private MsgBean liveHotDataMsg;
    private boolean mAdvertise;
    private VenvyImageView mCloseImage;
    /**
     * Seconds before the close button appears; -1 means no close button is added.
     */
    private int mCloseTime;
    private int mRedTitleTextWidth;
    private TimeCountUtil mTimeCountUtil;
    private Handler mDelayHandler;
    /**
     * Caption panel width, set by loadLeft or loadRight and added into the overlay width in
     * setLocation, so it is 0 until one of them runs.
     */
    private int mWalletTitleWidht;
    private int mWalletDescHeight;
    private OnCloseListener mOnCloseListener;
    private int mCloseSize;
    private int mCloseSizeOffset;
    private int mAdsTextWidth;
    /**
     * Bottom space reserved for the ads label: 0 unless the message is an ad, then 24dp.
     */
    private int mAdsTextWidthOffset;
    private int mTitleHightP;
    private OnTimeCountDownListener timeFinishListener;
    private ManguoWalletClickListener walletClickListener;

    public ManguoWalletView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setWalletClickListener(ManguoWalletClickListener walletClickListener) {
        this.walletClickListener = walletClickListener;
    }

    /**
     * Expects a message whose getBall() is non-null, because the countdown text is read from it
     * without a check. mAdvertise and mCloseTime must be set here before setLocation reads them.
     */
    public void setData(MsgBean liveHotDataMsg) {
        this.liveHotDataMsg = liveHotDataMsg;
        this.mDuration = liveHotDataMsg.getDuration();
        this.mCloseTime = liveHotDataMsg.getCloseTime();
        setIcon();
        String title = liveHotDataMsg.getBall().getCountDownText();
        if (!TextUtils.isEmpty(title)) {
            setTitle(VenvyStringUtil.spliteWalletTitle(title));
        }
        this.mAdvertise = liveHotDataMsg.isAdvertise();
    }

    /**
     * The 34x14dp label sits centred at the bottom; the 24dp bottom margin that loadLeft and
     * loadRight give the picture and caption leaves room for it.
     */
    private void addMangoTextView() {
        MangoAdsTextView mangoAdsTextView = new MangoAdsTextView(context);
        mAdsTextWidth = VenvyUIUtil.dip2px(context, 34);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mAdsTextWidth, VenvyUIUtil.dip2px(context, 14), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(mangoAdsTextView, layoutParams);
    }

    public void initView() {
        // setLocation later casts these params to FrameLayout.LayoutParams and overwrites size and
        // margins, so they must stay of that type.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        initTitle();
        initWalletImage();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the message's ball on every click, so clicks are only valid after setData;
                // monitors are reported before the external listener runs.
                CommonMonitorUtil.clickMonitor(context, liveHotDataMsg.getBall().getMonitors());
                if (walletClickListener != null) {
                    walletClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Adds the caption container first and the badge second; the picture is added later in
     * initWalletImage, so it is drawn above both.
     */
    private void initTitle() {
        mTitleLayout = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTitleLayout.setLayoutParams(layoutParams);
        mTitleView = new TextView(context);
        // Default two-line caption, replaced by setTitle when the message supplies countdown text.
        mTitleView.setText("红包出现\n点击速抢");
        mTitleView.setLines(2);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(12);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleLayout.addView(mTitleView);
        mTimeView = new TextView(context);
        // Hidden until startDownTimer makes it visible.
        mTimeView.setVisibility(View.GONE);
        mTimeView.setTextColor(Color.WHITE);
        mTimeView.setGravity(Gravity.CENTER);
        GradientDrawable timePoint = new GradientDrawable();
        timePoint.setColor(Color.parseColor("#d84e43"));
        timePoint.setShape(GradientDrawable.OVAL);
        mTimeView.setBackgroundDrawable(timePoint);
        addView(mTitleLayout);
        addView(mTimeView);
    }

    private void initWalletImage() {
        mImageView = new VenvyImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setReport(LiveOsManager.sLivePlatform.getReport());
        mImageView.bringToFront();
        addView(mImageView);
    }

    /**
     * Does nothing without a message, a ball or a picture URL; otherwise loads the image with a
     * placeholder and passes the message and ball ids to the download result handler.
     */
    public void setIcon() {
        if (liveHotDataMsg == null) {
            return;
        }
        if (liveHotDataMsg.getBall() == null) {
            return;
        }
        String url = liveHotDataMsg.getBall().getPic();
        if (!TextUtils.isEmpty(url)) {
            VenvyImageInfo imageInfo = new VenvyImageInfo.Builder()
                    .setPlaceHolderImage(VenvyResourceUtil.getDrawable(context, "venvy_live_small_loading"))
                    .setUrl(url)
                    .build();
            mImageView.loadImageWithGif(imageInfo, new LiveImageDownloadResultImpl(liveHotDataMsg.getId(), liveHotDataMsg.getBall().getId()));
        }
    }

    /**
     * An empty title keeps the current text, but the width is still re-measured, so
     * getTitleTextWidth reflects whatever text is shown.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mRedTitleTextWidth = VenvyUIUtil.getViewWidth(mTitleView);
    }

    public void setLocation(LocationHelper locationHelper) {
        // Direction 1 and vertical full screen are fixed here; the helper then yields video size,
        // position and picture size.
        XyAndSizeHelper xyandSizeHelper = new XyAndSizeHelper(locationHelper);
        xyandSizeHelper.setDirection(1);
        xyandSizeHelper.setXyAndSizeBean(liveHotDataMsg.getXyAndSizeBean());
        xyandSizeHelper.setVerticalFullScreen(true);
        xyandSizeHelper.computeLocationInWindow(0, 0);
        mScreenWidth = VenvyUIUtil.getScreenWidth(context);
        int screenHeight = VenvyUIUtil.getScreenHeight(context);
        // In landscape the screen height replaces the width, so the resetTextSize brackets use
        // that dimension instead.
        if (!VenvyUIUtil.isScreenOriatationPortrait(context)) {
            mScreenWidth = screenHeight;
        }
        int videoWidth = xyandSizeHelper.getVideoWidth();
        int videoHeight = xyandSizeHelper.getVideoHeight();
        int xPos = xyandSizeHelper.getX();
        int yPos = xyandSizeHelper.getY();
        mImageWidth = xyandSizeHelper.getWidth();
        mImageHeight = xyandSizeHelper.getHeight();
        if (mAdvertise) {
            addMangoTextView();
            mAdsTextWidthOffset = VenvyUIUtil.dip2px(context, 24);
        }
        // The button starts invisible and is shown after mCloseTime seconds, e.g. 3 gives a 3000
        // ms delay; its 15dp width allowance is added to the overlay width.
        if (mCloseTime != -1) {
            addCloseButtonView();
            mCloseSizeOffset = VenvyUIUtil.dip2px(context, 15);
            mCloseImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCloseImage.setVisibility(View.VISIBLE);
                }
            }, mCloseTime * 1000);
        }
        // Holds the overlay height, not a width: picture height plus the ads allowance, e.g. 80 +
        // 0 = 80 without ads.
        int width = mImageHeight + mAdsTextWidthOffset;
        LayoutParams layoutParams = new LayoutParams(mImageWidth, mImageHeight);
        mImageView.setLayoutParams(layoutParams);
        // Picks the side by comparing x with half the video width: with a 1000px video, x = 600 >
        // 500 uses loadRight, x = 400 uses loadLeft.
        if (xPos > videoWidth >> 1) {
            loadRight();
        } else {
            loadLeft();
        }
        // Must follow loadLeft/loadRight, which set mWalletTitleWidht; e.g. picture 100, caption
        // 136, close 15 gives 251.
        int sumW = mImageWidth + mWalletTitleWidht + mCloseSizeOffset;
        int sumH = width;
        // Clamps so the overlay stays inside the video: height 500, sumH 80 and y = 450 give y =
        // 420; a negative y becomes 0.
        if (yPos <= 0) {
            yPos = 0;
        } else if (yPos + sumH >= videoHeight) {
            yPos = videoHeight - sumH;
        }
        // Same clamp horizontally: video width 1000, sumW 251 and x = 900 give x = 749.
        if (xPos <= 0) {
            xPos = 0;
        } else if (xPos + sumW >= videoWidth) {
            xPos = videoWidth - sumW;
        }
        mRootParams = (LayoutParams) getLayoutParams();
        mRootParams.width = sumW;
        mRootParams.height = sumH;
        mRootParams.leftMargin = xPos;
        mRootParams.topMargin = yPos;
        setLayoutParams(mRootParams);
        // The countdown starts only once the overlay is placed.
        startCountDown();
    }

    /**
     * The 20dp button gets no gravity here; loadLeft or loadRight sets its margins and side
     * afterwards.
     */
    private void addCloseButtonView() {
        mCloseImage = new VenvyImageView(context);
        mCloseImage.setVisibility(View.INVISIBLE);
        mCloseSize = VenvyUIUtil.dip2px(context, 20);
        LayoutParams layoutParams = new LayoutParams(mCloseSize, mCloseSize);
        mCloseImage.loadImage("http://sdk.example/images/android/close.png");
        addView(mCloseImage, layoutParams);
        mCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
    }

    /**
     * Puts the picture bottom-left, the caption to its right and the badge and close button at the
     * far right. wh is the smaller picture side: 100x80 gives wh 80 and a 32px badge.
     */
    public void loadLeft() {
        int wh = mImageWidth > mImageHeight ? mImageHeight : mImageWidth;
        int timeSize = (int) (wh * 0.4f);
        LayoutParams imageParams = (LayoutParams) mImageView.getLayoutParams();
        imageParams.gravity = Gravity.START | Gravity.BOTTOM;
        imageParams.bottomMargin = mAdsTextWidthOffset;
        mImageView.setLayoutParams(imageParams);
        resetTitleLocation(wh);
        if (mCloseImage != null) {
            LayoutParams closeParams = (LayoutParams) mCloseImage.getLayoutParams();
            // Both close margins scale with the caption height, e.g. 48 gives 9px top and 4px
            // right.
            closeParams.topMargin = (int) (mWalletDescHeight * 0.2f);
            closeParams.rightMargin = (int) (mWalletDescHeight * 0.1f);
            closeParams.gravity = Gravity.END;
            mCloseImage.setLayoutParams(closeParams);
        }
        LayoutParams timeParams = (LayoutParams) mTimeView.getLayoutParams();
        timeParams.width = timeSize;
        timeParams.height = timeSize;
        timeParams.gravity = Gravity.END;
        // With caption height 48 the badge sits 19px from the top and 9px from the right edge.
        timeParams.topMargin = (int) (mWalletDescHeight * 0.4f);
        timeParams.rightMargin = (int) (mWalletDescHeight * 0.2f);
        mTimeView.setLayoutParams(timeParams);
        mTitleView.startAnimation(AnimUtils.inFromLeftAnimation());
    }

    /**
     * Caption height is 60% of picture height and width 1.7x wh: 100x80 gives 48 by 136. Its left
     * margin of 80% of picture width tucks its start under the picture, which is drawn on top.
     */
    private void resetTitleLocation(int wh) {
        LayoutParams titleParams = (LayoutParams) mTitleView.getLayoutParams();
        mWalletDescHeight = (int) (mImageHeight * 0.6f);
        mWalletTitleWidht = (int) (wh * 1.7f);
        titleParams.width = mWalletTitleWidht;
        titleParams.height = mWalletDescHeight;
        titleParams.gravity = Gravity.BOTTOM;
        titleParams.leftMargin = (int) (mImageWidth * 0.8f);
        // Lifts the caption above the ads space, e.g. wh 80 gives 10 plus the ads offset.
        titleParams.bottomMargin = wh / 8 + mAdsTextWidthOffset;
        resetTextSize(wh);
        GradientDrawable drawable = new GradientDrawable();
        int num = VenvyUIUtil.dip2px(context, 35);
        // Radii go in pairs from top-left clockwise; only the corners away from the picture get
        // the 35dp rounding.
        drawable.setCornerRadii(new float[]{0, 0, num, num, num, num, num, 0});
        // Translucent black behind the white caption text.
        drawable.setColor(Color.parseColor("#C8000000"));
        mTitleView.setBackgroundDrawable(drawable);
    }

    /**
     * Mirror of loadLeft: picture bottom-right, caption to its left with a right margin of 80% of
     * picture width, badge at the start edge.
     */
    public void loadRight() {
        int wh = mImageWidth > mImageHeight ? mImageHeight : mImageWidth;
        int timeSize = (int) (wh * 0.4f);
        FrameLayout.LayoutParams imageParams = (LayoutParams) mImageView.getLayoutParams();
        imageParams.gravity = Gravity.END | Gravity.BOTTOM;
        imageParams.bottomMargin = mAdsTextWidthOffset;
        mImageView.setLayoutParams(imageParams);
        LayoutParams titleParams = (LayoutParams) mTitleView.getLayoutParams();
        mWalletDescHeight = (int) (mImageHeight * 0.6f);
        mWalletTitleWidht = (int) (wh * 1.7f);
        titleParams.width = mWalletTitleWidht;
        titleParams.height = mWalletDescHeight;
        titleParams.gravity = Gravity.END | Gravity.BOTTOM;
        titleParams.rightMargin = (int) (mImageWidth * 0.8f);
        titleParams.bottomMargin = wh / 8 + mAdsTextWidthOffset;
        resetTextSize(wh);
        GradientDrawable drawable = new GradientDrawable();
        int num = VenvyUIUtil.dip2px(context, 35);
        // Rounds only the left-hand corners, the side away from the picture.
        drawable.setCornerRadii(new float[]{num, num, 0, 0, 0, 0, num, num});
        drawable.setColor(Color.parseColor("#C8000000"));
        mTitleView.setBackgroundDrawable(drawable);
        if (mCloseImage != null) {
            LayoutParams closeParams = (LayoutParams) mCloseImage.getLayoutParams();
            // Only the top margin changes; the button keeps its default top-start placement, at
            // the far side from the picture.
            closeParams.topMargin = (int) (mWalletDescHeight * 0.3f);
            mCloseImage.setLayoutParams(closeParams);
        }
        LayoutParams timeParams = (LayoutParams) mTimeView.getLayoutParams();
        timeParams.width = timeSize;
        timeParams.height = timeSize;
        timeParams.gravity = Gravity.START;
        timeParams.topMargin = (int) (mWalletDescHeight * 0.4f);
        timeParams.leftMargin = (int) (mWalletDescHeight * 0.2f);
        mTimeView.setLayoutParams(timeParams);
        mTitleView.startAnimation(AnimUtils.inFromLeftAnimation());
    }

    /**
     * Scales text with wh by screen-width bracket: up to 480 uses 0.18, 1440 and up 0.07, 720 to
     * 1079 uses 0.14 for the caption and 0.1 for the badge, and any other width 0.09. E.g. wh 80
     * at 720 gives caption 11sp and badge 8sp; only the caption size is cut to a whole number.
     */
    private void resetTextSize(int wh) {
        if (mScreenWidth <= 480) {
            mTitleView.setTextSize((int) (0.18f * wh));
            mTimeView.setTextSize(0.18f * wh);
        } else if (mScreenWidth >= 1440) {
            mTitleView.setTextSize((int) (0.07f * wh));
            mTimeView.setTextSize(0.07f * wh);
        } else if (mScreenWidth >= 720 && mScreenWidth < 1080) {
            mTitleView.setTextSize((int) (0.14f * wh));
            mTimeView.setTextSize(0.1f * wh);
        } else {
            mTitleView.setTextSize((int) (0.09f * wh));
            mTimeView.setTextSize(0.09f * wh);
        }
    }

    /**
     * Takes seconds, converts them to milliseconds and ticks once per second.
     */
    public void startDownTimer(long time) {
        mTimeView.setVisibility(View.VISIBLE);
        mTimeCountUtil = new TimeCountUtil(time * 1000, 1000);
        mTimeCountUtil.start();
    }

    /**
     * Returns 60% of picture height plus 10dp, the same share of height that sets the caption
     * panel height.
     */
    public int getOffset() {
        return (int) (mImageHeight * 0.6) + VenvyUIUtil.dip2px(context, 10);
    }

    /**
     * Duration 0 hides the badge. Up to 60 seconds counts down at once; longer waits first, e.g.
     * 90 waits 30000 ms and then counts down from 60.
     */
    public void startCountDown() {
        if (mDuration == 0) {
            mTimeView.setVisibility(View.INVISIBLE);
            return;
        }
        if (mDuration <= DURAITON) {
            startDownTimer(mDuration);
        } else {
            mDelayHandler = new Handler();
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownTimer(DURAITON);
                }
            }, (mDuration - DURAITON) * 1000);
        }
    }

    /**
     * Besides normal animation clearing, removes the delayed countdown start and cancels a running
     * timer, so neither touches the badge after the view is cleared.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        mTitleView.clearAnimation();
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        if (mTimeCountUtil != null) {
            mTimeCountUtil.cancel();
        }
    }

    public int getTitleTextWidth() {
        return mRedTitleTextWidth;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.mOnCloseListener = onCloseListener;
    }

    public void setOnTimeFinishListener(OnTimeCountDownListener onTimeFinishListener) {
        this.timeFinishListener = onTimeFinishListener;
    }

    /**
     * 内部类
     */
    class TimeCountUtil extends CountDownTimer {

        /**
         * Both values are in milliseconds, as startDownTimer passes them.
         */
        public TimeCountUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds to the nearest whole second, e.g. 59999 ms shows 60.
            int time = (int) Math.round(millisUntilFinished / 1000d);
            String timeTxt = String.valueOf(time);
            mTimeView.setText(timeTxt);
        }

        /**
         * Only notifies the finish listener; the badge keeps its last text and visibility.
         */
        @Override
        public void onFinish() {
            if (timeFinishListener != null) {
                timeFinishListener.onFinish();
            }
        }
    }

    /**
     * Receives the clicked view after the click monitors have been reported.
     */
    public interface ManguoWalletClickListener {
        void onClick(View view);
    }
}
