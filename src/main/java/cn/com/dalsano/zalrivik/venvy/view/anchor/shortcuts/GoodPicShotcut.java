/*
 * Shows a shop item as a square picture next to a dark text panel, centred in the shortcut.
 * initView builds a row whose width is the picture side plus a 5 gap plus a 100 panel, with the
 * panel shifted past the picture. fillData then loads the first picture and sets the first
 * description as the title. A missing picture or description leaves that part blank.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.utils.VenvyUIUtil;

public class GoodPicShotcut extends BaseShotcut {
    private VenvyImageView advertiseView;
    private FrameLayout.LayoutParams advertiseParams;
    private FrameLayout contentView;
    private FrameLayout.LayoutParams contentParams;
    private FrameLayout rigthLayout;
    private FrameLayout.LayoutParams rightParams;
    private TextView titleView;
    /**
     * Used as both the row height and the picture's width and height; the other sizes are derived
     * from it.
     */
    private int imgHeight;

    public GoodPicShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        initContentView();
        this.addView(contentView);
    }

    private void initContentView() {
        contentView = new FrameLayout(context);
        // Must be set before initAdvertiseView and initRightLayout, which read it; if they ran
        // first, their sizes would be 0.
        imgHeight = VenvyUIUtil.dip2px(context, 40);
        // For example, if dip2px returned 80, 200 and 10 for 40, 100 and 5, the row would be 80 +
        // 200 + 10 = 290 wide and 80 tall.
        int contentWidth = imgHeight + VenvyUIUtil.dip2px(context, 100) + VenvyUIUtil.dip2px(context, 5);
        contentParams = new FrameLayout.LayoutParams(contentWidth, imgHeight);
        contentParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(contentParams);
        initAdvertiseView();
        initRightLayout();
        // The picture is added first and the panel second; the panel's leftMargin keeps the two
        // side by side.
        contentView.addView(advertiseView);
        contentView.addView(rigthLayout);
    }

    private void initRightLayout() {
        rigthLayout = new FrameLayout(context);
        rigthLayout.setBackgroundColor(Color.parseColor("#e0000000"));
        rightParams = new FrameLayout.LayoutParams(VenvyUIUtil.dip2px(context, 100), imgHeight);
        // Moves the panel past the picture plus the gap, matching the width sum in
        // initContentView.
        rightParams.leftMargin = VenvyUIUtil.dip2px(context, 5) + imgHeight;
        rigthLayout.setLayoutParams(rightParams);
        initTitleView();
        rigthLayout.addView(titleView);
    }

    private void initTitleView() {
        titleView = new TextView(context);
        // At most ten ems and two lines, ending in an ellipsis when the text is longer.
        titleView.setMaxEms(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setTextColor(Color.WHITE);
        titleView.setLineSpacing(VenvyUIUtil.dip2px(context, 1), 1);
        titleView.setTextSize(11);
        int padding = VenvyUIUtil.dip2px(context, 10);
        titleView.setPadding(padding, VenvyUIUtil.dip2px(context, 3), padding, 0);
    }

    private void initAdvertiseView() {
        advertiseView = new VenvyImageView(context);
        // LiveOsManager.sLivePlatform is dereferenced here, so it must be non-null by the time
        // bindData runs.
        advertiseView.setReport(LiveOsManager.sLivePlatform.getReport());
        advertiseView.setScaleType(ImageView.ScaleType.FIT_XY);
        advertiseParams = new FrameLayout.LayoutParams(imgHeight, imgHeight);
        advertiseView.setLayoutParams(advertiseParams);
    }

    @Override
    protected void fillData() {
        showImg();
        showTitle();
    }

    private void showImg() {
        String[] pics = resultBean.getPics();
        // With no pictures the image view stays empty; only the first URL is ever used.
        if (pics == null || pics.length == 0) return;
        String url = pics[0];
        VenvyImageInfo venvyImageInfo = new VenvyImageInfo.Builder()
                .setUrl(url)
                .build();
        advertiseView.loadImageWithGif(venvyImageInfo);
    }

    private void showTitle() {
        // An empty description list leaves the title blank.
        if (resultBean.getDescList().size() <= 0) return;
        String title = resultBean.getDescList().get(0).getContent();
        if (TextUtils.isEmpty(title)) return;
        // Titles over 20 characters are cut. For example, a 26-character title keeps characters 0
        // to 19, and the TextView may still ellipsize it.
        if (title.length()>20){
            title = title.substring(0,20);
        }
        titleView.setText(title);
    }


}
