/*
 * Builds each row once in code, a horizontal LinearLayout with a weighted column holding the time
 * and remark and a SwitchView at the end, and keeps its views in a Holder stored as the row's tag.
 * getView then binds the alarm at the position: the time from getH and getS, the remark hidden
 * when empty, and the switch state from getMode. A toggle writes the mode straight into that
 * entity of the list the adapter was given.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock.SHX520AlarmClockEntity;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

/**
 * The watch's alarm clocks, one row each: the time ("07:30"), its remark when it has one, and a
 * switch that turns the alarm on (mode 1) or off (mode 0) in the list; the list is sent when
 * the page saves it.
 */
public class SchoolCheckAdapter extends BaseAdapter {
    /**
     * The caller's list, kept by reference: switch changes land in its entities, which the page
     * later sends.
     */
    private final List<SHX520AlarmClockEntity> list;
    private final Context context;

    public SchoolCheckAdapter(List<SHX520AlarmClockEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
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
        Holder holder;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 16dp sideways and 8dp top and bottom, in pixels: at density 3.0 that is 48px and
            // 24px.
            int pad = (int) (16 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder = new Holder();
            holder.time = new TextView(context);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            holder.time.setTextColor(0xFF333333);
            holder.remark = new TextView(context);
            holder.remark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.remark.setTextColor(0xFF888888);
            texts.addView(holder.time);
            texts.addView(holder.remark);
            // Width 0 with weight 1 gives the text column all the space the switch leaves, which
            // pushes the switch to the right edge.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.mode = new SwitchView(context);
            row.addView(holder.mode);
            row.setTag(holder);
            convertView = row;
        } else {
            // A recycled row carries the Holder stored in its tag when it was built above.
            holder = (Holder) convertView.getTag();
        }
        final SHX520AlarmClockEntity alarm = list.get(position);
        // Locale.US keeps Latin digits whatever the device language; getH 7 and getS 30 give
        // "07:30".
        holder.time.setText(String.format(Locale.US, "%02d:%02d", alarm.getH(), alarm.getS()));
        holder.remark.setText(alarm.remork);
        // An empty or null remark is hidden with GONE, so it takes no space and the time sits
        // alone.
        holder.remark.setVisibility(TextUtils.isEmpty(alarm.remork) ? View.GONE : View.VISIBLE);
        // Any nonzero mode shows the switch as on.
        holder.mode.setSwitchStatus(alarm.getMode() != 0);
        // The listener is replaced on every bind, so a recycled switch writes to the alarm now
        // shown in the row.
        holder.mode.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean isOn) {
                // On is stored as mode 1 and off as 0.
                alarm.setMode(isOn ? 1 : 0);
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView time;
        TextView remark;
        SwitchView mode;
    }
}
