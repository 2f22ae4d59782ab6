package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.com.venvy.common.image.VenvyImageInfo;
import cn.com.venvy.common.utils.VenvyColorUtil;
import cn.com.zalrivik.venvy.constuct.Attribute;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.httpconnect.StatUtil;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.views.TreeStruct;
import cn.com.zalrivik.venvy.widgets.PercentTextView;
import cn.com.zalrivik.venvy.widgets.RadiisFrameLayout;
import cn.com.zalrivik.venvy.widgets.RadiisImageView;

/**
 * Builds the elements of a layout tree: each is placed at its attribute's x, y and size (px)
 * in its parent, and shows the field of the data named by its attribute's _id (else the
 * attribute's own text).
 */
public class LocationTypeUtil {

    /**
     * The impression urls of monitors [{type: "show" | "click", url}].
     */
    public static List<String> getShowAdmaster(JSONArray monitors) {
        return getAdmaster(monitors, "show");
    }

    /**
     * The click urls of monitors [{type: "show" | "click", url}].
     */
    public static List<String> getClickAdmaster(JSONArray monitors) {
        return getAdmaster(monitors, "click");
    }

    private static List<String> getAdmaster(JSONArray monitors, String type) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; monitors != null && i < monitors.length(); i++) {
            JSONObject monitor = monitors.optJSONObject(i);
            if (monitor != null && type.equals(monitor.optString("type")) && !TextUtils.isEmpty(monitor.optString("url"))) {
                urls.add(monitor.optString("url"));
            }
        }
        return urls;
    }

    public static FrameLayout.LayoutParams createLayoutParams(Attribute attribute) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                toPx(attribute.getRealWidth()), toPx(attribute.getRealHight()));
        layoutParams.leftMargin = toPx(attribute.getX());
        layoutParams.topMargin = toPx(attribute.getY());
        return layoutParams;
    }

    /**
     * A number of px, or WRAP_CONTENT when none is given.
     */
    private static int toPx(String value) {
        return TextUtils.isEmpty(value) ? FrameLayout.LayoutParams.WRAP_CONTENT : (int) Float.parseFloat(value);
    }

    /**
     * A container whose background the caller sets, after the vote state of the node.
     */
    public static RadiisFrameLayout createView(Context context, TimeNode timeNode, TreeStruct treeStruct) {
        RadiisFrameLayout layout = new RadiisFrameLayout(context);
        layout.setLayoutParams(createLayoutParams(treeStruct.getAttribute()));
        return layout;
    }

    /**
     * A container with its attribute's background.
     */
    public static RadiisFrameLayout createView(Context context, Attribute attribute) {
        RadiisFrameLayout layout = new RadiisFrameLayout(context);
        FrameLayout.LayoutParams layoutParams = createLayoutParams(attribute);
        layout.setLayoutParams(layoutParams);
        setBackground(context, layout, setRadiis(attribute, layoutParams.width, layoutParams.height), attribute, false);
        return layout;
    }

    /**
     * A click on the element acts after its attribute's action: the node's data gives the link
     * (link: {_id, url}) and the click monitors. Elements without an action take no click.
     */
    public static void setClick(final Context context, View view, final TimeNode timeNode, TreeStruct treeStruct,
                                final OnVideoOsTagClickListener listener) {
        final Attribute attribute = treeStruct.getAttribute();
        if (listener == null || TextUtils.isEmpty(attribute.getAction())) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = timeNode == null || timeNode.getNode() == null || timeNode.getNode().getFlowNode() == null
                        ? null : timeNode.getNode().getFlowNode().getNodeData();
                JSONObject link = data == null ? null : data.optJSONObject("link");
                if (data != null) {
                    StatUtil.startHttpWithAdmasters(context, getClickAdmaster(data.optJSONArray("monitors")));
                }
                listener.OnVideoOsTagClick(timeNode, attribute.getAction(), "0", attribute.get_id(),
                        link == null ? null : link.optString("_id"), link == null ? null : link.optString("url"));
            }
        });
    }

    /**
     * The four corner radii (x, y pairs) of the attribute, at most half the shorter side.
     */
    public static float[] setRadiis(Attribute attribute, int width, int height) {
        float radius = attribute.getCornerRadius();
        if (width > 0 && height > 0) {
            radius = Math.min(radius, Math.min(width, height) / 2f);
        }
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        return radii;
    }

    /**
     * The attribute's colour, or once voted the colour of its clickStatus, then its gradient.
     */
    public static void setBackground(Context context, RadiisFrameLayout layout, float[] radii, Attribute attribute, boolean voted) {
        layout.setRadii(radii);
        String color = clickStatusOr(attribute, voted, "backgroundColor", attribute.getBackgroundColor());
        if (!TextUtils.isEmpty(color)) {
            layout.setBackgroundColor(Color.parseColor(VenvyColorUtil.parseColor(color)));
        }
        layout.setGradient(context, attribute);
    }

    /** Once voted, the clickStatus's value under key when it gives one; else the fallback. */
    public static String clickStatusOr(Attribute attribute, boolean voted, String key, String fallback) {
        JSONObject clickStatus = attribute.getClickStatus();
        return voted && clickStatus != null && !TextUtils.isEmpty(clickStatus.optString(key)) ? clickStatus.optString(key) : fallback;
    }

    public static TextView createTextView(Context context, JSONObject jsonObject, TimeNode timeNode, TreeStruct treeStruct, boolean center) {
        TextView textView = createTextView(context, treeStruct.getAttribute(), center);
        setTextWithJson(context, textView, treeStruct, jsonObject);
        return textView;
    }

    /**
     * A text element, tagged with its _id; center puts the text in its middle (buttons).
     */
    public static TextView createTextView(Context context, Attribute attribute, boolean center) {
        TextView textView = styleText(new TextView(context), attribute, center);
        textView.setTag(attribute.get_id());
        return textView;
    }

    /** Sizes a text element and gives it the attribute's font size and colour. */
    private static <T extends TextView> T styleText(T textView, Attribute attribute, boolean center) {
        textView.setLayoutParams(createLayoutParams(attribute));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, attribute.getFontSize());
        if (!TextUtils.isEmpty(attribute.getTextColor())) {
            textView.setTextColor(Color.parseColor(VenvyColorUtil.parseColor(attribute.getTextColor())));
        }
        if (center) {
            textView.setGravity(Gravity.CENTER);
        }
        return textView;
    }

    public static void setTextWithJson(Context context, TextView textView, TreeStruct treeStruct, JSONObject jsonObject) {
        Attribute attribute = treeStruct.getAttribute();
        String id = attribute.get_id();
        if (jsonObject != null && !TextUtils.isEmpty(id) && jsonObject.has(id)) {
            textView.setText(jsonObject.optString(id));
        } else {
            textView.setText(attribute.getText());
        }
    }

    public static RadiisImageView createImageView(Context context, Attribute attribute) {
        RadiisImageView imageView = new RadiisImageView(context);
        FrameLayout.LayoutParams layoutParams = createLayoutParams(attribute);
        imageView.setLayoutParams(layoutParams);
        imageView.setRadii(setRadiis(attribute, layoutParams.width, layoutParams.height));
        imageView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * The image of a vote option, in its voted state.
     */
    public static void setImageWithVoteJson(Context context, RadiisImageView imageView, TimeNode timeNode, TreeStruct treeStruct,
                                            JSONObject jsonObject, boolean voted) {
        setImageWithJson(context, imageView, timeNode, treeStruct, jsonObject, voted);
    }

    /**
     * Loads the url named by the attribute's _id in the data, or once voted the clickStatus's
     * src when it gives one.
     */
    public static void setImageWithJson(Context context, RadiisImageView imageView, TimeNode timeNode, TreeStruct treeStruct,
                                        JSONObject jsonObject, boolean voted) {
        Attribute attribute = treeStruct.getAttribute();
        String url = clickStatusOr(attribute, voted, "src", jsonObject == null ? null : jsonObject.optString(attribute.get_id()));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imageView.getImageView().loadImageWithGif(new VenvyImageInfo.Builder().setUrl(url).build());
    }

    /**
     * A number counting up to the percent that the data gives under the attribute's _id.
     */
    public static PercentTextView createPercentTextView(Context context, Attribute attribute, JSONObject jsonObject, boolean center) {
        PercentTextView textView = styleText(new PercentTextView(context), attribute, center);
        textView.setPercent(jsonObject == null ? 0 : (float) jsonObject.optDouble(attribute.get_id(), 0));
        return textView;
    }
}
