/*
 * Builds an image vote panel inside the CloudWindow's second view and runs one vote from first
 * display to results. show() stores the MsgBean, derives scale from width / 375, stacks a
 * background, a bottom ad image, a title, two arrows and a scrolling list, then handleVote fills
 * the list. If PreferenceMgVoteUtil does not report the tag as voted, the list gets a vote button
 * per option. Otherwise it shows sorted results with animated percentages. A vote click runs
 * doVote, which updates the count, stores the choice, submits it, slides the list out and rebuilds
 * it as results after one second. show() must run first, because the list builders use the views
 * and the msgBean, mTagId, ads and scale fields that it sets.
 */
package cn.com.dalsano.zalrivik.venvy.view.votes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.domain.QoptionsBean;
import cn.com.dalsano.zalrivik.venvy.entry.listeners.OnViewClickListener;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.util.FastClickUtil;
import cn.com.dalsano.zalrivik.venvy.util.VoteItemCountComparator;
import cn.com.dalsano.zalrivik.venvy.util.VoteUtils;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.AnimUtils;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.PreferenceMgVoteUtil;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.PreferenceUtils;
import cn.com.dalsano.zalrivik.venvy.util.monitorutil.CommonMonitorUtil;
import cn.com.dalsano.zalrivik.venvy.view.CloudWindow;
import cn.com.dalsano.zalrivik.venvy.view.RiseNumberTextView;
import cn.com.dalsano.zalrivik.venvy.view.mgprepare.ObservableBounceScrollView;
import cn.com.dalsano.zalrivik.venvy.view.mgprepare.OverScrollDecoratorHelper;
import cn.com.dalsano.zalrivik.venvy.view.mgprepare.ScrollViewBounceListener;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyResourceUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

//MG框中图片投票
public class MgImgVote extends CloudWindow {

    /**
     * Context passed to every view, resource lookup and preference call in this class.
     */
    private Context mContext;

    /**
     * Outer container handed to addSecondView; it holds the loading layer and the content layer on
     * top of each other.
     */
    private FrameLayout rootLayout;
    private RelativeLayout.LayoutParams rootLayoutParams;

    /**
     * Holds every visible vote element; it stays INVISIBLE while the loading layer is shown and
     * becomes VISIBLE once handleVote finishes.
     */
    private FrameLayout contentLayout;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Dark layer with a spinning image, shown from the start of show() until handleVote hides it
     * with GONE.
     */
    private FrameLayout loadingLayout;
    private FrameLayout.LayoutParams loadingLayoutParams;
    private ImageView loadingImg;
    private FrameLayout.LayoutParams loadingImgParams;

    private ImageView contentBg;
    /**
     * The only child view kept across show() calls; it is reattached each time and reset to the
     * default picture by closeLayout.
     */
    private VenvyImageView mAdsImg;
    /**
     * Arrows that scroll the list one row per click; their line colour is dimmed on the side that
     * cannot scroll further.
     */
    private ArrowView mArrowUpView;
    private ArrowView mArrowDownView;

    private FrameLayout.LayoutParams adsImgParams;
    //结果列表入场动画是否已播放
    private boolean type = false;

    private TextView title;
    private LinearLayout itemRootLayout;
    private ObservableBounceScrollView scrollview;
    /**
     * Factor that turns design units into pixels, set in show() as width / 375; for example, width
     * 750 gives scale 2, so a 225 unit width becomes 450 px.
     */
    private float scale = 1;
    private OnViewClickListener adsClickListener;
    private String titleTxt;
    private MsgBean msgBean;
    private AdsOrBallBean ads;
    private String mSatType;
    private float height = 0;
    /**
     * Message id, used as the preference key for the vote state and as the tag id in stats and
     * VoteUtils.
     */
    private String mTagId = null;
    /**
     * Id of the ball bean, sent with the vote statistic in the vote click handler.
     */
    private String mDgId = null;
    private String mLinkUrl = null;

    public void setAdsClickListener(OnViewClickListener adsClickListener) {
        this.adsClickListener = adsClickListener;
    }

    /**
     * Java runs the field initializer color = 0 before this body, so the assignment here is what
     * the option texts end up using.
     */
    public MgImgVote(Context context) {
        super(context);
        mContext = context;
        color = Color.parseColor("#EAEAEA");
        // Builds the view tree once; sizes stay at their placeholder values until show() supplies
        // a scale.
        initView();
    }

