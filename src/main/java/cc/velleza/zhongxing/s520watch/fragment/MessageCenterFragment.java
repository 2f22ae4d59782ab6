/*
 * Shows the message-center list for the current watch and user. Each time the page resumes, it
 * fetches all messages and then the unread ones. It groups them by kind in KINDS order and refills
 * two parallel lists: rows, which backs the adapter, and kinds, which the click handler reads by
 * position. A tapped row passes its kind as the "type" extra. onCreateView must have run before
 * show(), since show() uses the adapter and tv_empty that it creates.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.PopMessageActivity;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心: the messages kept on the phone between the current watch and the user, one row a
 * kind (alarms, replies, locations, steps, ...) with its unread count and its latest text. A row
 * opens that kind's conversation in PopMessageActivity. The list is read again each time the
 * page shows.
 */
public class MessageCenterFragment extends BaseFragment {

    /** The kinds, as PopMessageActivity takes them: a Desc tag, a MsgType (1 alarm, 2 reply), or -1 for the rest. */
    private static final Object[] KINDS = {1, 2, "[SHX520_004_Location]", "[SHX520_0081_StepData]",
            "[SHX520_0083_Temperature]", "[SHX520_0084_Cow]", "[SHX520_434B_Voice]", "[SHX520_434D_Picture]",
            "[SHX520_434C_TextPush]", -1};
    /**
     * Parallel to KINDS: TITLES[k] is the row title for KINDS[k], so the two arrays must keep the
     * same length and order.
     */
    private static final int[] TITLES = {R.string.device_alarm_messge, R.string.device_reply_messge,
            R.string.device_baby_location_messge, R.string.pedometer, R.string.device_temperature_detection_messge,
            R.string.device_attendance_messge, R.string.device_record_messge, R.string.device_photograph,
            R.string.device_text_push, R.string.rcv_news};

    /**
     * Entry i is the kind of row i; show() clears and refills kinds and rows together so list
     * positions stay aligned.
     */
    private final List<Object> kinds = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tv_empty;

    @Override
    public void initNavBar(View navBar) {
        super.initNavBar(navBar);
        ((TextView) navBar.findViewById(R.id.common_title)).setText(context.getResources().getStringArray(R.array.picName)[7]);
        navBar.findViewById(R.id.rl_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_message_center, container, false);
        tv_empty = (TextView) rootView.findViewById(R.id.tv_message_center_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.listView_message_center);
        // The adapter holds this rows list itself, so show() refills the same list and calls
        // notifyDataSetChanged rather than replacing it.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PopMessageActivity.class);
                intent.putExtra("isLocalMessage", true);
                // A kind is an Integer (1, 2 or -1) or a Desc tag String, and both are
                // Serializable, so the cast holds.
                intent.putExtra("type", (java.io.Serializable) kinds.get(position));
                intent.putExtra("fromId", VellezaConfig.getCurDeviceSerialnumber());
                intent.putExtra("fromSerialnumber", VellezaConfig.getCurDeviceSerialnumber());
                context.startNewActivityPageToggle(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes counts and latest texts after returning from another
        // page.
        loadMessages();
    }

    private void loadMessages() {
        VellezaUser user = VellezaConfig.getCurUser();
        String serial = VellezaConfig.getCurDeviceSerialnumber();
        // With no user or no current watch, no query is sent and show() gets empty lists, so the
        // empty text appears.
        if (user == null || serial == null) {
            show(new ArrayList<MG_UserMsgM>(), new ArrayList<MG_UserMsgM>());
            return;
        }
        // The same map is reused for the unread query inside the callback, which is why it is
        // final.
        final Map<String, Object> params = new HashMap<>();
        params.put("from", serial);
        params.put("to", user.LoginName);
        params.put("UserId", user.LoginName);
        mApiExcutor.excuteOnNewThread(Api.queryAllMessage, new ApiAction<List<MG_UserMsgM>>() {
            @Override
            public void response(ReturnValue returnValue) {
                // If the fragment is no longer attached when the reply arrives, nothing is shown;
                // getString in show() needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                // The unread list is fetched on the current thread, only after all messages have
                // arrived.
                List<MG_UserMsgM> unread = mApiExcutor.excuteOnCurrentThread(Api.getUnReadMessage, null, params);
                show((List<MG_UserMsgM>) returnValue.result, unread);
            }
        }, params);
    }

    /**
     * One row for each kind that has messages: its name, its unread count, its latest text
     * (queryAllMessage gives the oldest first, so the last of a kind is its latest).
     */
    private void show(List<MG_UserMsgM> all, List<MG_UserMsgM> unread) {
        kinds.clear();
        rows.clear();
        // Example: all = [alarm "a", location "x", alarm "b"] and unread = [alarm "b"]. k=0 gives
        // the row "alarm title (1)\nb" and k=2 gives "location title\nx". Every other kind has no
        // message and is skipped.
        for (int k = 0; k < KINDS.length; k++) {
            MG_UserMsgM latest = null;
            int unreadCount = 0;
            if (all != null) {
                for (MG_UserMsgM msg : all) {
                    if (KINDS[k].equals(kindOf(msg))) {
                        // Each match overwrites the last one, so the final match in list order
                        // wins.
                        latest = msg;
                    }
                }
            }
            // A kind with no message gets no row, even if unread holds messages of that kind.
            if (latest == null) {
                continue;
            }
            if (unread != null) {
                for (MG_UserMsgM msg : unread) {
                    if (KINDS[k].equals(kindOf(msg))) {
                        unreadCount++;
                    }
                }
            }
            kinds.add(KINDS[k]);
            // The count is appended only when it is positive. The second line is Context, or Title
            // when Context is null.
            rows.add(getString(TITLES[k]) + (unreadCount > 0 ? " (" + unreadCount + ")" : "")
                    + "\n" + (latest.Context != null ? latest.Context : latest.Title));
        }
        adapter.notifyDataSetChanged();
        // The empty text shows only when no kind produced a row.
        tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A message's kind: its Desc tag, else its MsgType when 1 or 2, else -1. */
    private static Object kindOf(MG_UserMsgM msg) {
        // The Desc tag is checked first, so a tagged message counts under its tag even when its
        // MsgType is 1 or 2.
        for (Object kind : KINDS) {
            if (kind.equals(msg.Desc)) {
                return kind;
            }
        }
        // A MsgType other than 1 or 2 falls to -1, the last, catch-all entry of KINDS.
        return msg.MsgType == 1 || msg.MsgType == 2 ? (Object) msg.MsgType : (Object) (-1);
    }
}
