/*
 * Builds a floating overlay from a clickable image, a close button, a text bubble with a swinging
 * icon and a countdown badge, most of them created in the constructor and laid out in code.
 * setData must come first: it stores the message and its ball, chooses between a countdown inside
 * the bubble and a separate timer view, loads the image and schedules the close button.
 * updateLocation then sizes the image from the helper, picks a left or right arrangement by
 * comparing x with half the video width, and clamps the root margins inside the video. The image's
 * flip leads into the bubble slide, the swing and the per-second countdown, which runs through the
 * base layout's handler.
 */
package cn.com.dalsano.zalrivik.venvy.view.wallets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.base.VenvyLiveHandlerRelativeLayout;
import cn.com.dalsano.zalrivik.venvy.controller.HandlerMessageController;
import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.drawable.LiveImageDownloadResultImpl;
import cn.com.dalsano.zalrivik.venvy.drawable.TextDrawable;
import cn.com.dalsano.zalrivik.venvy.helper.LocationHelper;
import cn.com.dalsano.zalrivik.venvy.helper.XyAndSizeHelper;
import cn.com.dalsano.zalrivik.venvy.listener.HandleMseageListener;
import cn.com.dalsano.zalrivik.venvy.listener.OnTimeCountDownListener;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.util.BitmapUtil;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.interf.OnItemClickListener;
import cn.com.venvy.common.interf.VenvyAnimationListener;
import cn.com.venvy.common.report.Report;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.venvy.nineoldandroids.animation.Animator;
import cn.com.venvy.nineoldandroids.animation.AnimatorListenerAdapter;
import cn.com.venvy.nineoldandroids.animation.ObjectAnimator;

public class WalletView extends VenvyLiveHandlerRelativeLayout {

    /**
     * Message what for one countdown tick, with arg1 holding the seconds to show; it is kept apart
     * from 0, which the handler uses to reveal the close button.
     */
    public static final int UPDATE_WALLET_DURATION = 110;

    private Context mContext;
    private FrameLayout.LayoutParams mLayoutParams;

    private VenvyImageView walletImgView;
    private FrameLayout contentView;
    private ImageView catIconView;
    private TextView walletDescView;

    private int walletImgViewWidth;
    private int walletImgViewHeight;
    /**
     * Image height plus the close button's overhang, recomputed on every updateLocation.
     */
    private int walletRootViewHeight = 0;
    private int walletRootViewWidth = 0;
    private int mScreenWidth;
    private int totalDuration;
    private OnTimeCountDownListener onTimeCountDownListener;
    private OnItemClickListener mItemClickListener;

    /**
     * Selects where the bubble slide starts; it defaults to false, which starts the bubble one
     * full width to the left.
     */
    boolean showLeft = false;
    /**
     * Vertical room taken by the close button, 90% of its side; loadInRight or loadInLeft sets it
     * and updateLocation reads it afterwards, so it is 0 before the first layout.
     */
    private int mCloseViewOffSet;
    /**
     * True when the ball has no countdown text, in which case a separate timer view replaces the
     * in-bubble countdown.
     */
    private boolean isCountDownTxtEmpty = false;
    private boolean mDisPlayCountDown;
    /**
     * Seconds until the close button appears; -1 means it is never scheduled.
     */
    private int closeTime;

    private VenvyImageView closeImgView;

    private MsgBean data;
    private AdsOrBallBean ball;

    private WalletTimerView timerView;
    private OnWalletCloseListener onWalletCloseListener;

    /**
     * Bubble width chosen by loadInRight (1.8 times the smaller image side) or loadInLeft (2.0
     * times); it is added to the image width to size the root.
     */
    private int mWalletDescWidht;
    private TextView countDownView;


    public void setOnWalletCloseListener(OnWalletCloseListener onWalletCloseListener) {
        this.onWalletCloseListener = onWalletCloseListener;
    }

