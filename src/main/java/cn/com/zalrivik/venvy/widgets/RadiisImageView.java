/*
 * A rounded-corner container whose constructor adds one VenvyImageView filling it, with the report
 * object taken from LocationPresenter.mPlatFrom; getImageView hands out that child.
 */
package cn.com.zalrivik.venvy.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import cn.com.venvy.common.image.VenvyImageView;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;

/**
 * 带圆角的图片View
 */
public class RadiisImageView extends RadiisFrameLayout {

    private VenvyImageView v;
    private Context mContext;

    public RadiisImageView(Context context) {
        super(context);
        this.mContext = context;
        v = new VenvyImageView(mContext);
        v.setReport(LocationPresenter.mPlatFrom.getReport());
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * 获得网络图片View
     */
    public VenvyImageView getImageView() {
        // v is assigned in the constructor, so this returns the attached child. The fallback
        // builds a fresh view that is added to no layout.
        if (v != null) {
            return v;
        }
        VenvyImageView imageView = new VenvyImageView(mContext);
        imageView.setReport(LocationPresenter.mPlatFrom.getReport());
        return imageView;
    }

}
