/*
 * Draws a bar from the left edge whose length is a percentage of the view's width, for a vote
 * option built from a tree node's attribute. onJsonPercentView lays out the given view from the
 * attribute and reads its percent from the JSON. It picks the fill colour by whether the stored
 * vote state marks the option as voted, wires the click, then redraws. onDraw uses only the stored
 * percent and paint. The setup writes to the percentView argument's fields but takes its context
 * from this instance.
 */
package cn.com.zalrivik.venvy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import cn.com.venvy.common.utils.VenvyColorUtil;
import cn.com.zalrivik.venvy.constuct.Attribute;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.utils.LocationTypeUtil;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.views.TreeStruct;

/**
 * A bar filled to the percent of a vote option: the data's value under the attribute's _id, in
 * the attribute's colour, or its clickStatus colour once the option is voted.
 */
public class PercentView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPercent;

    public PercentView(Context context) {
        super(context);
        // White stays the fill until a non-empty colour from the attribute replaces it.
        mPaint.setColor(Color.WHITE);
    }

    public void onJsonPercentView(TimeNode timeNode, TreeStruct treeStruct, JSONObject jsonObject, PercentView percentView,
                                  OnVideoOsTagClickListener listener) {
        Attribute attribute = treeStruct.getAttribute();
        percentView.setLayoutParams(LocationTypeUtil.createLayoutParams(attribute));
        // A missing JSON object or key gives 0, an empty bar; the value is read on a 0–100 scale.
        percentView.mPercent = jsonObject == null ? 0 : (float) jsonObject.optDouble(attribute.get_id(), 0);
        // The vote key is the order-flow data id joined with the JSON's own "_id"; without a time
        // node or its data, the option counts as not voted.
        boolean voted = jsonObject != null && timeNode != null && timeNode.getOrderFlowData() != null
                && PreferenceUtils.isVoteState(getContext(), timeNode.getOrderFlowData().getId() + jsonObject.optString("_id"));
        String color = LocationTypeUtil.clickStatusOr(attribute, voted, "backgroundColor", attribute.getBackgroundColor());
        // An empty colour leaves the current paint colour in place.
        if (!TextUtils.isEmpty(color)) {
            percentView.mPaint.setColor(Color.parseColor(VenvyColorUtil.parseColor(color)));
        }
        LocationTypeUtil.setClick(getContext(), percentView, timeNode, treeStruct, listener);
        percentView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At width 300 and percent 40, the bar fills from x=0 to x=120; at 100 it reaches the
        // right edge.
        canvas.drawRect(0, 0, getWidth() * mPercent / 100f, getHeight(), mPaint);
    }
}