    private void initRootLayout() {
        rootLayout = new FrameLayout(mContext);
        rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initContentLayout() {
        contentLayout = new FrameLayout(mContext);
        contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initLoadingLayout() {
        loadingLayout = new FrameLayout(mContext);
        loadingLayout.setBackgroundColor(Color.parseColor("#333333"));
        loadingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The spinning image is created here so the loading layer is complete before initView adds
        // it to rootLayout.
        initLoadingImg();
    }

    private void initLoadingImg() {
        loadingImg = new ImageView(mContext);
        int mmapId = VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_loading_rotate_anim_img");
        loadingImg.setImageResource(mmapId);
        loadingImgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingImgParams.gravity = Gravity.CENTER;
        loadingLayout.addView(loadingImg, loadingImgParams);
        RotateAnimation rotateAnimation = AnimUtils.initRotateAnimation(true, 1500, true, -1);
        // The rotation starts at construction, so it is already running whenever show() makes the
        // loading layer visible.
        loadingImg.startAnimation(rotateAnimation);
    }

    private void initAdsImg() {
        mAdsImg = new VenvyImageView(mContext);
        // The image view reports load problems through the platform report object, the same one
        // used by the catch blocks in this class.
        mAdsImg.setReport(LiveOsManager.sLivePlatform.getReport());
    }

    private void initView() {
        initRootLayout();
        initContentLayout();
        initLoadingLayout();
        initAdsImg();
        // The loading layer is added first and contentLayout second, so contentLayout is drawn
        // above it when both are visible.
        rootLayout.addView(loadingLayout, loadingLayoutParams);
        rootLayout.addView(contentLayout, contentLayoutParams);
        addSecondView(rootLayout, rootLayoutParams);
    }

    /**
     * The three size setters share the 225 unit width, so the outer, content and loading layers
     * always match; at scale 1 they are all 225 px wide.
     */
    private void setRootLayoutSize() {
        int width = (int) (225 * scale);
        rootLayoutParams.width = width;
        rootLayout.setLayoutParams(rootLayoutParams);
    }

    private void setContentLayoutSize() {
        int width = (int) (225 * scale);
        contentLayoutParams.width = width;
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    private void setLoadingLayoutSize() {
        int width = (int) (225 * scale);
        loadingLayoutParams.width = width;
        loadingLayout.setLayoutParams(loadingLayoutParams);
    }

    /**
     * screenWight is not read; only width drives the scale. The add steps must run in this order
     * because addScrollView needs the arrows it updates, and handleVote needs the scroll list.
     */
    public void show(float screenWight, float width, MsgBean msg) {
        setData(msg);
        // Dividing by 375F keeps the result a float; with width 300 the scale is 0.8, and the 210
        // unit scroll area becomes 168 px.
        scale = width / 375F;
        setRootLayoutSize();
        setContentLayoutSize();
        setLoadingLayoutSize();
        // The content stays hidden while its children are built, and only the spinning loader
        // shows.
        contentLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        openRightLayout();
        addContentBg();
        addAdsImg();
        addTitle();
        addArrowUpImage();
        addArrowDownImg();
        addScrollView();
        handleVote();

    }

    /**
     * Chooses the list state from the stored vote flag. Any exception is reported rather than
     * thrown, so the loader is still swapped for the content afterwards.
     */
    private void handleVote() {
        try {
            if (!PreferenceMgVoteUtil.isVoted(mContext, mTagId)) {
                initSecondView_Before(msgBean);
                // Resetting the flag lets the results list play its entrance slide once after the
                // user votes in this showing.
                type = false;
            } else {
                // An already voted tag goes straight to results. The flag is not reset here, so
                // the entrance slide plays only while type is still false.
                initSecondView_After(msgBean, true);
            }
        } catch (Exception e) {
            LiveOsManager.sLivePlatform.getReport().report(e);
        }
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Both msg and its ball must be non-null, because ads.getTitle() and ads.getId() are called at
     * once. The message type is kept as a string for the stat call.
     */
    private void setData(MsgBean msg) {
        msgBean = msg;
        mTagId = msg.getId();
        ads = msg.getBall();
        mSatType = String.valueOf(msg.getType());
        titleTxt = ads.getTitle();
        mDgId = ads.getId();
    }

    @Override
    public void closeLayout() {
        super.closeLayout();
        // The reset waits 500 ms after the super close, so mAdsImg only gets the default vote ad
        // drawable back after that delay; the next show then starts from it.
        mAdsImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                int defaultPic = VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_icon_vote_ad");
                mAdsImg.setImageResource(defaultPic);
            }
        }, 500);
    }

    /**
     * Slides the scroll list right by 210 * scale over 500 ms, about its own width, so it leaves
     * the panel; doVote uses this before results replace the list.
     */
    public void openview() {
        Animation animation = new TranslateAnimation(0, 210 * scale, 0, 0);
        animation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillEnabled(true);
        scrollview.setAnimation(animationSet);
        animationSet.startNow();
    }

    /**
     * Slides the scroll list in from -195 * scale to its place over one second.
     */
    public void openVote() {
        Animation animation = new TranslateAnimation(-195 * scale, 0, 0, 0);
        animation.setDuration(1000);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillEnabled(true);
        scrollview.setAnimation(animationSet);
        animationSet.startNow();
    }

    /**
     * Loads the ad picture and wires its click. With an empty picture URL the method returns after
     * setting the scale type, so no picture, exposure report or click listener is set.
     */
    private void setAdsData() {
        mAdsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String votePicUrl = ads.getVotePic();
        if (TextUtils.isEmpty(votePicUrl))
            return;
        // setAdsClickListener must be called before show(), otherwise no picture is loaded and the
        // image is not clickable.
        if (adsClickListener != null) {
            Drawable defaultDrawable = VenvyResourceUtil.getDrawable(mContext, "venvy_live_icon_vote_ad");
            VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                    .setPlaceHolderImage(defaultDrawable)
                    .setUrl(votePicUrl)
                    .build();
            mAdsImg.loadImageWithGif(venvyImageInfo);
            //执行图片曝光上报
            CommonMonitorUtil.exposureMonitor(mContext, ads.getVotePicMonitorUrl());
            mAdsImg.setClickable(true);
            mAdsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String linkUrl = ads.getUrl();
                    // An empty link URL makes the click do nothing, including no stats.
                    if (TextUtils.isEmpty(linkUrl)) {
                        return;
                    }
                    // Clicks that FastClickUtil.isFastClick(500) reports as fast are dropped, so
                    // neither the listener nor the two reports run for them.
                    if (!FastClickUtil.isFastClick(500)) {
                        adsClickListener.onClick(linkUrl);
                        String vector = "ffffffffffffffffffffffff";
                        LiveOsManager.getStatUtil().cat47(mTagId, ads.getId(), vector, "");
                        //执行图片点击事件上报
                        CommonMonitorUtil.clickMonitor(mContext, ads.getVotePicMonitorUrl());
                    }
                }
            });
        }
    }

    /**
     * A 211 * scale wide translucent dark strip, offset 15 * scale from the left, behind the
     * title, arrows and list; at scale 1 it covers x 15 to 226.
     */
    private void addContentBg() {
        int width = 0;
        int left = 0;
        contentBg = new ImageView(mContext);
        contentBg.setBackgroundColor(Color.parseColor("#801c1c1c"));
        width = (int) (211 * scale);
        FrameLayout.LayoutParams contentbgParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        left = (int) (15 * scale);
        contentbgParams.leftMargin = left;
        contentbgParams.gravity = Gravity.START | Gravity.TOP;
        contentLayout.addView(contentBg, contentbgParams);
    }

    /**
     * Places the ad image 190 by 76 units at the bottom of the content, left margin 25, then loads
     * its data.
     */
    private void addAdsImg() {
        int width = 0;
        int height = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        width = (int) (190 * scale);
        height = (int) (76 * scale);
        adsImgParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
        left = (int) (25 * scale);
        right = (int) (10 * scale);
        adsImgParams.leftMargin = left;
        adsImgParams.rightMargin = right;
        adsImgParams.bottomMargin = bottom;
        // A view can have only one parent, so the reused image must be detached from the previous
        // show() before addView, or addView would throw.
        if (mAdsImg.getParent() != null) {
            ((ViewGroup) mAdsImg.getParent()).removeView(mAdsImg);
        }
        contentLayout.addView(mAdsImg, adsImgParams);
        setAdsData();
    }

    /**
     * The title takes at most two lines in a 50 * scale box at the top, above the arrow at 50 *
     * scale and the list at 68 * scale.
     */
    private void addTitle() {
        int width = 0;
        int height = 0;
        int left = 0;
        int right = 0;
        int top = 0;
        title = new TextView(mContext);
        title.getPaint().setFakeBoldText(true);
        title.setText(titleTxt);
        title.setTextColor(Color.parseColor("#E6FFFFFF"));
        title.setMaxLines(2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = (int) (50 * scale);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(width, height);
        left = (int) (25 * scale);
        top = (int) (4 * scale);
        right = (int) (10 * scale);
        titleParams.leftMargin = left;
        titleParams.rightMargin = right;
        titleParams.topMargin = top;
        titleParams.gravity = Gravity.START | Gravity.TOP;
        contentLayout.addView(title, titleParams);
    }

    private void addArrowUpImage() {
        int width = 0;
        int height = 0;
        int top = 0;
        int left = 0;
        // The arrow size is in dp, not scaled, while its margins use scale; the 15 unit left
        // margin matches the list's left edge offset.
        mArrowUpView = new ArrowView(mContext, 0);
        width = VenvyUIUtil.dip2px(mContext, 25);
        height = VenvyUIUtil.dip2px(mContext, 13);
        FrameLayout.LayoutParams arrowUpParams = new FrameLayout.LayoutParams(width, height);
        top = (int) (50 * scale);
        left = (int) (15 * scale);
        arrowUpParams.topMargin = top;
        arrowUpParams.leftMargin = left;
        arrowUpParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(mArrowUpView, arrowUpParams);
        // It starts dimmed because a new list sits at its top.
        mArrowUpView.setLineColor(0x88ffffff);
        mArrowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        // 52.75 units is one row pitch (45.75 row plus 7 gap), so a click moves up
                        // one row; at scale 1, (int) 52.75 makes it -52 px.
                        int y = -(int) (scale * 52.75);
                        scrollview.scrollBy(0, y);
                    }
                });
            }
        });
    }

    private void addArrowDownImg() {
        int width = 0;
        int height = 0;
        int bottom = 0;
        int left = 0;
        mArrowDownView = new ArrowView(mContext, 1);
        width = VenvyUIUtil.dip2px(mContext, 25);
        height = VenvyUIUtil.dip2px(mContext, 13);
        FrameLayout.LayoutParams arrowDownParams = new FrameLayout.LayoutParams(width, height);
        // 88 units from the bottom puts the arrow just above the 76 unit ad image.
        bottom = (int) (88 * scale);
        left = (int) (15 * scale);
        arrowDownParams.bottomMargin = bottom;
        arrowDownParams.leftMargin = left;
        arrowDownParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mArrowDownView.setLineColor(Color.WHITE);
        contentLayout.addView(mArrowDownView,arrowDownParams);
        mArrowDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls down one row pitch, the same amount the up arrow moves back.
                scrollview.scrollBy(0, (int) (scale * 52.75));
            }
        });
    }

    /**
     * A scroll area 210 by 203 units starting 68 units down holds about four rows: three at 52.75
     * plus the last at 45.75 comes to 204 units.
     */
    private void addScrollView() {
        int width = 0;
        int height = 0;
        int top = 0;
        int left = 0;
        int bottom = 0;
        scrollview = new ObservableBounceScrollView(mContext);
        scrollview.setVerticalScrollBarEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(scrollview);
        width = (int) (210 * scale);
        height = (int) (203 * scale);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(width,
                height);
        top = (int) (68 * scale);
        left = (int) (15 * scale);
        bottom = (int) (85 * scale);
        scrollParams.topMargin = top;
        scrollParams.leftMargin = left;
        scrollParams.bottomMargin = bottom;
        scrollview.setLayoutParams(scrollParams);
        contentLayout.addView(scrollview);
        scrollview.setScrollViewListener(new ScrollViewBounceListener() {
            @Override
            public void onScrollChanged(ObservableBounceScrollView observBounceScrollView, int x, int y, int oldX, int oldy) {
                // The item column is the scroll view's only child, so child 0 is the whole list
                // used to detect the bottom.
                View contentView = observBounceScrollView.getChildAt(0);
                int jj = observBounceScrollView.getScrollY();
                int mjj = observBounceScrollView.getHeight();
                // The bottom check runs first: when the list's measured height is no more than
                // scrollY plus the visible height, the down arrow is dimmed and the up arrow lit.
                // That happens even at scrollY 0 when everything fits.
                if (contentView != null && contentView.getMeasuredHeight() <= jj + mjj) {
                    VenvyLog.e("Video++", "============滚动到底部===");
                    mArrowDownView.setLineColor(0x88ffffff);
                    mArrowUpView.setLineColor(Color.WHITE);
                } else if (observBounceScrollView.getScrollY() == 0) {
                    VenvyLog.e("Video++", "============滚动到顶部===");
                    mArrowDownView.setLineColor(Color.WHITE);
                    mArrowUpView.setLineColor(0x88ffffff);
                } else {
                    mArrowUpView.setLineColor(Color.WHITE);
                    mArrowDownView.setLineColor(Color.WHITE);
                }
            }
        });
        // The item column is created here so it is in place before either list builder adds rows
        // to it.
        addItemRootLayout();
    }

    private void addItemRootLayout() {
        itemRootLayout = new LinearLayout(mContext);
        itemRootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams itemRootparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A scroll view takes one child, so all rows go into this vertical LinearLayout instead.
        scrollview.addView(itemRootLayout, itemRootparams);
    }

    /**
     * Text colour of option titles and counts, set to #EAEAEA by the constructor after this
     * initializer runs.
     */
    private int color = 0;

    /**
     * Builds the pre-vote list: one row per option with picture, title, unknown count text and a
     * vote button. qoptions must be non-null, and every option title must be non-null.
     */
    private void initSecondView_Before(final MsgBean msg) {
        final List<QoptionsBean> qoptions = msg.getQoptions();
        final int qoptionsSize = qoptions.size();
        // With four or fewer options the list fits the scroll area, so both arrows are hidden.
        if (qoptionsSize <= 4) {
            mArrowUpView.setVisibility(View.INVISIBLE);
            mArrowDownView.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < qoptionsSize; i++) {
            FrameLayout itemFramelayout = new FrameLayout(mContext);
            RelativeLayout.LayoutParams itemFrameLayoutParams = null;
            // Only the final row of a list of four or more drops the 7 unit gap. With 4 options
            // the row at index 3 is 45.75 units high; with 6 options it is index 5; with 3 options
            // all rows keep 52.75.
            if ((i == 3 && qoptionsSize == 4) || (qoptionsSize > 4 && i == qoptionsSize - 1)) {
                itemFrameLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (45.75 * scale));
            } else {
                itemFrameLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (52.75 * scale));
            }
            itemRootLayout.addView(itemFramelayout, itemFrameLayoutParams);
            FrameLayout itemContentLayout = new FrameLayout(mContext);
            RelativeLayout.LayoutParams itemContentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45.75 * scale));
            itemFramelayout.addView(itemContentLayout, itemContentParams);
            int orangeColor = Color.parseColor("#66ed6a29");
            GradientDrawable contentGd = new GradientDrawable();
            contentGd.setStroke(1, orangeColor);
            itemContentLayout.setBackgroundDrawable(contentGd);
            VenvyImageView temp_vip = new VenvyImageView(mContext);
            temp_vip.setReport(LiveOsManager.sLivePlatform.getReport());
            temp_vip.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final QoptionsBean option = (QoptionsBean) qoptions.get(i);
            // Records the option's list index; doVote writes the updated option back at this
            // index.
            option.setPos(i);
            String picUrl = option.getPic();
            Drawable drawable = VenvyResourceUtil.getDrawable(mContext, "venvy_live_small_loading");
            VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                    .setPlaceHolderImage(drawable)
                    .setUrl(picUrl)
                    .build();
            temp_vip.loadImageWithGif(venvyImageInfo);
            FrameLayout.LayoutParams vipParams = null;
            // The picture is a square, 2 px smaller than the row so it fits inside the 1 px top
            // and bottom margins and the 1 px stroke.
            vipParams = new FrameLayout.LayoutParams((int) (45.75 * scale) - 2, (int) (45.75 * scale) - 2);
            vipParams.leftMargin = (int) (10 * scale);
            vipParams.topMargin = 1;
            vipParams.bottomMargin = 1;
            itemContentLayout.addView(temp_vip, vipParams);
            TextView titleTxt = new TextView(mContext);
            titleTxt.getPaint().setFakeBoldText(true);
            String field = option.getTitle();
            // Titles over five characters keep their first four plus an ellipsis; for example
            // "ABCDEFG" shows as "ABCD...".
            if (field.length() > 5) {
                field = field.substring(0, 4) + "...";
            }
            titleTxt.setText(field);
            titleTxt.setTextColor(color);
            titleTxt.setSingleLine(true);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (22 * scale));
            titleParams.leftMargin = (int) (76.02 * scale);
            titleParams.topMargin = (int) (4 * scale);
            titleParams.rightMargin = (int) (10 * scale);
            titleParams.gravity = Gravity.START | Gravity.TOP;
            itemContentLayout.addView(titleTxt, titleParams);
            TextView desTextView = new TextView(mContext);
            desTextView.setGravity(Gravity.BOTTOM);
            titleTxt.getPaint().setFakeBoldText(true);
            desTextView.setText("????票");
            desTextView.setTextColor(color);
            desTextView.setLines(1);
            desTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            FrameLayout.LayoutParams desParams = new FrameLayout.LayoutParams((int) (160 * scale), (int) (22 * scale));
            desParams.leftMargin = (int) (76.02 * scale);
            desParams.bottomMargin = (int) (4 * scale);
            desParams.gravity = Gravity.START | Gravity.BOTTOM;
            itemContentLayout.addView(desTextView, desParams);
            TextView voteTxt = new TextView(mContext);
            voteTxt.setGravity(Gravity.CENTER);
            voteTxt.setClickable(true);
            voteTxt.setText("投票");
            voteTxt.setTextColor(color);
            voteTxt.setLines(1);
            voteTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            int oragen = Color.parseColor("#ed6a29");
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(5);
            gd.setStroke(1, oragen);
            gd.setColor(oragen);
            voteTxt.setBackgroundDrawable(gd);
            FrameLayout.LayoutParams voteParams = new FrameLayout.LayoutParams((int) (48 * scale), (int) (20 * scale));
            voteParams.rightMargin = (int) (7 * scale);
            voteParams.bottomMargin = (int) (5 * scale);
            voteParams.gravity = Gravity.END | Gravity.BOTTOM;
            itemContentLayout.addView(voteTxt, voteParams);
            // Each button records the vote flag before doVote, so an exception inside doVote still
            // leaves the tag marked as voted through PreferenceMgVoteUtil.voted.
            voteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PreferenceMgVoteUtil.voted(mContext, mTagId);
                        doVote(qoptions, option);
                        String vector = "ffffffffffffffffffffffff";
                        LiveOsManager.getStatUtil().cat11(mTagId, mDgId, vector, "", mSatType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LiveOsManager.sLivePlatform.getReport().report(e);
                    }

                }
            });
        }

    }

    /**
     * Applies a vote to one option and switches to results. mVoteClickListener gets the option id
     * first, then the count is raised, stored and submitted through VoteUtils and the preference
     * helpers.
     */
    private void doVote(final List<QoptionsBean> qoptions, final QoptionsBean option) {
        if (mVoteClickListener != null) {
            mVoteClickListener.onVoteClick(option.getId());
        }
        int count = option.getCount();
        // The count grows by the ball's multiple; with count 10 and multiple 3, the option ends at
        // 13 before the results compute percentages.
        option.setCount(count + Integer.valueOf(ads.getMultiple()).intValue() * 1);
        // Relies on getPos() still matching the option's index, as set in initSecondView_Before.
        qoptions.set(option.getPos(), option);
        PreferenceMgVoteUtil.saveVotedItem(mContext, mTagId, option.getId());
        VoteUtils voteUtils = new VoteUtils();
        voteUtils.setAds(true);
        voteUtils.setIndex(String.valueOf(String.valueOf(option.getPos())));
        voteUtils.setMultiple(String.valueOf(ads.getMultiple()));
        voteUtils.setSpecifyIdx(ads.getSpecifyIdx());
        voteUtils.setTagId(mTagId);
        voteUtils.toVote();
        PreferenceUtils.putVoteItemMark(mContext, mTagId, option.getId());
        PreferenceUtils.putBoolean(mContext, mTagId, true);
        // Stores the updated list back on the message, because the delayed rebuild reads options
        // from msgBean.
        msgBean.setQoptions(qoptions);
        scrollview.setVisibility(View.INVISIBLE);
        openview();
        // The one-second delay outlasts the 500 ms slide-out from openview, so results replace the
        // list after it has left. Errors in the rebuild are reported, not thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initSecondView_After(msgBean, true);
                } catch (Exception e) {
                    LiveOsManager.sLivePlatform.getReport().report(e);
                }
            }
        }, 1000);

    }

    /**
     * Rebuilds the list as results. It clears old rows, sorts the options with
     * VoteItemCountComparator, marks the row whose id matches the stored voted item and animates
     * each percentage. getVotedItem must return non-null for selfId.equals.
     */
    public void initSecondView_After(MsgBean msg, boolean isVotiong) {
        String selfId = PreferenceMgVoteUtil.getVotedItem(mContext, mTagId);
        itemRootLayout.removeAllViews();
        scrollview.setVisibility(View.VISIBLE);
        final List<QoptionsBean> qoptions = msg.getQoptions();
        // Collections.sort reorders the list returned by msg.getQoptions() in place, so rows, the
        // first row marker and percentages all follow the comparator's order.
        Collections.sort(qoptions, new VoteItemCountComparator());
        int qoptionsSize = qoptions.size();
        if (qoptionsSize <= 4) {
            mArrowUpView.setVisibility(View.INVISIBLE);
            mArrowDownView.setVisibility(View.INVISIBLE);
        }
        // The total is the sum of all counts. Any option whose count cannot be read is reported
        // and adds 0.
        int totalcount = 0;
        for (int i = 0; i < qoptionsSize; i++) {
            int optioncount = 0;
            try {
                QoptionsBean qoptionsBean = qoptions.get(i);
                optioncount = qoptionsBean.getCount();
            } catch (Exception e) {
                LiveOsManager.sLivePlatform.getReport().report(e);
            }
            totalcount += optioncount;
        }
        // Locale.US fixes '.' as the decimal separator, so Float.parseFloat can read the formatted
        // text back whatever the device locale.
        DecimalFormat df = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));

        for (int i = 0; i < qoptionsSize; i++) {
            FrameLayout itemFramelayout = new FrameLayout(mContext);
            RelativeLayout.LayoutParams itemFrameLayoutParams = null;
            if ((i == 3 && qoptionsSize == 4) || (qoptionsSize > 4 && i == qoptionsSize - 1)) {
                itemFrameLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (45.75 * scale));
            } else {
                itemFrameLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (52.75 * scale));
            }
            itemRootLayout.addView(itemFramelayout, itemFrameLayoutParams);
            FrameLayout itemContentLayout = new FrameLayout(mContext);
            RelativeLayout.LayoutParams itemContentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45.75 * scale));
            itemFramelayout.addView(itemContentLayout, itemContentParams);
            VenvyImageView temp_vip = new VenvyImageView(mContext);
            temp_vip.setReport(LiveOsManager.sLivePlatform.getReport());
            temp_vip.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final QoptionsBean option = (QoptionsBean) qoptions.get(i);
            String picUrl = option.getPic();
            Drawable drawable = VenvyResourceUtil.getDrawable(mContext, "venvy_live_small_loading");
            VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                    .setPlaceHolderImage(drawable)
                    .setUrl(picUrl)
                    .build();
            temp_vip.loadImageWithGif(venvyImageInfo);
            FrameLayout.LayoutParams vipParams = null;
            vipParams = new FrameLayout.LayoutParams((int) (45.75 * scale) - 2, (int) (45.75 * scale) - 2);
            vipParams.leftMargin = (int) (10 * scale);
            vipParams.topMargin = 1;
            vipParams.bottomMargin = 1;
            itemContentLayout.addView(temp_vip, vipParams);
            int orangeColor;
            // The chosen option keeps a solid orange border and full opacity; the others get a
            // translucent border and a picture at 40% alpha.
            if (selfId.equals(option.getId())) {
                orangeColor = Color.parseColor("#ed6a29");
            } else {
                orangeColor = Color.parseColor("#66ed6a29");
                temp_vip.setAlpha(0.4f);
            }
            GradientDrawable contentGd = new GradientDrawable();
            contentGd.setStroke(1, orangeColor);
            itemContentLayout.setBackgroundDrawable(contentGd);
            ImageView myvote_flag = null;
            // Only the row at index 0 after sorting gets the small icon, placed at the bottom left
            // and 39 units in, over the picture's corner.
            if (i == 0) {
                myvote_flag = new ImageView(mContext);
                int vote_icon_dim = VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_mgtv_icon_dim");
                myvote_flag.setImageResource(vote_icon_dim);
                FrameLayout.LayoutParams myvoteLayoutParams = new FrameLayout.LayoutParams((int) (16 * scale), (int) (16 * scale));
                myvoteLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                myvoteLayoutParams.leftMargin = (int) (39 * scale);
                itemContentLayout.addView(myvote_flag, myvoteLayoutParams);
            }

            TextView titleTxt = new TextView(mContext);
            titleTxt.getPaint().setFakeBoldText(true);
            String field = option.getTitle();
            // Results keep five characters before the ellipsis; for example "ABCDEFG" shows as
            // "ABCDE...".
            if (field.length() > 5) {
                field = field.substring(0, 5) + "...";
            }
            titleTxt.setText(field);
            titleTxt.setTextColor(color);
            titleTxt.setSingleLine(true);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (22 * scale));
            titleParams.leftMargin = (int) (70 * scale);
            titleParams.topMargin = (int) (4 * scale);
            titleParams.rightMargin = (int) (10 * scale);
            titleParams.gravity = Gravity.START | Gravity.TOP;
            itemContentLayout.addView(titleTxt, titleParams);

            TextView desTextView = new TextView(mContext);
            desTextView.setGravity(Gravity.BOTTOM);
            titleTxt.getPaint().setFakeBoldText(true);
            // voteNumType turns the raw count into text, for example 25000 becomes 2.50万票.
            desTextView.setText(voteNumType(option.getCount()));
            desTextView.setTextColor(color);
            desTextView.setLines(1);
            // The one-argument setTextSize uses sp units, while the title above uses dip.
            desTextView.setTextSize(12);
            FrameLayout.LayoutParams desParams = new FrameLayout.LayoutParams((int) (160 * scale), (int) (22 * scale));
            desParams.leftMargin = (int) (70 * scale);
            desParams.bottomMargin = (int) (4 * scale);
            desParams.gravity = Gravity.START | Gravity.BOTTOM;
            itemContentLayout.addView(desTextView, desParams);

            RiseNumberTextView per_TextView = new RiseNumberTextView(mContext);
            // type turns true inside the loop, so only the first row's content slides in from -210
            // * scale, and later rebuilds skip the slide until handleVote resets it.
            if (!type) {
                Animation animation = new TranslateAnimation((int) -(210 * scale), 0, 0, 0);
                animation.setDuration(500);
                itemContentLayout.setAnimation(animation);
                animation.startNow();
                type = true;
            }
            float it = 0;
            // With a total of 0 every row keeps 0%, which avoids dividing by zero.
            if (totalcount != 0) {
                int itemcount = 0;
                try {
                    QoptionsBean qoptionsBean = qoptions.get(i);
                    itemcount = qoptionsBean.getCount();
                } catch (Exception e) {
                    LiveOsManager.sLivePlatform.getReport().report(e);
                }
                // Rounds the share to four decimals; with counts 1 of 3, 0.33333 formats as
                // ".3333", parses to 0.3333 and is shown rising to 33.33.
                it = Float.parseFloat(df.format((float) itemcount / totalcount));
            }
            per_TextView.withNumber(it * 100);
            int duration = 1000;
            per_TextView.setDuration(duration);
            // The number rises from its starting value to the percentage over 1000 ms, once per
            // row.
            per_TextView.start();
            per_TextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//设置文本在指定位置省略
            per_TextView.setTextColor(Color.parseColor("#ffffff"));
            per_TextView.setLines(1);
            per_TextView.setTextSize(12);
            FrameLayout.LayoutParams per_TextViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            per_TextViewParams.rightMargin = (int) (7 * scale);
            per_TextViewParams.bottomMargin = (int) (5 * scale);
            per_TextViewParams.gravity = Gravity.END | Gravity.BOTTOM;
            itemContentLayout.addView(per_TextView, per_TextViewParams);
        }
    }

    //图片选中转态
    private StateListDrawable addStateDrawable(Context context, int normalId,
                                               int pressedId, int focusedId) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normal = normalId == -1 ? null : context.getResources().getDrawable(normalId);
        Drawable pressed = pressedId == -1 ? null : context.getResources().getDrawable(pressedId);
        Drawable focused = focusedId == -1 ? null : context.getResources().getDrawable(focusedId);
        sd.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, focused);
        sd.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        sd.addState(new int[]{android.R.attr.state_focused}, focused);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{android.R.attr.state_enabled}, normal);
        sd.addState(new int[]{}, normal);
        return sd;
    }

    /**
     * Formats a vote count. Below 10000 it is shown raw, for example 9999票. Up to 99,999,999 it is
     * in units of ten thousand with two decimals, for example 25000 gives 2.50万票. From 100,000,000
     * it is in units of a hundred million, for example 150000000 gives 1.50亿票.
     */
    private String voteNumType(int count) {
        DecimalFormat df = new DecimalFormat("######0.00");
        try {
            // Negative counts also fall in this first branch, for example -5 gives -5票.
            if (Long.valueOf(count) < 10000) {
                String voteNumStr = count + "票";
                return voteNumStr;
            } else if (Long.valueOf(count) >= 10000 && Long.valueOf(count) < 100000000) {
                return df.format((double) (Long.valueOf(count) / 10000.0)) + "万票";
            } else if (Long.valueOf(count) >= 100000000) {
                df = new DecimalFormat("#0.00");
                return df.format((double) (Long.valueOf(count) / 100000000.0)) + "亿票";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LiveOsManager.sLivePlatform.getReport().report(e);
        }
        // Every int falls into one of the three ranges, so "0" is returned only after an exception
        // has been reported.
        return "0";
    }
}
