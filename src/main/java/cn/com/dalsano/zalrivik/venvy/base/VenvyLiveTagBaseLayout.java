package cn.com.dalsano.zalrivik.venvy.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the live tag layouts: a frame whose content size is set by setTextSize.
 */
public class VenvyLiveTagBaseLayout extends FrameLayout {
    protected Context mContext;

    public VenvyLiveTagBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VenvyLiveTagBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VenvyLiveTagBaseLayout(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
    }

    /**
     * Sizes the tag to its content, keeping the margins it was placed with.
     */
    public void setTextSize(int contentWidth, int contentHight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(contentWidth, contentHight);
        }
        params.width = contentWidth;
        params.height = contentHight;
        setLayoutParams(params);
    }
}
