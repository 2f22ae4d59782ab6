/*
 * Shows the bound watches as centered TextView rows. Which row is current is decided on each
 * getView by comparing the bind's serial with the current serial from VellezaConfig, so after the
 * current watch changes a notifyDataSetChanged is enough to move the mark.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;

/**
 * The watches bound to the account, one row each with the watch's name (its serial number when
 * it has none); the current watch is marked.
 */
public class DeviceAdapter extends BaseAdapter {
    private List<Device_Bind> list;
    private final Context context;

    public DeviceAdapter(List<Device_Bind> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Only the reference is swapped; the list redraws once the caller calls notifyDataSetChanged.
     */
    public void setList(List<Device_Bind> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // Padding, gravity, size and layout are the same for every row, so they are set once
            // at creation; only text, color and typeface change per row.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Device_Bind bind = list.get(position);
        // DeviceName is used only when Dev and its name are present and the name is not empty;
        // otherwise the row shows Serialnumber.
        String name = bind.Dev != null && bind.Dev.DeviceName != null && bind.Dev.DeviceName.length() > 0
                ? bind.Dev.DeviceName : bind.Serialnumber;
        // equals is called on the bind's serial, so a null current serial just gives false, and a
        // bind without a serial is never current.
        boolean current = bind.Serialnumber != null && bind.Serialnumber.equals(VellezaConfig.getCurDeviceSerialnumber());
        // Text, color and typeface are all set for every row, so a recycled view does not keep
        // another watch's mark: the current watch "A" shows "✓ A" in bold teal, the others plain
        // dark grey.
        row.setText(current ? "\u2713 " + name : name);
        row.setTextColor(current ? 0xFF0B7079 : 0xFF333333);
        row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
