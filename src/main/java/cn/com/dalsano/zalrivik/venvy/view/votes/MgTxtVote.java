/*
 * Builds and drives a floating vote card on top of CloudWindow. The card holds an ad image, an
 * optional "GO" link badge, an icon, a title, and a scrollable list of vote options. show() takes
 * its data from a MsgBean and scales every size from a 375-wide baseline to the given width. It
 * builds the views, opens the right-hand layout, and then picks either the clickable option list
 * or the results list, depending on whether PreferenceMgVoteUtil reports the tag id as voted. A
 * tap on an option records the vote, raises that option's count, sends a VoteUtils request, slides
 * the list away, and one second later rebuilds it as percentage bars. In the results, the saved
 * choice is highlighted and the highest count is marked with an icon.
 */
package cn.com.dalsano.zalrivik.venvy.view.votes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.domain.QoptionsBean;
import cn.com.dalsano.zalrivik.venvy.entry.listeners.OnViewClickListener;
import cn.com.dalsano.zalrivik.venvy.listener.MultipleClickListener;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.util.AnimUtils;
import cn.com.dalsano.zalrivik.venvy.util.VoteUtils;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.PreferenceMgVoteUtil;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.PreferenceUtils;
import cn.com.dalsano.zalrivik.venvy.util.monitorutil.CommonMonitorUtil;
import cn.com.dalsano.zalrivik.venvy.view.CloudWindow;
import cn.com.dalsano.zalrivik.venvy.view.RiseNumberTextView;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyResourceUtil;
import cn.com.venvy.common.utils.VenvyUIUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Views are created once in the constructor, and the size-dependent children are added on each
 * show(), so every method below relies on scale and on the fields set by setData.
 */
public class MgTxtVote extends CloudWindow {

    /**
     * Fixed label text drawn inside the link badge by addLinkTitle.
     */
    private static final String sGo = "GO";
    private FrameLayout rootLayout;
    private RelativeLayout.LayoutParams rootLayoutParams;
    private FrameLayout contentLayout;
    private LinearLayout itemRootLayout;
    private FrameLayout.LayoutParams contentLayoutParams;
    private FrameLayout loadingLayout;
    private FrameLayout.LayoutParams loadingLayoutParams;
    private ImageView loadingImg;
    private FrameLayout.LayoutParams loadingImgParams;
    private FrameLayout linkLayout;
    private ImageView linkBg;
    private TextView linkTitle;//GO
    private FrameLayout.LayoutParams linkLayoutParams;//广告部分的布局
    private FrameLayout.LayoutParams link_title_rlp;

    private ImageView icon;
    private TextView title;
    private ScrollView scrollview;
    private VenvyImageView mAdsImg;
    private ImageView contentBg;
    private FrameLayout.LayoutParams adsImgParams;
    /**
     * Created lazily on the first ad click that passes the guard, then reused, so one listener
     * instance handles every later ad click.
     */
    private MultipleClickListener multipleClickListener = null;

    /**
     * Ratio of the host width to the 375 baseline; every pixel size in the card is a baseline
     * number multiplied by it, so it must be set before any add/size method runs.
     */
    private float scale = 1;
    private float height = 0;
    private MsgBean msgBean;
    /**
     * Set false when the clickable option list is built, and set true one second after an animated
     * results view starts.
     */
    private boolean type = false;
    private AdsOrBallBean ads;
    /**
     * Id of the vote message; it is the key for the stored voted flag, the stored chosen option
     * and the success timestamp.
     */
    private String mTagId = null;
    private String mOptionId = null;
    private String mDgId;
    /**
     * Click target of the ad; when it is empty the link badge stays invisible and ad clicks are
     * ignored.
     */
    private String adsLink;

    /**
     * Image address loaded into mAdsImg; when it is empty neither a load nor an exposure report
     * happens.
     */
    private String adsUrl;
    private String mLinkUrl = null;
    private String titleText;
    private OnViewClickListener adsClickListener;

    public MgTxtVote(Context context) {
        super(context);
        initView();
    }

    /**
     * 重写父类方法 展开右侧布局
     */
    @Override
    public void openRightLayout() {
        super.openRightLayout();
    }

    //按比例重新设置部分视图的宽度
    private void setRootLayoutSize() {
        // Example: a host width of 750 gives scale 2, so the root becomes 450 px wide; at width
        // 375 it stays 225.
        rootLayoutParams.width = (int) (225 * scale);
        rootLayout.setLayoutParams(rootLayoutParams);
    }

