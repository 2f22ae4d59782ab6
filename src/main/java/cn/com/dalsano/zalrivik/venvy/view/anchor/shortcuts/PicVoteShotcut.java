/*
 * Extends the text vote card with an image view over its left side and loads the bean's picture
 * into it after the text is filled.
 */
package cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.image.VenvyImageView;
import cn.com.venvy.common.utils.VenvyUIUtil;

/**
 * Picture vote shortcut: the text vote card with the vote's picture as a square on its left.
 */
public class PicVoteShotcut extends TxtVoteShotcut {
    private VenvyImageView picView;

    public PicVoteShotcut(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // super runs first because contentView and titleView must exist before the picture is
        // added and the title shifted.
        super.initView();
        int side = VenvyUIUtil.dip2px(context, 63);
        picView = new VenvyImageView(context);
        picView.setReport(LiveOsManager.sLivePlatform.getReport());
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentView.addView(picView, new FrameLayout.LayoutParams(side, side));
        // Adding the picture's width to the title's left padding, 8 + 63 = 71 dp, keeps the text
        // clear of the square, which sits top-left as the card's last-added child.
        titleView.setPadding(side + titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), 0);
    }

    @Override
    protected void fillData() {
        super.fillData();
        if (!TextUtils.isEmpty(resultBean.getPic())) {
            picView.loadImageWithGif(new VenvyImageInfo.Builder().setUrl(resultBean.getPic()).build());
        }
    }
}
