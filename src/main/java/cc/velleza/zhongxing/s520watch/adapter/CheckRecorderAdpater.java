/*
 * load queries DBManager for messages whose sender, receiver and user id all equal the current
 * watch serial and whose description is DESC, sorted by creation time descending. It then groups
 * them by formatted day in a LinkedHashMap and copies the groups into two parallel lists: days
 * gives group headings and records gives their children. Because the query order is kept by the
 * map, later days come first and later records come first within a day. Every row is a TextView
 * styled by row(), and groups and children differ only in size, color and indent.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;

/**
 * The current watch's school attendance records ("[SHX520_0084_Cow]" messages) as stored in the
 * local database, grouped by day, newest day first: a group per day, a child per record with its
 * time and text. The records are read again on every notifyDataSetChanged().
 */
public class CheckRecorderAdpater extends BaseExpandableListAdapter {
    /**
     * Description value that the query matches exactly.
     */
    static final String DESC = "[SHX520_0084_Cow]";
    private final Context context;
    /**
     * days.get(i) is the heading of records.get(i); load always clears and refills both together,
     * so they keep the same size.
     */
    private final List<String> days = new ArrayList<String>();
    private final List<List<MG_UserMsgM>> records = new ArrayList<List<MG_UserMsgM>>();

    public CheckRecorderAdpater(Context context) {
        this.context = context;
        load();
    }

    /**
     * Every notify re-runs the query before the views refresh, so after storing a new record a
     * caller only has to call notifyDataSetChanged.
     */
    @Override
    public void notifyDataSetChanged() {
        load();
        super.notifyDataSetChanged();
    }

    private void load() {
        days.clear();
        records.clear();
        // With no current watch serial, both lists stay empty and the list shows nothing.
        String serial = VellezaConfig.getCurDeviceSerialnumber();
        if (serial == null) {
            return;
        }
        DBManager manager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
        // The serial fills three of the four placeholders, in the order they appear in the where
        // clause.
        List<MG_UserMsgM> list = manager.findByCondition(MG_UserMsgM.class, true, null,
                "S520WATCH_From=? and S520WATCH_To=? and S520WATCH_Desc=? and S520WATCH_UserId=?",
                new String[]{serial, serial, DESC, serial}, null, null, "S520WATCH_CreateTime desc", null);
        // A null result leaves the adapter empty, the same as no matching records.
        if (list == null) {
            return;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Example: records at 18:00 and 08:00 on a later day and at 17:00 on an earlier day arrive
        // in that order and give two groups, the later day first with children 18:00 then 08:00.
        Map<String, List<MG_UserMsgM>> byDay = new LinkedHashMap<String, List<MG_UserMsgM>>();
        for (MG_UserMsgM msg : list) {
            Date time = msg.getCreateTime();
            // A record without a creation time goes into a group with an empty heading.
            String day = time == null ? "" : dayFormat.format(time);
            List<MG_UserMsgM> dayRecords = byDay.get(day);
            if (dayRecords == null) {
                dayRecords = new ArrayList<MG_UserMsgM>();
                byDay.put(day, dayRecords);
            }
            dayRecords.add(msg);
        }
        for (Map.Entry<String, List<MG_UserMsgM>> entry : byDay.entrySet()) {
            days.add(entry.getKey());
            records.add(entry.getValue());
        }
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return records.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return records.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are positions, which change whenever a reload adds or removes records.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Headings are indented 40dp and children 56dp, so children sit visibly under their day.
        TextView view = row(convertView, 16, 0xFF0B7079, 40);
        view.setText(days.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 14, 0xFF333333, 56);
        MG_UserMsgM msg = records.get(groupPosition).get(childPosition);
        // A missing time, title or text is shown as an empty string, so a row reads like "08:12
        // title" with the text on a second line.
        String time = msg.getCreateTime() == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(msg.getCreateTime());
        String title = msg.getTitle() == null ? "" : msg.getTitle();
        String text = msg.getContext() == null ? "" : msg.getContext();
        view.setText(time + "  " + title + "\n" + text);
        return view;
    }

    /**
     * Size, color and padding are set on every call, not only at creation, so a recycled view
     * always gets this row kind's style.
     */
    private TextView row(View convertView, int textSp, int color, int leftPaddingDp) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        float density = context.getResources().getDisplayMetrics().density;
        // dp values are multiplied by the display density and truncated: at density 2.0 a 40dp
        // indent becomes 80px and the 10dp top and bottom padding 20px each.
        view.setPadding((int) (leftPaddingDp * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        view.setTextColor(color);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