    private void setContentLayoutSize() {
        contentLayoutParams.width = (int) (225 * scale);
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    private void setLoadingLayoutSize() {
        loadingLayoutParams.width = (int) (225 * scale);
        loadingLayout.setLayoutParams(loadingLayoutParams);
    }


    /**
     * Public entry point; h is not used here, only w feeds the scale. Each call builds fresh icon,
     * title and scroll views into contentLayout.
     */
    public void show(float h, float w, final MsgBean msgBean) {

        // Must come first, because addScrollView and the vote views read titleText, mTagId and
        // msgBean, which setData fills in.
        setData(msgBean);

        // Float division, so a width of 300 gives scale 0.8 rather than being truncated.
        scale = w / 375;

        setRootLayoutSize();
        setContentLayoutSize();
        setLoadingLayoutSize();

        // Add order is draw order inside the FrameLayout: background first, then the ad image,
        // link badge, icon, title and option list on top.
        initContentBg();
        addAdsImg();
        addLinkLayout();
        addIcon();
        addTitle();
        addScrollView();

        // The loading spinner is shown while the content is hidden; handleVote flips both back
        // once the option rows exist.
        contentLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);

        openRightLayout();

        // Runs synchronously after openRightLayout; it needs itemRootLayout, which addScrollView
        // has just created.
        handleVote();

    }

    /**
     * Chooses the view from the stored state for mTagId: not voted gives the clickable rows, voted
     * gives the static results with the bar animation.
     */
    private void handleVote() {
        try {
            if (!PreferenceMgVoteUtil.isVoted(mContext, mTagId)) {
                initSecondView_Before(msgBean);


                // A fresh, unvoted card starts with type false; only the results path with
                // animation later sets it true.
                type = false;
            } else {

                initSecondView_After(msgBean, true);
            }
        } catch (Exception e) {
            VenvyLog.e("投票出错啦");
            LiveOsManager.sLivePlatform.getReport().report(e);
        }

        // Reached even when building the rows threw, so the loading layer never stays up; the
        // content may then be partly empty.
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }


    private void initRootLayout() {
        rootLayout = new FrameLayout(mContext);
        // RelativeLayout params because rootLayout is handed to addSecondView with them; the width
        // is replaced later by setRootLayoutSize.
        rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initContentLayout() {
        contentLayout = new FrameLayout(mContext);
        contentLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initLoadingLayout() {
        loadingLayout = new FrameLayout(mContext);
        // Loading layer background; because it is added first, it sits under contentLayout in
        // rootLayout.
        loadingLayout.setBackgroundColor(Color.parseColor("#333333"));
        loadingLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initLoadingImg();
    }


    private void initLoadingImg() {
        loadingImg = new ImageView(mContext);
        loadingImg.setImageResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_loading_rotate_anim_img"));
        loadingImgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingImgParams.gravity = Gravity.CENTER;
        loadingLayout.addView(loadingImg, loadingImgParams);
        // Starts the endless spin at construction time; the spin keeps its own life and only the
        // layer's visibility hides it.
        RotateAnimation rotateAnimation = AnimUtils.initRotateAnimation(true, 1500, true, Animation.INFINITE);
        loadingImg.startAnimation(rotateAnimation);
    }

    private void initLinkLayout() {
        linkLayout = new FrameLayout(mContext);
        // Starts hidden; addLinkLayout makes it visible only when adsLink is non-empty.
        linkLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Builds the three stacked layers once; the size-dependent children are added later in show()
     * because scale is not known yet.
     */
    private void initView() {
        initRootLayout();
        initContentLayout();
        initLoadingLayout();

        initImgView();
        initLinkLayout();

        // Loading first and content second, so the content layer draws over the loading layer when
        // both are visible.
        rootLayout.addView(loadingLayout, loadingLayoutParams);
        rootLayout.addView(contentLayout, contentLayoutParams);
        addSecondView(rootLayout, rootLayoutParams);

    }

    public void setAdsClickListener(OnViewClickListener adsClickListener) {
        this.adsClickListener = adsClickListener;
    }

    //初始化广告图片及其点击事件
    private void initImgView() {
        // Created once and reused on every show(), which is why addAdsImg detaches it from any old
        // parent before adding it again.
        mAdsImg = new VenvyImageView(mContext);
        mAdsImg.setReport(LiveOsManager.sLivePlatform.getReport());
        mAdsImg.setClickable(true);
        mAdsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until both a listener is set and setData has supplied a
                // non-empty link; that also keeps ads non-null for the monitor call below.
                if (adsClickListener != null && !TextUtils.isEmpty(adsLink)) {
                    if (multipleClickListener == null) {
                        // The listener is built once with a new Handler on the thread of the first
                        // click, and its doClick forwards adsLink to adsClickListener.
                        multipleClickListener = new MultipleClickListener(new Handler(), 600);
                        multipleClickListener.setClickResonpse(new MultipleClickListener.IClickResonpse() {
                            @Override
                            public void doClick() {
                                adsClickListener.onClick(adsLink);
                            }
                        });
                    }
                    multipleClickListener.onClick(v);
                    // The click monitor is sent on every click that passes the guard, not only on
                    // the clicks MultipleClickListener turns into doClick.
                    CommonMonitorUtil.clickMonitor(mContext, ads.getVotePicMonitorUrl());//点击监测

                }
            }
        });
    }

