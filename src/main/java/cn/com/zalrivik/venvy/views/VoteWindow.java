/*
 * Builds the vote rows in a vertical LinearLayout and rebuilds all of them after each vote. Counts
 * and vote flags live in preferences: a count is stored under "VideoOsVote" plus the option's _id
 * and is seeded by the option's count, and a flag is stored under the flow id plus the option's
 * _id. createContentView stores the struct and options that showOptions and vote read later, so it
 * must run before either. After a vote, ThumbUpPresenter receives the voted row's count view, the
 * flow and node ids, every option id and the voted position.
 */
package cn.com.zalrivik.venvy.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.zalrivik.venvy.base.TagView;
import cn.com.zalrivik.venvy.presenter.ThumbUpPresenter;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.widgets.VotedContentItemView;

/**
 * The "Vote" window: one row per option of the node's data (options: [{_id, count, ...}]), each
 * built from the layout file with the option's data. A click on a row votes for it, once per
 * flow; the rows then show each option's count and percent, and the service's count replaces
 * the voted option's.
 */
public class VoteWindow extends TagView {
    private LinearLayout mOptionsLayout;
    private TreeStruct mStruct;
    private JSONArray mOptions;

    public VoteWindow(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(TreeStruct struct, JSONObject data) {
        mStruct = struct;
        mOptions = data.optJSONArray("options");
        mOptionsLayout = new LinearLayout(mContext);
        mOptionsLayout.setOrientation(LinearLayout.VERTICAL);
        showOptions();
        return mOptionsLayout;
    }

    private void showOptions() {
        mOptionsLayout.removeAllViews();
        int size = mOptions == null ? 0 : mOptions.length();
        String flowId = mTimeNode.getOrderFlowData().getId();
        long[] counts = new long[size];
        long total = 0;
        boolean voted = false;
        for (int i = 0; i < size; i++) {
            JSONObject option = mOptions.optJSONObject(i);
            // A stored count takes precedence over the data's count, so a local vote survives a
            // rebuild from the same data.
            counts[i] = PreferenceUtils.getVoteLong(mContext, "VideoOsVote" + option.optString("_id"), option.optLong("count"));
            total += counts[i];
            // One voted option in this flow marks the whole window voted, so every row shows its
            // percent and no row takes clicks.
            voted |= PreferenceUtils.isVoteState(mContext, flowId + option.optString("_id"));
        }
        for (int i = 0; i < size; i++) {
            JSONObject option;
            try {
                // Count and percent are put into a copy of the option, which leaves mOptions
                // unchanged for the next rebuild.
                option = new JSONObject(mOptions.optJSONObject(i).toString());
                option.put("count", counts[i]);
                // Share of all counts: counts 3 and 1 give 75.0 and 25.0. Before a vote, or when
                // the total is 0, the percent is 0.
                option.put("percent", voted && total > 0 ? counts[i] * 100.0 / total : 0);
            } catch (JSONException e) {
                continue;
            }
            VotedContentItemView row = new VotedContentItemView(mContext);
            row.onJsonVoteContentView(row, option, mTimeNode, mStruct, mTagClickListener);
            if (!voted) {
                final int pos = i;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vote(pos);
                    }
                });
            }
            mOptionsLayout.addView(row);
        }
    }

    private void vote(int pos) {
        String[] optionIds = new String[mOptions.length()];
        for (int i = 0; i < optionIds.length; i++) {
            optionIds[i] = mOptions.optJSONObject(i).optString("_id");
        }
        String flowId = mTimeNode.getOrderFlowData().getId();
        String key = "VideoOsVote" + optionIds[pos];
        // Adds one to the stored count, seeded by the data's count when nothing is stored yet; a
        // data count of 4 stores 5.
        PreferenceUtils.putVote(mContext, key, PreferenceUtils.getVoteLong(mContext, key, mOptions.optJSONObject(pos).optLong("count")) + 1);
        PreferenceUtils.putVoteState(mContext, flowId + optionIds[pos], true);
        if (mVoteOptionListener != null) {
            mVoteOptionListener.onVoteOptionItemClickListener(optionIds[pos]);
        }
        // Rebuilding shows the percents and removes the click from every row, so no second vote
        // can be made in this flow.
        showOptions();
        // Looked up after the rebuild, so this is the count view of the new row at pos, the one
        // now on screen.
        View countView = mOptionsLayout.getChildAt(pos).findViewWithTag("count");
        new ThumbUpPresenter(mContext, mLocationModel).connect(countView, flowId,
                mTimeNode.getNode().getFlowNode().getNodeId(), optionIds, pos);
    }
}
