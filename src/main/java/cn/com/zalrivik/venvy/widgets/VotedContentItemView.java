/*
 * Turns a TreeStruct tree into nested Android views. Each node's constructor string picks a widget
 * kind, which LocationTypeUtil creates, gives a click handler and adds to the parent. Container
 * kinds recurse with the new layout as the parent, passing the same jsonObject, timeNode and
 * listener down. Vote state for a node is read from PreferenceUtils under the order flow id joined
 * with the json "_id". Protected hooks let subclasses supply their own percent view, crown image,
 * progress view and extra handling; most of the base versions do nothing.
 */
package cn.com.zalrivik.venvy.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.venvy.common.utils.VenvyColorUtil;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.zalrivik.venvy.constuct.Attribute;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.utils.LocationTypeUtil;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.views.TreeStruct;

import java.util.List;

import org.json.JSONObject;

/**
 * JSONObject 格式布局基本元素
 */
public class VotedContentItemView extends FrameLayout {

    protected Context mContext;
    /**
     * Holds the image built for the most recent "imageview" node; each such node overwrites it.
     */
    protected RadiisImageView mImageView;

    public VotedContentItemView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * @param parentView 父控件
     */
    public void onJsonVoteContentView(FrameLayout parentView, JSONObject jsonObject, TimeNode timeNode,
                                      TreeStruct treeStruct, OnVideoOsTagClickListener onOsTagClickListener) {
        // A null constructor string makes the String switch throw NullPointerException. An unknown
        // string matches no case, so neither the node nor its children are added.
        String typeId = treeStruct.getConstructor();
        Attribute attribute = treeStruct.getAttribute();
        RadiisFrameLayout radiisFrameLayout;
        List<TreeStruct> childs = treeStruct.getChildren();
        // Stays 0 when there are no children, so the container loops below are skipped.
        int childsCount = 0;
        if (childs != null) {
            childsCount = childs.size();
        }
        switch (typeId) {
            case "view":
                radiisFrameLayout = LocationTypeUtil.createView(mContext, timeNode, treeStruct);
                LocationTypeUtil.setClick(mContext, this, timeNode, treeStruct, onOsTagClickListener);
                // Vote-state key: an order flow id of "a1" and a json _id of "b2" give "a1b2". The
                // same form is built for labels and images below.
                String shareStr = timeNode.getOrderFlowData().getId() + jsonObject.optString("_id");
                boolean isShare = PreferenceUtils.isVoteState(mContext, shareStr);
                // realWidth and realHight are parsed as float, then truncated: "12.5" gives 12.
                LocationTypeUtil.setBackground(mContext, radiisFrameLayout, LocationTypeUtil.setRadiis(attribute,
                        (int) Float.parseFloat(attribute.getRealWidth()), (int) Float.parseFloat(attribute.getRealHight())),
                        attribute, isShare);
                // The layout is attached to its parent before its children are built into it.
                // handleOttItemView receives the attribute id and the json _id.
                parentView.addView(radiisFrameLayout);
                handleOttItemView(radiisFrameLayout, attribute.get_id(), jsonObject.optString("_id"));
                // Recursion depth follows the tree depth; each child gets the same jsonObject and
                // timeNode.
                for (int index = 0; index < childsCount; index++) {
                    TreeStruct childTreeStruct = childs.get(index);
                    onJsonVoteContentView(radiisFrameLayout, jsonObject, timeNode, childTreeStruct, onOsTagClickListener);
                }
                break;
            case "label":
                VenvyLog.i("=======typeid======label=====");
                TextView textView = LocationTypeUtil.createTextView(mContext, jsonObject, timeNode, treeStruct, false);
                // Only the label with id "fitSizeView" changes with vote state. Other labels keep
                // what createTextView set.
                if ("fitSizeView".equals(attribute.get_id())) {
                    boolean lgfWord = jsonObject.optBoolean("lgfWord");
                    String shareFitStr = timeNode.getOrderFlowData().getId() + jsonObject.optString("_id");
                    boolean isFitShare = PreferenceUtils.isVoteState(mContext, shareFitStr);
                    if (isFitShare) {
                        // 获取点击态
                        JSONObject clickStatus = attribute.getClickStatus();
                        if (clickStatus != null) {
                            String textColor = clickStatus.optString("textColor");
                            // An empty or missing textColor in clickStatus leaves the text color
                            // unchanged.
                            if (!TextUtils.isEmpty(textColor)) {
                                textView.setTextColor(Color.parseColor(VenvyColorUtil.parseColor(textColor)));
                            }
                        }
                    }
                }

                LocationTypeUtil.setClick(mContext, textView, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(textView);
                break;
            case "imageview":
                VenvyLog.i("=======typeid======imageivew");
                mImageView = LocationTypeUtil.createImageView(mContext, attribute);
                if ("crownImage".equals(attribute.get_id())) {
                    // Location type "4" gets an explicit size from realWidth and realHight,
                    // margins from x and y, and bottom gravity. Integer.valueOf throws
                    // NumberFormatException on a non-integer x or y such as "12.5", unlike the
                    // float-parsed width and height.
                    if (TextUtils.equals(attribute.getLocationType(), "4")) {
                        VenvyLog.i("======皇冠图片的location类型====" + attribute.getLocationType());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        int visualWidth = (int) Float.parseFloat(attribute.getRealWidth());
                        int visualHight = (int) Float.parseFloat(attribute.getRealHight());
                        int marginLeft = Integer.valueOf(attribute.getX());
                        int marginTop = Integer.valueOf(attribute.getY());
                        layoutParams.width = visualWidth;
                        layoutParams.height = visualHight;
                        layoutParams.leftMargin = marginLeft;
                        layoutParams.topMargin = marginTop;
                        layoutParams.gravity = Gravity.BOTTOM;
                        mImageView.setLayoutParams(layoutParams);
                    }
                    // The crown image is loaded only when the json flag is set; otherwise the view
                    // is added without an image.
                    createCrownImage(mImageView, jsonObject, timeNode, treeStruct);
                } else {
                    // Non-crown images are loaded with the vote state under the same key form as
                    // above.
                    String shareImageStr = timeNode.getOrderFlowData().getId() + jsonObject.optString("_id");
                    boolean isImageShare = PreferenceUtils.isVoteState(mContext, shareImageStr);
                    LocationTypeUtil.setImageWithVoteJson(mContext, mImageView, timeNode, treeStruct, jsonObject, isImageShare);
                }

                LocationTypeUtil.setClick(mContext, mImageView, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(mImageView);
                break;
            case "content":
                // "content", "flexibleview" and "progressview" are handled the same way: an
                // attribute-only layout that recurses into its children.
                RadiisFrameLayout radiisFrameLayout1 = LocationTypeUtil.createView(mContext, attribute);
                LocationTypeUtil.setClick(mContext, radiisFrameLayout1, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(radiisFrameLayout1);
                for (int index = 0; index < childsCount; index++) {
                    TreeStruct childTreeStruct = childs.get(index);
                    onJsonVoteContentView(radiisFrameLayout1, jsonObject, timeNode, childTreeStruct, onOsTagClickListener);
                }
                break;
            case "flexibleview":
                RadiisFrameLayout radiisFrameLayout3 = LocationTypeUtil.createView(mContext, attribute);
                LocationTypeUtil.setClick(mContext, radiisFrameLayout3, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(radiisFrameLayout3);
                for (int index = 0; index < childsCount; index++) {
                    TreeStruct childTreeStruct = childs.get(index);
                    onJsonVoteContentView(radiisFrameLayout3, jsonObject, timeNode, childTreeStruct, onOsTagClickListener);
                }
                break;
            case "button":
                // A button is a text view built from the attribute, with its text then filled from
                // the json.
                TextView textView1 = LocationTypeUtil.createTextView(mContext, attribute, true);
                LocationTypeUtil.setTextWithJson(mContext, textView1, treeStruct, jsonObject);
                LocationTypeUtil.setClick(mContext, textView1, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(textView1);
                break;
            case "progressview":
                RadiisFrameLayout radiisFrameLayout2 = LocationTypeUtil.createView(mContext, attribute);
                LocationTypeUtil.setClick(mContext, radiisFrameLayout2, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(radiisFrameLayout2);
                for (int index = 0; index < childsCount; index++) {
                    TreeStruct childTreeStruct = childs.get(index);
                    onJsonVoteContentView(radiisFrameLayout2, jsonObject, timeNode, childTreeStruct, onOsTagClickListener);
                }
                break;
            case "percentview":
                // Built through the overridable factory, so a subclass can return its own
                // PercentView.
                PercentView percentView = createPercentView();
                percentView.setTag("percentview");
                percentView.onJsonPercentView(timeNode, treeStruct, jsonObject, percentView, onOsTagClickListener);
                parentView.addView(percentView);
                handleOttPercentView(percentView);
                break;
            case "ottprogressview":
                // Left entirely to the subclass hook; the base class adds nothing for this node.
                createAndAddOttProgrogressView(parentView, attribute, jsonObject);
                break;
            case "percentlabel":
                PercentTextView percentTextView = LocationTypeUtil.createPercentTextView(mContext, attribute, jsonObject, false);
                LocationTypeUtil.setClick(mContext, percentTextView, timeNode, treeStruct, onOsTagClickListener);
                parentView.addView(percentTextView);
                percentTextView.setDuration(1000);
                // Started after being added to the parent, with the duration set first.
                percentTextView.start();
                break;
        }
    }

    /**
     * 创建 PercentView，子类可覆写以提供不同的实现
     *
     * @return PercentView
     */
    protected PercentView createPercentView() {
        return new PercentView(mContext);
    }

    /**
     * 设置皇冠图标
     *
     * @param mImageView mImageView
     * @param jsonObject jsonObject
     * @param timeNode   timeNode
     * @param treeStruct treeStruct
     */
    private void createCrownImage(RadiisImageView mImageView, JSONObject jsonObject, TimeNode timeNode, TreeStruct treeStruct) {
        // A missing "lgfCrown" key reads as false, so no crown image is set.
        boolean lgfCrowd = jsonObject.optBoolean("lgfCrown");
        if (lgfCrowd) {
            //设置皇冠
            setCrownImage(mImageView, jsonObject, timeNode, treeStruct);
        }
    }

    protected void setCrownImage(RadiisImageView mImageView, JSONObject jsonObject, TimeNode timeNode, TreeStruct treeStruct) {
        // Always loads with a vote state of false, then turns off clicking on the crown image.
        LocationTypeUtil.setImageWithJson(mContext, mImageView, timeNode, treeStruct, jsonObject, false);
        mImageView.setClickable(false);
    }

    /**
     * 创建并添加进度视图，由子类实现
     *
     * @param parentView    其父容器
     * @param attribute     Attribute
     * @param jsonObject    JSONObject
     */
    protected void createAndAddOttProgrogressView(FrameLayout parentView, Attribute attribute, JSONObject jsonObject){}

    /**
     * 通过业务线实现的各不相同的处理方式
     *
     * @param radiisFrameLayout radiisFrameLayout
     * @param itemViewId ItemView Id
     * @param jsonObjectId jsonObjectId
     */
    protected void handleOttItemView(View radiisFrameLayout, String itemViewId, String jsonObjectId){}

    /**
     * 通过业务线实现的各不相同的处理方式
     *
     * @param percentView percentView
     */
    protected void handleOttPercentView(PercentView percentView){}

}
