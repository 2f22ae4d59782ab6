/*
 * Shows the watch's alarm clocks as a list of exactly eight rows, with a save button as the list
 * footer, and lets the user change each row's time in a 24-hour picker. onStart loads the alarms
 * of the current bound device, pads or trims them to eight and numbers them. Edits change the
 * loaded entities in place, and the button sends the whole list back. The list field is shared by
 * loading, editing and saving, and it stays null until a load succeeds, so saving does nothing
 * before then.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.SchoolCheckAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock;
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock.SHX520AlarmClockEntity;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.StatedButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 闹钟
 */
public class AlarmClockFragment extends BaseFragment {


    /**
     * Built in code in onCreateView and used as the fragment's whole root view.
     */
    private ListView listView;
    /**
     * Replaced on each successful load, so it is null until the first response arrives.
     */
    private SchoolCheckAdapter schoolCheckAdapter;
    /**
     * Holds exactly eight entries after a successful load; the picker edits these objects
     * directly, so the next save sends them.
     */
    private List<SHX520AlarmClockEntity> list = null;


    @Override
    public void initNavBar(View navBar) {
        super.initNavBar(navBar);

        ((TextView) navBar.findViewById(R.id.center_text)).setText(R.string.function_alarm_clocks);
        navBar.findViewById(R.id.rl_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        listView = new ListView(context);

        listView.setSelector(R.drawable.listview_item_selector);
        listView.setBackgroundColor(Color.WHITE);
        FrameLayout layout = new FrameLayout(context);
        // The footer row is 100dp tall and the button inside it is 40dp, centred vertically.
        layout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 100)));
        StatedButton button = new StatedButton(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 40));
        // The side margins equal the button height in pixels; at a density of 2 the 40dp height is
        // 80px, so each margin is 80px.
        layoutParams.leftMargin = layoutParams.height;
        layoutParams.rightMargin = layoutParams.height;
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setText(R.string.save);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(ScreenUtils.dip2px(context, 5));
        drawable.setColor(context.getResources().getColor(R.color.tab_bg));
        button.setBackgroundDrawable(drawable);
        layout.addView(button);
        listView.addFooterView(layout);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarmClocks();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is added after the adapter rows, so its position equals the adapter
                // count; clicks on it open no picker.
                if (position == schoolCheckAdapter.getCount()) {
                    return;
                }
                // The picker opens on the entity's current hour and getS value, and the callback
                // writes the chosen values back to that same object.
                final SHX520AlarmClockEntity AlarmClock = (SHX520AlarmClockEntity) schoolCheckAdapter.getItem(position);
                TimePickerDialog dlg = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        AlarmClock.setH(hourOfDay);
                        AlarmClock.setS(minute);
                        // Only the on-screen rows are refreshed here; nothing reaches the device
                        // until the save button is pressed.
                        schoolCheckAdapter.notifyDataSetChanged();
                    }
                }, AlarmClock.getH(), AlarmClock.getS(), true);
                dlg.show();

            }
        });
        rootView = listView;

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, which replaces the list and drops any edits that were not saved.
        getAlarmClocks();
    }

    //提交更新闹钟
    private void saveAlarmClocks() {
        // Nothing is sent until a load has produced the list.
        if (list != null) {
            mApiExcutor.excuteWithRetrofit(Api.SHX5200SetAlarmclock, new ApiAction<String>() {

                @Override
                public Call<String> request(String api, Class parseClazz, HttpCallback callBack) {
                    // The reply is read as a plain string, which isSuccessed then checks.
                    callBack.setResultParseSetting(false, String.class);

                    Map<String, Object> parm = new HashMap<>();
                    SHX520Alarmclock alarmclock = new SHX520Alarmclock();
                    alarmclock.setSHX520AlarmClockEntity(list);
                    // The device id comes from VellezaConfig.getCurDeviceSerialnumber, while
                    // loading uses the Serialnumber of the bound device.
                    alarmclock.set_id(VellezaConfig.getCurDeviceSerialnumber());
                    parm.put("SHX520AlarmClock", alarmclock);
                    return mNetHelper.invoke(api, false, NetHelper.prepareParams(parm), parseClazz, callBack);
                }

                @Override
                public boolean isSuccessed(String result) {
                    // Success only when the reply exactly equals this fixed confirmation text; any
                    // other reply, including a null one, shows the failure toast.
                    return "命令提交成功".equals(result);
                }

                @Override
                public void response(ReturnValue<String> result) {

                    ToastUtil.showToastCenter(context, result.isSuccess ? R.string.tips_data_operation_success : R.string.tips_data_operation_fail);
                }
            });
        }
    }


    //查询已设置的闹钟
    private void getAlarmClocks() {
        // With no bound device the list stays as it was and no request is made.
        final Device_Bind db = VellezaConfig.getCurDeviceBind();
        if (db != null) {
            mApiExcutor.excuteWithRetrofit(Api.SHX520Getalarmclock, new ApiAction<SHX520Alarmclock>() {
                @Override
                public Call<SHX520Alarmclock> request(String api, Class parseClazz, HttpCallback callBack) {

                    callBack.setResultParseSetting(false, SHX520Alarmclock.class);
                    // The serial number is placed into a single-quoted JSON-like string body.
                    return mNetHelper.invoke(api, false, String.format("{'Serialnumber':'%s'}", db.Serialnumber), parseClazz, callBack);
                }


                @Override
                public void response(ReturnValue<SHX520Alarmclock> value) {
                    if (value.isSuccess) {
                        final SHX520Alarmclock parseObject = (SHX520Alarmclock) value.result;
                        // A missing list in the reply is replaced by an empty one, which the
                        // padding below then fills.
                        list = parseObject.getSHX520AlarmClockEntity();
                        if (list == null) {
                            list = new ArrayList<SHX520AlarmClockEntity>();
                        }

                        // Fixes the length at eight: a reply with 3 entries gets 5 default entries
                        // appended, and one with 10 keeps only the first 8, as a subList view.
                        if (list.size() < 8) {
                            for (int i = list.size(); i < 8; i++) {
                                list.add(new SHX520AlarmClockEntity());
                            }
                        } else if (list.size() > 8) {
                            //这里只取前八个
                            list = list.subList(0, 8);
                        }

                        // Numbers the rows 1 to 8 in list order, overwriting any index the server
                        // sent.
                        int itemIndex = 1;
                        for (SHX520AlarmClockEntity entity : list) {
                            entity.setIndex(itemIndex++);
                        }
                        // A new adapter is built for each load, so the item-click handler always
                        // reads the current list.
                        schoolCheckAdapter = new SchoolCheckAdapter(list, context);

                        listView.setAdapter(schoolCheckAdapter);


                    }
                }
            });
        }


    }

}
