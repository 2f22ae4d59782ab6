package cn.com.dalsano.zalrivik.venvy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.dalsano.zalrivik.venvy.base.VenvyLiveLandscapeCloudWindowLayout;

/**
 * The cloud window that vote panels open in: its card sits at the right edge, as tall as the
 * window, and slides in from the right. The card holds a RelativeLayout, since panels size their
 * view with RelativeLayout.LayoutParams.
 */
public class CloudWindow extends VenvyLiveLandscapeCloudWindowLayout {
    protected OnVoteClickListener mVoteClickListener;
    private final RelativeLayout mSecondLayout;

    public CloudWindow(Context context) {
        super(context);
        mCardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCardView.setLayoutParams(mCardParams);
        mSecondLayout = new RelativeLayout(context);
        mCardView.addView(mSecondLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addSecondView(View view, RelativeLayout.LayoutParams layoutParams) {
        mSecondLayout.removeAllViews();
        mSecondLayout.addView(view, layoutParams);
    }

    /**
     * The host hears of each option voted for here, to send the vote its own way.
     */
    public void setVoteClickListener(OnVoteClickListener voteClickListener) {
        mVoteClickListener = voteClickListener;
    }

    public void openRightLayout() {
        openLandscapeLayout();
    }

    public void closeLayout() {
        closeLandscapeLayout();
    }

    /**
     * Called by the host once its vote was taken; panels keep what they need of it.
     */
    public void onVoteSuccess() {
    }

    public interface OnVoteClickListener {
        void onVoteClick(String optionId);
    }
}