    //投完票后重新绘制
    public void initSecondView_After(MsgBean msgBean, boolean animType) {
        try {
            // Clears the clickable rows (or an earlier results view) so a rebuild never stacks
            // duplicates.
            itemRootLayout.removeAllViews();
            // Resets the scroll view to the same size and position addScrollView used and makes it
            // visible again, undoing the INVISIBLE set by doVote.
            FrameLayout.LayoutParams scrollview_rlp = new FrameLayout.LayoutParams((int) (210 * scale),
                    (int) (240 * scale));

            scrollview_rlp.leftMargin = (int) (15 * scale);
            // A title longer than 10 chars may take two lines (maxLines 2), so the list starts 20
            // scaled px lower.
            if (titleText.length() > 10) {
                scrollview_rlp.topMargin = (int) (150 * scale);
            } else {
                scrollview_rlp.topMargin = (int) (130 * scale);
            }
            scrollview.setLayoutParams(scrollview_rlp);
            scrollview.setVisibility(View.VISIBLE);

            List<QoptionsBean> qoptions = msgBean.getQoptions();
            int optionNum = qoptions.size();
            int maxCount = 0;
            int maxCountPosition = 0;
            int sumCount = 0;

            int count;
            // First pass finds the total and the index of the largest count; an option whose count
            // getter throws is treated as 0.
            for (int i = 0; i < optionNum; i++) {
                try {
                    count = qoptions.get(i).getCount();
                } catch (Exception e) {
                    count = 0;
                    e.printStackTrace();
                }
                // Strict comparison, so on a tie the earliest option keeps the icon, and with all
                // counts 0 position 0 keeps it.
                if (maxCount < count) {
                    maxCount = count;
                    maxCountPosition = i;
                }

                sumCount += count;
            }

            // Locale.US makes the decimal sign a dot, so Float.parseFloat can read the result
            // back; 1 of 3 votes formats as ".3333" and parses to 0.3333.
            DecimalFormat mDecimalFormat = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));//保留4位小数,不足时以0补足
            // The option id saved by doVote; that option's title is drawn in the highlight colour.
            String voteLasetItem = PreferenceMgVoteUtil.getVotedItem(mContext, mTagId);

