/*
 * Sets up an overlay widget in steps. setHttpParams, setVideoOsVoteOptionListener and
 * setParentSize only store their inputs. initView then sizes the view and places it over the
 * video, and adds the content from createContentView, which subclasses can override. A tag with a
 * duration set through setDurationTime shows a countdown after startCountDown, and its timer is
 * cancelled when the view leaves the window.
 */
package cn.com.zalrivik.venvy.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.listener.IVideoOslistener;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.listener.OnVideoOsVoteOptionItemClickListener;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.utils.TimeCountUtil;
import cn.com.zalrivik.venvy.views.TreeStruct;
import cn.com.zalrivik.venvy.widgets.VotedContentItemView;

/**
 * An overlay widget: it lies over the video and shows its node's layout tree filled with the
 * node's data; clicks on its elements go to the tag click listener.
 */
public class TagView extends FrameLayout {
    protected Context mContext;
    protected ILocationModel mLocationModel;
    protected OnVideoOsVoteOptionItemClickListener mVoteOptionListener;
    protected TimeNode mTimeNode;
    protected OnVideoOsTagClickListener mTagClickListener;
    /**
     * The video size in px and the widths of its black bars; initView uses them as the view's size
     * and its left and top margins.
     */
    protected int mVideoWidth;
    protected int mVideoHight;
    protected int mBlackWidth;
    protected int mBlackHight;
    /**
     * In ms; 0 or less means startCountDown adds nothing.
     */
    private int mDurationTime;
    private TimeCountUtil mTimeCount;

    public TagView(Context context) {
        super(context);
        mContext = context;
    }

    public void setHttpParams(ILocationModel locationModel) {
        mLocationModel = locationModel;
    }

    public void setVideoOsVoteOptionListener(OnVideoOsVoteOptionItemClickListener voteOptionListener) {
        mVoteOptionListener = voteOptionListener;
    }

    /**
     * Must come before initView, which reads these values; without it the view is laid out at 0×0
     * with no margins.
     */
    public void setParentSize(int videoWidth, int videoHight, int blackWidth, int blackHight) {
        mVideoWidth = videoWidth;
        mVideoHight = videoHight;
        mBlackWidth = blackWidth;
        mBlackHight = blackHight;
    }

    /**
     * Covers the video, past its black bars, and builds the node's content.
     */
    public void initView(TimeNode timeNode, OnVideoOsTagClickListener tagClickListener) {
        mTimeNode = timeNode;
        mTagClickListener = tagClickListener;
        // A 1600×900 video with black bars of 160px and 90px gives a 1600×900 view offset by (160,
        // 90).
        LayoutParams layoutParams = new LayoutParams(mVideoWidth, mVideoHight);
        layoutParams.leftMargin = mBlackWidth;
        layoutParams.topMargin = mBlackHight;
        setLayoutParams(layoutParams);
        TreeStruct struct = timeNode.getNode().getTree().getStruct();
        // A node without a layout tree gets no content, which leaves the view empty.
        if (struct != null) {
            JSONObject data = timeNode.getNode().getFlowNode().getNodeData();
            // Missing node data becomes an empty object, so createContentView always receives a
            // non-null JSONObject. The content wraps its own size inside the video-sized frame.
            addView(createContentView(struct, data == null ? new JSONObject() : data),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The layout tree built with the data.
     */
    protected View createContentView(TreeStruct struct, JSONObject data) {
        VotedContentItemView content = new VotedContentItemView(mContext);
        content.onJsonVoteContentView(content, data, mTimeNode, struct, mTagClickListener);
        return content;
    }

    /**
     * Takes the tag off the tag layout.
     */
    public void FinishView(IVideoOslistener videoOslistener, TagView tagView) {
        // Acts on the tagView argument rather than on this view. Any running animation is cleared
        // first, so the view is removed at once and not only after the animation ends.
        tagView.clearAnimation();
        // Only the tag layout is searched, so a tag added to another layout stays where it is.
        videoOslistener.getLandscapeShowLayout().removeView(tagView);
    }

    /**
     * How long a live tag shows, in ms.
     */
    public void setDurationTime(int durationTime) {
        mDurationTime = durationTime;
    }

    /**
     * Shows the seconds left of a live tag in its top right corner.
     */
    public void startCountDown() {
        if (mDurationTime <= 0) {
            return;
        }
        TextView countView = new TextView(mContext);
        countView.setTextColor(Color.WHITE);
        // TOP|END puts the label in the top corner at the end of the layout direction, which is
        // the right side for left-to-right text.
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Counts the stored duration down in 1000 ms steps and writes into countView.
        mTimeCount = new TimeCountUtil(mDurationTime, 1000);
        mTimeCount.setRefreshView(countView);
        mTimeCount.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The check is needed because startCountDown may never have run; cancelling stops a
        // removed view from receiving updates.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
}