    public WalletView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The order matters: contentView is added first, then the close button, then the image, so the
     * image is the last child and draws above the bubble.
     */
    private void initView() {
        //设置底层布局参数
        setParams();
        //初始化Content
        initContentView();
        //根布局关闭按钮
        initCloseImageView();
        //钱袋
        initWalletImgView();
        //初始化handler
        initHandlerMsgController();

    }

    private void initHandlerMsgController() {
        // What 0 shows the close button and UPDATE_WALLET_DURATION advances the countdown;
        // setWhat(0) pairs the base layout's empty message with case 0.
        setMessageController(new HandlerMessageController());
        setWhat(0);
        setHandleMessageListener(new HandleMseageListener() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        closeImgView.setVisibility(VISIBLE);
                        break;
                    case UPDATE_WALLET_DURATION:
                        int count = msg.arg1;
                        // A tick of 0 ends the count: it reports onFinish and cancels further
                        // ticks instead of drawing 0. Starting from 3, the badge shows 3, 2 and 1,
                        // and onFinish fires about three seconds after the first number appears.
                        if (count == 0) {
                            if (onTimeCountDownListener != null) {
                                onTimeCountDownListener.onFinish();
                            }
                            cancelMsg(UPDATE_WALLET_DURATION);
                            return;
                        }
                        setCountDownViewTxt(count);
                        break;
                }

            }
        });
    }

    private void setParams() {
        // updateLocation later reads these root params back and casts them to FrameLayout params,
        // so the parent must supply that type.
        mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLayoutParams);
    }


    private void initWalletImgView() {
        walletImgView = new VenvyImageView(mContext);
        walletImgView.setReport(LiveOsManager.sLivePlatform.getReport());
        walletImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ball is assigned in setData; the click forwards the link only when a listener is
                // set and the link is non-empty.
                String walletLink = ball.getMobileUrl();
                if (mItemClickListener != null && !TextUtils.isEmpty(walletLink)) {
                    mItemClickListener.onClick(walletLink);
                }
            }
        });


        addView(walletImgView);


    }

    private void startSwingAnimation() {

        // The swing and the badge appear only for a positive duration with countdown display on;
        // otherwise both become INVISIBLE, which keeps their space in the layout.
        if (totalDuration > 0 && ball.isDisplayCountDown()) {
            // Rocks between -50 and 50 degrees about the icon's bottom centre (pivot 0.5, 1.0),
            // reversing every 230 ms without end.
            RotateAnimation animation = new RotateAnimation(-50, 50, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(230);
            animation.setRepeatMode(Animation.REVERSE);
            catIconView.setVisibility(VISIBLE);
            countDownView.setVisibility(VISIBLE);
            catIconView.startAnimation(animation);
        } else {
            catIconView.setVisibility(INVISIBLE);
            countDownView.setVisibility(INVISIBLE);
        }


    }

    private void initContentView() {
        contentView = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        initWalletDescView();
        initCatIconView();
        initCountDownView();
        // The bubble group stays hidden until the image flip in startWalletImgViewAnimation
        // reveals it.
        contentView.setVisibility(GONE);
        contentView.setClickable(false);
        addView(contentView, layoutParams);
    }

    //根布局关闭按钮
    private void initCloseImageView() {
        closeImgView = new VenvyImageView(mContext);
        // Hidden until the delayed message scheduled by setClose arrives; a tap only notifies
        // onWalletCloseListener and leaves the closing to it.
        closeImgView.setVisibility(GONE);
        closeImgView.setClickable(true);
        closeImgView.loadImage("http://sdkcdn.videojj.com/images/android/venvy_live_wallet_close.png");
        closeImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWalletCloseListener != null) {
                    onWalletCloseListener.close();
                }
            }
        });
        addView(closeImgView);
    }

    private void initCatIconView() {
        catIconView = new ImageView(mContext);
        catIconView.setVisibility(GONE);
        catIconView.setImageDrawable(BitmapUtil.getImg(mContext, "venvy_live_wallet_cat"));
        contentView.addView(catIconView);
    }

    private void initCountDownView() {
        countDownView = new TextView(mContext);
        countDownView.setVisibility(GONE);
        countDownView.setTextSize(12);
        countDownView.setTextColor(Color.WHITE);
        contentView.addView(countDownView);
    }

    private void setCountDownViewTxt(int count) {
        // Draws the number as a round badge background, then posts the next tick one second later
        // with count - 1; the handler calls back here until the value reaches 0.
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(String.valueOf(count), Color.parseColor("#FC13B6"));
        countDownView.setBackgroundDrawable(drawable);

        Message msg = Message.obtain();
        msg.what = UPDATE_WALLET_DURATION;
        msg.arg1 = count - 1;
        sendMsgDelayed(msg, 1000);

    }

    private void initWalletDescView() {
        walletDescView = new TextView(mContext);
        walletDescView.setLines(2); // 固定两行
        walletDescView.setEllipsize(TextUtils.TruncateAt.END); // 多余的字符用...表示
        walletDescView.setTextSize(12);
        walletDescView.setTextColor(Color.WHITE);
        walletDescView.setGravity(Gravity.CENTER);
        walletDescView.setText("双11剁手党\n点击抢现金");
        // Starting size of 100 by 50 dp; loadInRight and loadInLeft replace the width and height
        // using the image size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(VenvyUIUtil.dip2px(mContext, 100), VenvyUIUtil.dip2px(mContext, 50));
        contentView.addView(walletDescView, layoutParams);
    }


    /**
     * Radii follow GradientDrawable's order of top-left, top-right, bottom-right and bottom-left,
     * two values each. True rounds only the right corners and false only the left ones, so in both
     * layouts the rounded end points away from the image.
     */
    public GradientDrawable getDescDrawable(boolean showLeft) {
        GradientDrawable drawable = new GradientDrawable();
        int dip2px = VenvyUIUtil.dip2px(mContext, 45);
        float[] radii;
        if (showLeft) {
            radii = new float[]{
                    0, 0,
                    dip2px, dip2px,
                    dip2px, dip2px,
                    0, 0};
        } else {
            radii = new float[]{
                    dip2px, dip2px,
                    0, 0,
                    0, 0,
                    dip2px, dip2px};
        }

        drawable.setColor(Color.parseColor("#626060"));
        drawable.setCornerRadii(radii);
        // An alpha of 175 out of 255 makes the bubble about 69% opaque.
        drawable.setAlpha(175);
        return drawable;

    }


    private void initCountDownTimer(int endTime) {
        //结束时间
        if (endTime <= 0) {
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", Color.parseColor("#FC13B6"));
            countDownView.setBackgroundDrawable(drawable);
            return;
        } else {
            setCountDownViewTxt(endTime);
        }

    }

    private Animation inFromLeftAnimation() {
        Animation inFromLeft;
        // Offsets are fractions of the bubble's own width: +0.5 starts it half a width to the
        // right and -1 a full width to the left. Both end in place after 500 ms, and the swing
        // starts when the slide ends.
        if (showLeft) {
            inFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, +0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        } else {
            inFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }
        inFromLeft.setDuration(500);
        inFromLeft.setAnimationListener(new VenvyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startSwingAnimation();
            }
        });
        return inFromLeft;
    }


    private void startWalletImgViewAnimation() {
        // Spins the image once about its vertical axis over 800 ms; the end of the spin drives the
        // rest of the intro.
        ObjectAnimator mScaleXAnimator = ObjectAnimator.ofFloat(walletImgView, "rotationY", 0f, 360f);
        mScaleXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs the intro only while the bubble is still hidden and the separate timer is
                // not in use, that is, unless the countdown text is empty, display is on and the
                // duration is positive. The bubble slides in only when countdown display is on,
                // but the count starts either way, and initCountDownTimer ignores a non-positive
                // duration.
                if (contentView.getVisibility() == GONE
                        && !(isCountDownTxtEmpty && mDisPlayCountDown && totalDuration > 0)) {
                    if (mDisPlayCountDown) {
                        contentView.setVisibility(VISIBLE);
                        walletDescView.startAnimation(inFromLeftAnimation());
                    }
                    initCountDownTimer(totalDuration);
                }

            }
        });
        mScaleXAnimator.setDuration(800);
        mScaleXAnimator.start();
    }

    public void setOnItemListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnTimeCountDownListener(OnTimeCountDownListener listener) {
        onTimeCountDownListener = listener;
    }


    /**
     * 更新位置
     */
    public void updateLocation(int direction, boolean isFullScreenOrLandscape, LocationHelper locationHelper) {

        //初始化辅助定位类
        XyAndSizeHelper xyAndSizeHelper = new XyAndSizeHelper(locationHelper);
        // Requires setData first, since data supplies the size bean. The helper turns direction,
        // screen mode and that bean into video size, x, y and image size.
        xyAndSizeHelper.setDirection(direction);
        xyAndSizeHelper.setXyAndSizeBean(data.getXyAndSizeBean());
        xyAndSizeHelper.setVerticalFullScreen(isFullScreenOrLandscape);
        xyAndSizeHelper.computeLocationInWindow(0, 0);

        mScreenWidth = VenvyUIUtil.getScreenWidth(mContext);

        int screenHeight = VenvyUIUtil.getScreenHeight(mContext);
        // Outside portrait the screen height is stored instead, and resetTextSize picks its text
        // scale from this value.
        if (!VenvyUIUtil.isScreenOriatationPortrait(mContext)) {
            mScreenWidth = screenHeight;
        }

        int videoWidth = xyAndSizeHelper.getVideoWidth();
        int videoHeight = xyAndSizeHelper.getVideoHeight();
        int x = xyAndSizeHelper.getX();
        int y = xyAndSizeHelper.getY();
        walletImgViewWidth = xyAndSizeHelper.getWidth();
        walletImgViewHeight = xyAndSizeHelper.getHeight();
        //钱袋图标
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(walletImgViewWidth, walletImgViewHeight);
        // These image params must be set here because loadInRight and loadInLeft read them back
        // and change only their gravity.
        walletImgView.setLayoutParams(layoutParams);


        //左右判断条件主要是x的值是否超过视频宽度的一半
        if (x > videoWidth >> 1) {
            loadInRight();
        } else {
            loadInLeft();
        }

        // Must follow loadInRight or loadInLeft, which set the close offset and bubble width used
        // in these two sums.
        walletRootViewHeight = walletImgViewHeight + mCloseViewOffSet;
        walletRootViewWidth = walletImgViewWidth + mWalletDescWidht;

        //根布局上下左右边界判断
        int rootViewX = 0;
        int rootViewY = y;
        // If y plus the close offset is at or above the top edge, the offset is added; y = -40
        // with offset 28 gives -12. Otherwise a bottom edge reaching the video height is pulled
        // up: with video height 600, root height 108 and y = 550, the result is 492.
        if (rootViewY + mCloseViewOffSet <= 0) {
            rootViewY += mCloseViewOffSet;
        } else if (rootViewY + walletRootViewHeight >= videoHeight) {
            rootViewY = videoHeight - walletRootViewHeight;
        }

        // An x of 0 or less pins the root at 0. A positive x is kept unless the right edge reaches
        // the video width: with video width 1080, root width 244 and x = 900, the result is 836.
        if (x > 0) {
            rootViewX = x;
            if (rootViewX + walletRootViewWidth >= videoWidth) {
                rootViewX = videoWidth - walletRootViewWidth;
            }
        }
        mLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        mLayoutParams.width = mWalletDescWidht + walletImgViewWidth;
        mLayoutParams.height = walletRootViewHeight;
        mLayoutParams.leftMargin = rootViewX;
        mLayoutParams.topMargin = rootViewY;
        setLayoutParams(mLayoutParams);

    }


    /**
     * 钱袋靠右对齐，描述内容显示在钱袋左侧
     */
    private void loadInRight() {
        //处理气泡除了文字内容外的样式和位置
        int imgSizeWidth = walletImgViewWidth > walletImgViewHeight ? walletImgViewHeight : walletImgViewWidth;
        // imgSizeWidth is the smaller image side, so a 100 by 80 image gives 80. Only an image
        // wider than tall gets padding, here 8 and 28 px, with the larger amount on the side
        // facing the image.
        if (walletImgViewWidth > walletImgViewHeight) {
            walletDescView.setPadding((int) (walletImgViewWidth * 0.08f), 0, (int) (walletImgViewWidth * 0.28f), 0);
        }
        FrameLayout.LayoutParams walletImgParams = (FrameLayout.LayoutParams) walletImgView.getLayoutParams();
        walletImgParams.gravity = Gravity.END | Gravity.BOTTOM;
        walletImgView.setLayoutParams(walletImgParams);

        //关闭按钮这里先不作区分，宽高一样
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeImgView.getLayoutParams();
        // A square close button at 40% of the smaller side (80 gives 32 px), set 1.1 image widths
        // (110 px) in from the right edge, which places it left of the image.
        layoutParams.width = layoutParams.height = (int) (imgSizeWidth * 0.4f);
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = (int) (walletImgViewWidth * 1.1f);
        closeImgView.setLayoutParams(layoutParams);

        // 90% of the button side (32 gives 28) is reserved above the image, and updateLocation
        // adds it to the root height.
        mCloseViewOffSet = (int) (0.9f * layoutParams.width);


        //气泡内容的对齐设置
        FrameLayout.LayoutParams walletDescParams = (FrameLayout.LayoutParams) walletDescView.getLayoutParams();
        walletDescParams.height = (int) (walletImgViewHeight * 0.65f);

        // The bubble is 1.8 times the smaller side wide (144) and 65% of the image height tall
        // (52). It is set 0.7 image widths (70) in from the right, so it tucks behind the image.
        mWalletDescWidht = (int) (1.8f * imgSizeWidth);
        walletDescParams.width = mWalletDescWidht;

        walletDescParams.gravity = Gravity.END | Gravity.BOTTOM;
        walletDescParams.rightMargin = (int) (walletImgViewWidth * 0.7f);
        walletDescParams.bottomMargin = imgSizeWidth / 8;
        resetTextSize(imgSizeWidth);


        walletDescView.setLayoutParams(walletDescParams);
        walletDescView.setBackgroundDrawable(getDescDrawable(false));

        // The badge copies the close button's size and sits at the bubble's far left end, raised
        // by 90% of the bubble height (52 gives 46) and inset by 40% of it (20).
        FrameLayout.LayoutParams countDownParams = (FrameLayout.LayoutParams) countDownView.getLayoutParams();
        countDownParams.width = layoutParams.width;
        countDownParams.height = layoutParams.height;
        countDownParams.gravity = Gravity.START | Gravity.BOTTOM;
        countDownParams.bottomMargin = (int) (0.9f * walletDescParams.height);
        countDownParams.leftMargin = (int) (0.4f * walletDescParams.height);
        countDownView.setLayoutParams(countDownParams);


        //猫
        FrameLayout.LayoutParams catParams = (FrameLayout.LayoutParams) catIconView.getLayoutParams();
        catParams.height = (int) (imgSizeWidth * 0.5f);
        catParams.width = (int) (1.4 * catParams.height);
        catParams.gravity = Gravity.START | Gravity.BOTTOM;
        catParams.leftMargin = (int) (0.25f * walletDescParams.height);
        catParams.bottomMargin = (int) (walletDescParams.height * 1.2f);
        catIconView.setLayoutParams(catParams);
    }

    /**
     * 钱袋靠左对齐，描述内容显示在钱袋右侧
     */
    private void loadInLeft() {
        // Mirror of loadInRight: the image sits at START and the bubble extends to its right, with
        // the larger padding (28) on the left side, facing the image.
        int imgSizeWidth = walletImgViewWidth > walletImgViewHeight ? walletImgViewHeight : walletImgViewWidth;
        if (walletImgViewWidth > walletImgViewHeight) {
            walletDescView.setPadding((int) (walletImgViewWidth * 0.28f), 0, (int) (walletImgViewWidth * 0.08f), 0);
        }
        FrameLayout.LayoutParams walletImgParams = (FrameLayout.LayoutParams) walletImgView.getLayoutParams();
        walletImgParams.gravity = Gravity.START | Gravity.BOTTOM;
        walletImgView.setLayoutParams(walletImgParams);

        //关闭按钮这里先不作区分，宽高一样
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeImgView.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) (imgSizeWidth * 0.4f);
        layoutParams.gravity = Gravity.START;
        // rightMargin is zeroed because the same params can still carry the right-side margin from
        // an earlier loadInRight.
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = (int) (walletImgViewWidth * 1.1f);
        closeImgView.setLayoutParams(layoutParams);

        mCloseViewOffSet = (int) (0.9f * layoutParams.width);


        //效果、内容的对齐设置


        FrameLayout.LayoutParams walletDescParams = (FrameLayout.LayoutParams) walletDescView.getLayoutParams();
        // This side uses 70% of the image height for the bubble (80 gives 56) and 2.0 times the
        // smaller side for its width (160).
        walletDescParams.height = (int) (walletImgViewHeight * 0.7f);

        resetTextSize(imgSizeWidth);
        mWalletDescWidht = (int) (2.0f * imgSizeWidth);
        walletDescParams.bottomMargin = imgSizeWidth / 8;
        walletDescParams.width = mWalletDescWidht;
        // BOTTOM alone keeps the default horizontal start, so the leftMargin of 0.7 image widths
        // sets the offset.
        walletDescParams.gravity = Gravity.BOTTOM;
        walletDescParams.leftMargin = (int) (walletImgViewWidth * 0.7f);


        walletDescView.setLayoutParams(walletDescParams);
        walletDescView.setBackgroundDrawable(getDescDrawable(true));


        FrameLayout.LayoutParams countDownParams = (FrameLayout.LayoutParams) countDownView.getLayoutParams();
        countDownParams.width = layoutParams.width;
        countDownParams.height = layoutParams.height;
        // Here the badge and icon move to the bubble's far right end, using the same ratios of the
        // bubble height.
        countDownParams.gravity = Gravity.END | Gravity.BOTTOM;
        countDownParams.bottomMargin = (int) (0.9f * walletDescParams.height);
        countDownParams.rightMargin = (int) (0.4f * walletDescParams.height);
        countDownView.setLayoutParams(countDownParams);


        //猫
        FrameLayout.LayoutParams catParams = (FrameLayout.LayoutParams) catIconView.getLayoutParams();
        catParams.height = (int) (imgSizeWidth * 0.5f);
        catParams.width = (int) (1.4 * catParams.height);
        catParams.gravity = Gravity.END | Gravity.BOTTOM;
        catParams.rightMargin = (int) (0.25f * walletDescParams.height);
        catParams.bottomMargin = (int) (walletDescParams.height * 1.2f);
        catIconView.setLayoutParams(catParams);
    }

    private void resetTextSize(int imgSizeWidth) {
        // Text is scaled in sp from the smaller image side by screen-width band: up to 480 uses
        // 0.17, 720 to 1079 uses 0.14, and 1440 and up uses 0.06, while 481 to 719 and 1080 to
        // 1439 fall to 0.085. A side of 80 on a 1080 screen gives (int) 6.8, which is 6.
        if (mScreenWidth <= 480) {
            walletDescView.setTextSize((int) (imgSizeWidth * 0.17f));
        } else if (mScreenWidth >= 1440) {
            walletDescView.setTextSize((int) (imgSizeWidth * 0.06f));
        } else if (mScreenWidth >= 720 && mScreenWidth < 1080) {
            walletDescView.setTextSize((int) (imgSizeWidth * 0.14f));
        } else {
            walletDescView.setTextSize((int) (imgSizeWidth * 0.085f));
        }
    }

    //添加问答倒计时控件
    private void addTimerView() {
        // Hides the bubble group. The timer is added only with countdown display on and a positive
        // duration, half an image width in and lifted by the image height, and it is brought to
        // the front so it draws over the other children.
        contentView.setVisibility(GONE);
        if (ball.isDisplayCountDown() && totalDuration > 0) {
            timerView = new WalletTimerView(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = walletImgViewWidth * 1 / 2;
            layoutParams.bottomMargin = walletImgViewHeight;
            timerView.setOnTimeCountDownListener(onTimeCountDownListener);
            timerView.startTimmer(totalDuration);
            walletRootViewHeight += timerView.getTimerViewHeight();
            addView(timerView, layoutParams);
            timerView.bringToFront();
        }
    }

    public void setData(MsgBean message) {
        try {
            // Fields must be set before handleCountDownTxt and setImageData read them. Any
            // exception, such as one from a message without a ball, is caught and ignored, and the
            // steps already run stay in effect.
            data = message;
            ball = message.getBall();
            mDisPlayCountDown = ball.isDisplayCountDown();
            totalDuration = data.getDuration();
            handleCountDownTxt();
            setImageData();
            setClose();
        } catch (Exception e) {

        }
    }

    private void setClose() {
        closeTime = data.getCloseTime();
        // -1 disables the close button. Otherwise the seconds become milliseconds (5 gives 5000)
        // for the delayed empty message, which case 0 in the handler turns into showing the
        // button.
        if (this.closeTime != -1) {
            setDelayMillis(closeTime * 1000);
            sendEmptyMsgDelayed();
        }
    }

    private void handleCountDownTxt() {
        String countDownTxt = ball.getCountDownText();
        isCountDownTxtEmpty = TextUtils.isEmpty(countDownTxt);
        // Empty text switches to the separate timer view. Otherwise the text fills the bubble and
        // any earlier timer is stopped and removed; when no timer exists, timerView is null and
        // the catch absorbs the resulting exception.
        if (isCountDownTxtEmpty) {
            addTimerView();
        } else {
            walletDescView.setText(countDownTxt);
            try {
                timerView.cancelTimer();
                removeView(timerView);
            } catch (Exception e) {
            }
        }

    }

    private void setImageData() {
        // Without a picture URL, a warning is reported and neither the image load nor the flip
        // starts, so the bubble and the countdown never appear.
        if (ball == null) {
            return;
        }

        String downloadUrl = ball.getPic();

        if (TextUtils.isEmpty(downloadUrl)) {
            LiveOsManager.sLivePlatform.getReport().report(
                    Report.ReportLevel.w,
                    getClass().getName(),
                    "load image error, because ball getPic url is null"
            );
            return;
        }

        // Requests the image with a corner radius of 5 and a result callback tagged with the
        // message and ball ids, then starts the flip at once.
        VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder().setUrl(downloadUrl)
                .setRadius(5).build();
        walletImgView.loadImageWithGif(venvyImageInfo, new LiveImageDownloadResultImpl(data.getId(), ball.getId()));
        startWalletImgViewAnimation();
    }

    @Override
    public void clearAnimation() {
        // Besides this layout's own animation, it stops the three children's animations and then
        // calls the base layout's cancelMsg().
        super.clearAnimation();
        catIconView.clearAnimation();
        walletDescView.clearAnimation();
        walletImgView.clearAnimation();
        cancelMsg();
    }

    /**
     * Called when the close button is tapped; the listener decides what closing does.
     */
    public interface OnWalletCloseListener {
        void close();
    }
}