            for (int i = 0; i < optionNum; i++) {
                QoptionsBean qoptionsBean = qoptions.get(i);
                FrameLayout layout = new FrameLayout(mContext);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * scale));
                itemRootLayout.addView(layout, rlp);

                float f_count;
                // With no votes at all, every share is 0, which also avoids a 0/0 division.
                if (sumCount != 0) {
                    try {
                        count = qoptionsBean.getCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LiveOsManager.sLivePlatform.getReport().report(e);
                        count = 0;
                    }
                    // Example: counts 3 and 1 give sum 4, so this option's share is 0.75, rounded
                    // to four places.
                    f_count = Float.parseFloat(mDecimalFormat.format((float) count / (float) sumCount));
                } else {
                    f_count = 0;
                }


                TextView optionCategory = new TextView(mContext);
                optionCategory.getPaint().setFakeBoldText(true);
                optionCategory.setText(qoptionsBean.getTitle());
                optionCategory.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                optionCategory.setTextColor(Color.parseColor("#EAEAEA"));
                optionCategory.setLines(1);
                optionCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // Compared with equals on the option id, so a missing saved item just leaves every
                // title in the default colour.
                if (qoptionsBean.getId().equals(voteLasetItem)) {
                    optionCategory.setTextColor(Color.parseColor("#FCEE21"));
                }

                FrameLayout.LayoutParams option_title_rlp = new FrameLayout.LayoutParams((int) (160 * scale),
                        (int) (22 * scale));
                option_title_rlp.leftMargin = (int) (7 * scale);
                option_title_rlp.topMargin = 0;
                option_title_rlp.gravity = Gravity.START | Gravity.TOP;
                layout.addView(optionCategory, option_title_rlp);


                ImageView backImg = new ImageView(mContext);
                // Corner radii go in x,y pairs for top-left, top-right, bottom-right, bottom-left;
                // here only the right-hand corners are rounded, by 15 scaled px.
                final float[] outerR = new float[]{0, 0, 15 * scale, 15 * scale, 15 * scale, 15 * scale, 0, 0};
                backImg.setBackgroundDrawable(GradientType(Color.parseColor("#638DE0"), outerR));
                // The bar is 50 scaled px plus one per percent: a share of 0.75 at scale 1 gives
                // 125 px, and a share of 0 still gives a 50 px stub.
                FrameLayout.LayoutParams back_rlp = new FrameLayout.LayoutParams((int) ((100 * f_count + 50) * scale),
                        (int) (26 * scale));
                back_rlp.leftMargin = 0;
                back_rlp.topMargin = (int) (22 * scale);
                back_rlp.gravity = Gravity.START | Gravity.TOP;
                layout.addView(backImg, back_rlp);

                // Example: share 0.75 at scale 1 makes the bar start 60 px to the left and slide
                // to rest over 1000 ms, so larger shares travel further.
                if (animType) {
                    TranslateAnimation translateAnimation = new TranslateAnimation((int) -(f_count * 80 * scale), 0, 0, 0);
                    translateAnimation.setDuration(1000);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillEnabled(true);
                    backImg.setAnimation(animationSet);
                    animationSet.startNow();

                    // Posted once per option row, so several runnables all set the same flag about
                    // one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            type = true;
                        }
                    }, 1000);
                }

                // Counts up to the percent value, e.g. 75 for a share of 0.75, over 1000 ms.
                RiseNumberTextView desTv = new RiseNumberTextView(mContext);
                desTv.withNumber(100 * f_count);
                desTv.setDuration(1000);
                desTv.start();
                desTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                desTv.setTextColor(Color.parseColor("#1A1A1A"));
                desTv.setLines(1);
                desTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                FrameLayout.LayoutParams des_rlp = new FrameLayout.LayoutParams((int) (80 * scale),
                        (int) (22 * scale));
                des_rlp.leftMargin = (int) (7 * scale);
                des_rlp.topMargin = (int) (25 * scale);
                des_rlp.gravity = Gravity.START | Gravity.TOP;
                layout.addView(desTv, des_rlp);

                ImageView optionIcon = new ImageView(mContext);
                optionIcon.setImageResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_icon_dim"));
                FrameLayout.LayoutParams option_icon_rlp = new FrameLayout.LayoutParams((int) (16 * scale),
                        (int) (16 * scale));
                // Measured before layout so the text's own width is known now; the icon is placed
                // just after the title text rather than after the fixed 160-px slot.
                optionCategory.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
                int width = optionCategory.getMeasuredWidth();//获得文本的宽高,并以px为单位.
                // Example: at scale 1 with text 90 px wide, the icon sits 105 px from the row's
                // left edge.
                option_icon_rlp.leftMargin = (int) ((15 * scale + width));
                option_icon_rlp.topMargin = (int) (2 * scale);
                option_icon_rlp.gravity = Gravity.START | Gravity.TOP;

                // Hidden rather than left out, so every row has the same children and only the
                // leading option's icon shows.
                if (maxCountPosition != i) {
                    optionIcon.setVisibility(View.INVISIBLE);
                }
                layout.addView(optionIcon, option_icon_rlp);
            }

        } catch (Exception e) {
            VenvyLog.e("更新投票出错啦");
            e.printStackTrace();
            LiveOsManager.sLivePlatform.getReport().report(e);
        }

    }

    //内容背景的布局
    private void initContentBg() {
        // Dark panel behind the card, 211 scaled px wide, offset 15 px so the icon at x 0 can
        // overhang its left edge.
        contentBg = new ImageView(mContext);
        contentBg.setBackgroundColor(Color.parseColor("#1A1A1A"));
        FrameLayout.LayoutParams contentBg_rlp = new FrameLayout.LayoutParams((int) (211 * scale),
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentBg_rlp.leftMargin = (int) (15 * scale);
        contentBg_rlp.topMargin = 0;
        contentBg_rlp.gravity = Gravity.START | Gravity.TOP;
        contentLayout.addView(contentBg, contentBg_rlp);
    }

    //添加广告图片，并上报广告曝光监测
    private void addAdsImg() {
        adsImgParams = new FrameLayout.LayoutParams((int) (210 * scale),
                (int) (84 * scale));
        adsImgParams.leftMargin = (int) (15 * scale);
        adsImgParams.topMargin = 0;
        // mAdsImg survives between show() calls, and Android refuses to add a view that still has
        // a parent.
        if (mAdsImg.getParent() != null) {
            ((ViewGroup) mAdsImg.getParent()).removeView(mAdsImg);
        }
        contentLayout.addView(mAdsImg, adsImgParams);
        mAdsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only a non-empty image address triggers the load and the exposure monitor, so each
        // show() with an image reports one exposure.
        if (!TextUtils.isEmpty(adsUrl)) {
            VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                    .setPlaceHolderImage(VenvyResourceUtil.getDrawable(mContext, "venvy_live_icon_vote_ad"))
                    .setUrl(adsUrl)
                    .build();
            mAdsImg.loadImageWithGif(venvyImageInfo);
            CommonMonitorUtil.exposureMonitor(mContext, ads.getVotePicMonitorUrl());//曝光监测
        }
    }

    //添加跳转链接的布局
    private void addLinkLayout() {
        // Badge pinned to the top-right of the content, 54 scaled px down, over the lower part of
        // the 84-px ad image.
        linkLayoutParams = new FrameLayout.LayoutParams(
                (int) (60 * scale), (int) (24 * scale));
        linkLayoutParams.gravity = Gravity.END | Gravity.TOP;
        linkLayoutParams.topMargin = (int) (54 * scale);
        // linkLayout is also created once, so it is detached from any old parent before being
        // added again.
        if (linkLayout.getParent() != null) {
            ((ViewGroup) linkLayout.getParent()).removeView(linkLayout);
        }
        contentLayout.addView(linkLayout, linkLayoutParams);

        int bgColor = Color.parseColor("#a3000000");
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(bgColor);
        int[] color = {127, 255, 0, 255};
        float r = VenvyUIUtil.dip2px(mContext, 13);
        // Pairs as in the row bars: the top-left and bottom-left corners are fully rounded, and
        // the two right corners have x radius 0 and so stay square.
        float[] radius = {r, r, 0, r, 0, r, r, r};
        gradient.setCornerRadii(radius);
        gradient.setStroke(1, bgColor);

        linkLayout.setBackgroundDrawable(gradient);
        addLinkBg();
        addLinkTitle();
        // Visibility is decided again on each show(), so a later message without a link hides a
        // badge shown earlier.
        if (!TextUtils.isEmpty(adsLink)) {
            linkLayout.setVisibility(View.VISIBLE);
        } else {
            linkLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void addLinkBg() {
        linkBg = new ImageView(mContext);
        linkBg.setImageResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_os_icon_vote_on"));
        FrameLayout.LayoutParams linkBg_rlp = new FrameLayout.LayoutParams(
                (int) (10 * scale), (int) (10 * scale));
        linkBg_rlp.rightMargin = (int) (10 * scale);
        linkBg_rlp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        linkLayout.addView(linkBg, linkBg_rlp);

    }

    private void addLinkTitle() {
        linkTitle = new TextView(mContext);
        linkTitle.setTextColor(Color.parseColor("#F0FFFFFF"));
        linkTitle.setText(sGo);
        link_title_rlp = new FrameLayout.LayoutParams(
                (int) (30 * scale), (int) (23 * scale));
        link_title_rlp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        link_title_rlp.leftMargin = (int) (10 * scale);
        linkLayout.addView(linkTitle, link_title_rlp);
    }

    private void addIcon() {
        icon = new ImageView(mContext);
        icon.setImageResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_iva_sdk_icon_vote"));
        FrameLayout.LayoutParams icon_rlp = new FrameLayout.LayoutParams((int) (30 * scale),
                (int) (30 * scale));
        icon_rlp.leftMargin = (int) (0 * scale);
        // Vertically placed to sit beside the title, which starts at 90 scaled px.
        icon_rlp.topMargin = (int) (69 * scale);
        icon_rlp.gravity = Gravity.START | Gravity.TOP;
        contentLayout.addView(icon, icon_rlp);

    }

    private void addTitle() {
        title = new TextView(mContext);
        title.getPaint().setFakeBoldText(true);
        title.setText(titleText);
        title.setTextColor(Color.parseColor("#FFFFFF"));
        // Two lines at most; this matches the length-10 rule that pushes the list down for longer
        // titles.
        title.setMaxLines(2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        FrameLayout.LayoutParams title_rlp = new FrameLayout.LayoutParams((int) (180 * scale),
                (int) (50 * scale));
        title_rlp.leftMargin = (int) (32 * scale);
        title_rlp.topMargin = (int) (90 * scale);
        title_rlp.gravity = Gravity.START | Gravity.TOP;
        contentLayout.addView(title, title_rlp);

    }

    private void addScrollView() {
        scrollview = new ScrollView(mContext);
        scrollview.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams scrollview_rlp = new FrameLayout.LayoutParams((int) (210 * scale),
                (int) (240 * scale));
        scrollview_rlp.leftMargin = (int) (15 * scale);
        // Same rule and sizes as in initSecondView_After, which resets these params after a vote.
        if (titleText.length() > 10) {
            scrollview_rlp.topMargin = (int) (150 * scale);
        } else {
            scrollview_rlp.topMargin = (int) (130 * scale);
        }
        contentLayout.addView(scrollview, scrollview_rlp);

        addItemRootLayout();
    }

    /**
     * Vertical container inside the scroll view; both result builders fill it, and
     * initSecondView_After clears it first.
     */
    private void addItemRootLayout() {
        itemRootLayout = new LinearLayout(mContext);
        itemRootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollview.addView(itemRootLayout, rlp);

    }

    /**
     * Builds one clickable 60-px row per option with a rounded backing, a vote button image and
     * the option title. Exceptions go up to handleVote.
     */
    private void initSecondView_Before(MsgBean msgBean) throws Exception {

        final List<QoptionsBean> qoptions = msgBean.getQoptions();
        int optionNum = qoptions.size();
        for (int i = 0; i < optionNum; i++) {

            FrameLayout layout = new FrameLayout(mContext);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * scale));

            itemRootLayout.addView(layout, rlp);

            ImageView backImg = new ImageView(mContext);
            // Left corners rounded by 20 scaled px and right corners square, the mirror image of
            // the result bars.
            final float[] outerR = new float[]{20 * scale, 20 * scale, 0, 0, 0, 0, 20 * scale, 20 * scale};
            backImg.setBackgroundDrawable(GradientType(Color.parseColor("#000000"), outerR));
            FrameLayout.LayoutParams back_rlp = new FrameLayout.LayoutParams((int) (200 * scale),
                    (int) (40 * scale));
            back_rlp.leftMargin = (int) (15 * scale);
            back_rlp.topMargin = 0;
            back_rlp.gravity = Gravity.START | Gravity.TOP;
            layout.addView(backImg, back_rlp);

            final Button vote_icon = new Button(mContext);
            FrameLayout.LayoutParams vote_icon_rlp = new FrameLayout.LayoutParams(
                    (int) (20 * scale), (int) (20 * scale));
            vote_icon_rlp.leftMargin = (int) (25 * scale);
            vote_icon_rlp.topMargin = (int) (10 * scale);
            vote_icon_rlp.gravity = Gravity.START | Gravity.TOP;
            vote_icon.setBackgroundResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_vote_btn_normal"));

            final QoptionsBean option = qoptions.get(i);

            // Records the list index on the option so doVote can write it back to the same slot
            // and send it as the vote index.
            option.setPos(i);
            // The whole row is the tap target; the button inside only shows the normal and pressed
            // images.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Called before doVote, so this call happens even if doVote then throws,
                        // for example on a non-numeric multiple.
                        PreferenceMgVoteUtil.voted(mContext, mTagId);
                        doVote(vote_icon, qoptions, option);

                        // Sends a stat event with the tag id and ball id; any failure is caught
                        // and reported like the vote itself.
                        LiveOsManager.getStatUtil().cat11(mTagId,mDgId,"ffffffffffffffffffffffff", "", String.valueOf(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LiveOsManager.sLivePlatform.getReport().report(e);
                    }

                }
            });
            layout.addView(vote_icon, vote_icon_rlp);

            TextView optionCategory = new TextView(mContext);
            optionCategory.getPaint().setFakeBoldText(true);
            optionCategory.setText(option.getTitle());
            optionCategory.setTextColor(Color.parseColor("#EAEAEA"));
            optionCategory.setLines(1);
            optionCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            FrameLayout.LayoutParams option_title_rlp = new FrameLayout.LayoutParams((int) (160 * scale),
                    (int) (22 * scale));
            option_title_rlp.leftMargin = (int) (55 * scale);
            option_title_rlp.topMargin = (int) (9 * scale);
            option_title_rlp.gravity = Gravity.START | Gravity.TOP;
            layout.addView(optionCategory, option_title_rlp);

        }
    }

    /**
     * 投票
     */
    private void doVote(View vote_icon, List<QoptionsBean> qoptions, QoptionsBean option) {
        // The outside listener hears the option id before any local state changes.
        if (mVoteClickListener != null) {
            mVoteClickListener.onVoteClick(option.getId());
        }
        vote_icon.setBackgroundResource(VenvyResourceUtil.getDrawableOrmipmapId(mContext, "venvy_live_vote_btn_pressed"));
        // The count rises by the ball's multiple parsed as an int: a count of 7 with multiple "2"
        // becomes 9. A non-numeric multiple throws here, before anything is saved.
        option.setCount(option.getCount() + Integer.valueOf(msgBean.getBall().getMultiple()) * 1);
        // Writes the updated option back at its recorded index so msgBean holds the new count when
        // the results are drawn.
        qoptions.set(option.getPos(), option);
        // Saved before the rebuild so initSecondView_After can highlight this option.
        PreferenceMgVoteUtil.saveVotedItem(mContext, mTagId, option.getId());
        VoteUtils voteUtils = new VoteUtils();
        voteUtils.setAds(true);
        // The position goes out as a decimal string, while the multiple here comes from
        // ads.getMultiple(), not from the value parsed above.
        voteUtils.setIndex(String.valueOf(String.valueOf(option.getPos())));
        voteUtils.setMultiple(String.valueOf(ads.getMultiple()));
        voteUtils.setSpecifyIdx(ads.getSpecifyIdx());
        voteUtils.setTagId(mTagId);
        voteUtils.toVote();
        msgBean.setQoptions(qoptions);
        // The list is hidden and its slide-out starts; the delayed rebuild waits 1000 ms, the
        // length of that slide, and makes the list visible again.
        scrollview.setVisibility(View.INVISIBLE);
        closeScrollView();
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
     * @param color  内部背景颜色
     * @param outerR 圆角半径
     * @return 圆角和纯色setBackgroundDrawable
     */
    public GradientDrawable GradientType(int color, float[] outerR) {

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(color);
        gd.setCornerRadii(outerR);
        // Zero stroke width, so no border shows even though a colour is given.
        gd.setStroke(0, color);
        return gd;
    }

    /**
     * 关闭投票栏
     */
    public void closeScrollView() {

        TranslateAnimation translateAnimation = new TranslateAnimation(0
                , 210 * scale, 0,
                0);
        translateAnimation.setDuration(1000);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillEnabled(true);
        scrollview.setAnimation(animationSet);
        animationSet.startNow();
    }

    /**
     * Height of all the text lines, from the top of the line after the last one, plus top and
     * bottom compound padding. It needs a laid-out TextView, because getLayout is null before
     * layout.
     */
    private int getTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() +
                textView.getCompoundPaddingBottom();
        return desired + padding;

    }

    /**
     * Copies everything the card needs from the message and its ball; the message must carry a
     * ball, because its fields are read straight away.
     */
    public void setData(MsgBean msgBean) {
        this.msgBean = msgBean;
        mTagId = msgBean.getId();
        ads = msgBean.getBall();
        mDgId = ads.getId();
        adsLink = ads.getUrl();
        titleText = ads.getTitle();
        adsUrl = ads.getVotePic();
    }

    @Override
    public void onVoteSuccess() {
        super.onVoteSuccess();
        if (!TextUtils.isEmpty(mTagId)) {
            PreferenceUtils.putLong(mContext, mTagId, mTagId, System.currentTimeMillis());
        }
    }
}
