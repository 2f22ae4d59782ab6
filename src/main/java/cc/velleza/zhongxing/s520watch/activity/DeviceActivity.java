/*
 * Shows the settings screen for the currently selected watch and keeps its switches, number fields
 * and labels in step with the server. onCreate wires every view, hides rows by device type, and
 * starts three background reads: expiry date, fall-alarm state and firewall state. onResume then
 * calls loadDeviceDetail, which refreshes the push setting and the device config. Each switch or
 * button sends one request through mApiExcutor and updates the UI in the ApiAction response
 * callback. The alarm switches share the AlarmMessageFilter set and a PushSetting object, which
 * onTheSwitchChanged rewrites and stores locally before changePushSetting sends it.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.ExpandProtocol_582;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_extend;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.PushSetting;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.service.PopSocket;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.JSONHelper;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.jaeger.library.StatusBarUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置二级页面
 */
public class DeviceActivity extends BaseActivity {
    /**
     * The four alarm-message switches (bluetooth disconnection, record, security area, SOS) share
     * one listener from initAlarmMessageSwitch, and each maps to filter codes handled in
     * onTheSwitchChanged.
     */
    private SwitchView switch_bluetooth_disconnection;
    private RelativeLayout layout_user_info;
    private RelativeLayout layout_text_push;//推送设置
    private RelativeLayout layout_timing_set;
    private SwitchView switch_record_messge;
    private RelativeLayout layout_remote_switch;
    private Button btn_switch_on;
    private Button btn_switch_off;
    private SwitchView switch_sleep;
    private SwitchView switch_security_area;
    private SwitchView switch_sos;
    private Button btn_exit;
    private RelativeLayout layout_push_switch;
    private RelativeLayout layout_deviceLock_switch;
    private RelativeLayout layout_warn_switch;
    /**
     * Filled only by loadDeviceDetail's response and null until it succeeds; the device-lock and
     * sleep switches refuse to send a request while it is null.
     */
    private SHX520Device_Config shx520Config;
    private RelativeLayout layout_firewall_switch;
    private SwitchView switch_fairwall;
    private RelativeLayout layout_sos_switch;
    private RelativeLayout layout_bluetooth_disconnection_switch;
    private RelativeLayout layout_security_area_switch;
    private RelativeLayout layout_record_switch;

    /**
     * True while the family-number panel is hidden; ClickButton flips it on each tap of the
     * pull-down row.
     */
    private boolean layout_flag = true;
    private LinearLayout layout = null;
    private ImageButton imageButton_setting = null;//编辑按钮
    private ImageButton imageButton_return = null; //返回按钮
    private Button button_pull_open = null;//设备命名按钮
    private PopupWindow popupWindow = null;//遮罩层
    private EditText editText = null;//弹出命名
    private View popView = null;//获取弹窗布局
    private Button button_sure = null;//确定按钮
    private Button button_cancel = null;//取消按钮
    private View convertView = null;//获取资源
    private ImageButton imageButton_pull = null;//亲情号码下拉框按钮
    private EditText editText_father = null;//父亲号码
    private EditText editText_mother = null;//母亲号码
    private EditText editText_sos = null;//SOS号码
    private EditText editText_listener = null;//监听号码
    private Button button_save = null;//号码保存按钮
    private SwitchView switch_push = null;//推送开关
    private SwitchView switch_warn = null;
    private SwitchView switch_device_lock = null;
    private RelativeLayout layout_update = null;//检测更新
    private RelativeLayout layout_reset_setting = null;//重置出厂设置
    private RelativeLayout layout_feedback = null, layout_our = null;//反馈意见 关于我们
    private RelativeLayout layout_updatepassword = null;//修改密码
    private RelativeLayout layout_daily_reminders = null;//日常提醒
    private String nameString;
    private String loginName;
    private String oldpassword;
    private String newpassword;
    private PopupWindow pWindow;
    private Intent intent = null;
    /**
     * Read once in onCreate, so a device change made elsewhere is not seen until the screen is
     * recreated.
     */
    private Device curDevice;
    private Device device_result;
    /**
     * Holds 1 or 0 from the last switch_warn change; setFallWarnning reads it on its worker thread
     * and again in its response to undo a failed change.
     */
    private byte isOpen;
    /**
     * Expiry date of the device, set by getEquipment's response.
     */
    private Date date;
    private DBManager dbHelper;
    private int index;

    /**
     * Shared click handler dispatching on view id; views registered with it whose id has no case,
     * such as layout_text_push, do nothing on click.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_daily_reminders: //日常提醒
                    Intent intent1 = new Intent(context, DailyRemindersActivity.class);
                    startNewActivityPageToggle(intent1);
                    break;
                case R.id.layout_user_info:
                    Intent intent2 = new Intent(context, InfoActivity.class);
                    startNewActivityPageToggle(intent2);
                    break;
                case R.id.btn_exit:
                    VellezaConfig.Logout(context, null);
                    break;
                case R.id.layout_timing_set:
                    Intent timing_set = new Intent(context, TimingPowerManageActivity.class);
                    timing_set.putExtra("config", shx520Config);
                    startNewActivityPageToggle(timing_set);
                    break;
                // Remote power on/off is sent only while VellezaConfig reports the device online;
                // otherwise a centred toast is shown and nothing is sent.
                case R.id.btn_switch_on:
                    if (VellezaConfig.isCurDeviceOnLine())
                        power_switch(1);
                    else {
                        ToastUtil.showToastCenter(context, R.string.tips_device_no_online);
                    }
                    break;
                case R.id.btn_switch_off:
                    if (VellezaConfig.isCurDeviceOnLine())
                        power_switch(0);
                    else {
                        ToastUtil.showToastCenter(context, R.string.tips_device_no_online);
                    }
                    break;

            }
        }
    };


    /**
     * Alarm codes whose push messages are muted; -1 stands for voice messages (see Push_VoiceMsg)
     * and is kept out of the array sent to the server.
     */
    private HashSet<Integer> AlarmMessageFilter;


    /**
     * 初始化屏蔽消息开关
     */
    private void initAlarmMessageSwitch() {

        // With no stored setting a fresh PushSetting is used, and the null check on setting
        // further down then turns every switch on.
        PushSetting setting = VellezaConfig.get(VellezaConfig.Config.UserPushMessageSetting, PushSetting.class);
        PushSetting pushSetting = setting == null ? new PushSetting() : setting;
        //监听各个开关的值的变化
        if (switch_bluetooth_disconnection.getSwitchChangeListener() == null) {
            // The listener is attached only while switch_bluetooth_disconnection has none, so it
            // is created once and keeps the PushSetting object from that first call; later calls
            // do not replace it.
            final PushSetting mPushSetting = pushSetting;
            SwitchView.OnSwitchChangeListener listener = new SwitchView.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(View v, boolean isOn) {

                    onTheSwitchChanged(v.getId(), isOn, mPushSetting);

                    changePushSetting(mPushSetting, (SwitchView) v);
                }
            };


            switch_bluetooth_disconnection.setOnSwitchChangeListener(listener);

            switch_record_messge.setOnSwitchChangeListener(listener);

            switch_security_area.setOnSwitchChangeListener(listener);

            switch_sos.setOnSwitchChangeListener(listener);

        }
        // Lazily created because loadDeviceDetail's response can call this method again before any
        // switch has changed.
        if (AlarmMessageFilter == null)
            AlarmMessageFilter = new HashSet<>();
        if (pushSetting != null) {
            //点过录音开关
            if (!pushSetting.Push_VoiceMsg) {
                // Push_VoiceMsg false maps to -1 in the filter, the same marker onTheSwitchChanged
                // uses for the record switch.
                AlarmMessageFilter.add(-1);
            } else AlarmMessageFilter.remove(-1);
            //点过某个开关-----sos
            if (pushSetting.DisableAlarmPudh != null && pushSetting.DisableAlarmPudh.length > 0) {

                // Codes are only added here, never cleared, so the set holds the union of what
                // every call has read until a switch removes a code.
                for (int code :pushSetting.DisableAlarmPudh
                     ) {

                    AlarmMessageFilter.add(code);
                }
            }
        }

        // A switch shows on when there is no stored setting or its code is absent from the filter;
        // e.g. a filter of {52} turns only the bluetooth switch off.
        switch_bluetooth_disconnection.setSwitchStatus(setting == null || !AlarmMessageFilter.contains(52));
        switch_record_messge.setSwitchStatus(setting == null || !AlarmMessageFilter.contains(-1));
        // && binds tighter than ||, so the security-area switch shows on when the setting is
        // missing or when neither 86 nor 85 is muted.
        switch_security_area.setSwitchStatus(setting == null || !AlarmMessageFilter.contains(86) && !AlarmMessageFilter.contains(85));
        switch_sos.setSwitchStatus(setting == null || !AlarmMessageFilter.contains(1));


    }

    /**
     * Action of the broadcast sent after a successful factory reset in resetFactory.
     */
    public static final String ACTION_RESET_FACTORY = "cc.velleza.zhongxing.s520watch.Action_Reset_Factory";



    /**
     * Colours the status bar with the tab background colour and the alpha held by the base class.
     */
    @Override
    protected void setStatusBar() {
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }

    /**
     * Order matters here: views must be found before listeners and visibility rules use them, and
     * the startup requests at the end need textView_time and switch_warn already assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // May be null when no device is selected; the visibility rules and the device-name label
        // are then skipped.
        curDevice = VellezaConfig.getCurDevice();

        switch_bluetooth_disconnection = (SwitchView) findViewById(R.id.switch_bluetooth_disconnection);
        switch_security_area = (SwitchView) findViewById(R.id.switch_security_area);
        switch_record_messge = (SwitchView) findViewById(R.id.switch_record_messge);
        switch_sos = (SwitchView) findViewById(R.id.switch_sos);


        layout_user_info = (RelativeLayout) findViewById(R.id.layout_user_info);//用户信息
        layout_daily_reminders = (RelativeLayout) findViewById(R.id.layout_daily_reminders);//日常控制

        layout_text_push = (RelativeLayout) findViewById(R.id.layout_text_push);//推送设置
        layout_timing_set = (RelativeLayout) findViewById(R.id.layout_timing_set);//定时设置
        layout_remote_switch = (RelativeLayout) findViewById(R.id.layout_remote_switch);//远程开关
        layout_firewall_switch = (RelativeLayout) this.findViewById(R.id.layout_firewall_switch);
        layout_sos_switch = (RelativeLayout) this.findViewById(R.id.layout_sos_switch);
        layout_bluetooth_disconnection_switch = (RelativeLayout) this.findViewById(R.id.layout_bluetooth_disconnection_switch);
        layout_record_switch = (RelativeLayout) this.findViewById(R.id.layout_record_switch);
        layout_security_area_switch = (RelativeLayout) this.findViewById(R.id.layout_security_area_switch);
        // The power buttons are looked up inside the remote-switch row, so they share its
        // visibility.
        btn_switch_on = (Button) layout_remote_switch.findViewById(R.id.btn_switch_on);
        btn_switch_off = (Button) layout_remote_switch.findViewById(R.id.btn_switch_off);


        switch_sleep = (SwitchView) layout_timing_set.findViewById(R.id.switch_sleep);//定时设置


        switch_device_lock = (SwitchView) findViewById(R.id.switch_device_lock);//设备锁
        layout_push_switch = (RelativeLayout) findViewById(R.id.layout_push_switch);
        layout_deviceLock_switch = (RelativeLayout) findViewById(R.id.layout_deviceLock_switch);
        layout_warn_switch = (RelativeLayout) findViewById(R.id.layout_warn_switch);
        switch_fairwall = (SwitchView) findViewById(R.id.switch_fairwall);

        // Registered with the shared handler, which has no case for this id, so the row itself
        // reacts to no click; the lock is driven by switch_device_lock.
        layout_deviceLock_switch.setOnClickListener(mOnClickListener);

        btn_exit = (Button) findViewById(R.id.btn_exit);

        layout_text_push.setOnClickListener(mOnClickListener);
        layout_timing_set.setOnClickListener(mOnClickListener);

        btn_switch_on.setOnClickListener(mOnClickListener);
        btn_switch_off.setOnClickListener(mOnClickListener);
        btn_exit.setOnClickListener(mOnClickListener);

        layout_user_info.setOnClickListener(mOnClickListener);

        layout_daily_reminders.setOnClickListener(mOnClickListener);


        // Sends klock 1 or 0 for the current serial number and then reloads the device detail, so
        // the switch ends up showing the server's KeyLockState.
        switch_device_lock.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View v, boolean isOn) {

                logger.w("switch_device_lock", "shx520Config=" + shx520Config);
                // shx520Config is non-null only after loadDeviceDetail has succeeded, so toggling
                // before that shows a failure toast and sends nothing.
                if (shx520Config != null) {
                    final Map map = new HashMap();
                    map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    map.put("klock", isOn ? 1 : 0);
                    logger.w("switch_device_lock", "test1");
                    // The map is built on the UI thread and read by request() on the worker
                    // thread; the response shows the raw result text.
                    mApiExcutor.excuteOnNewThread(Api.SHX520KeylockSet, new ApiAction<String>() {
                        @Override
                        public String request(int action) {
                            return mNetHelper.invoke(action, map, String.class, context);
                        }

                        @Override
                        public void response(ReturnValue rv) {

                            logger.w("SHX520KeylockSet", "test4");
                            ToastUtil.show(context, rv.result.toString());
                            // Reloading also resets switch_device_lock from the server's
                            // KeyLockState, which undoes a change the device did not accept.
                            loadDeviceDetail();
                        }
                    }, null);

                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }
        });
        // Sends the on/off flag together with the stored power times, falling back to default
        // hours and minutes for times that are empty.
        switch_sleep.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View v, boolean isOn) {
                logger.w("switch_sleep", "shx520Config=" + shx520Config);
                if (shx520Config != null) {
                    // An empty time becomes " : ", which split(":") turns into {" ", " "}, so each
                    // half then matches the " " default check below.
                    String watchOFFtime = TextUtils.isEmpty(shx520Config.getPowerOnTime()) ? " : " : shx520Config.getPowerOnTime();
                    String watchONTime = TextUtils.isEmpty(shx520Config.getPowerOffTime()) ? " : " : shx520Config.getPowerOffTime();
                    String[] watchOFF = watchOFFtime.split(":");
                    String[] watchON = watchONTime.split(":");

                    final Map map = new HashMap();
                    map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    map.put("flag", isOn ? 1 : 0);
                    try {
                        // Example: an empty on-time gives OpenHour 6 and OpenMin 0, an empty
                        // off-time gives CloseHour 11 and CloseMin 30, and "07:45" gives 7 and 45.
                        map.put("OpenHour", " ".equals(watchOFF[0]) ? 6 : Integer.valueOf(watchOFF[0]));
                        map.put("OpenMin", " ".equals(watchOFF[1]) ? 0 : Integer.valueOf(watchOFF[1]));
                        map.put("CloseHour", " ".equals(watchON[0]) ? 11 : Integer.valueOf(watchON[0]));
                        map.put("CloseMin", " ".equals(watchON[1]) ? 30 : Integer.valueOf(watchON[1]));
                    } catch (NumberFormatException e1) {
                        // A part that is not a number stops the remaining puts; the request is
                        // still sent with the keys filled so far.
                        e1.printStackTrace();

                    }

                    logger.w("switch_sleep", "test1");
                    // The response reloads the device detail whatever the result, so switch_sleep
                    // returns to the server's PowerState.
                    mApiExcutor.excuteOnNewThread(Api.SHX520SetSleepTime, new ApiAction<String>() {
                        @Override
                        public String request(int action) {

                            return mNetHelper.invoke(action, map, String.class, context);
                        }

                        @Override
                        public void response(ReturnValue rv) {
                            logger.w("switch_sleep", "test4");
                            if (rv.isSuccess) {
                                ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));
                            } else {
                                ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                            }
                            loadDeviceDetail();
                        }
                    }, null);

                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);

                }
            }
        });

        // Rows shown by default in the layout stay visible unless a case hides them; types not
        // listed here keep the layout's defaults.
        if (curDevice != null) {
            switch (curDevice.getSupportDeviceType()) {
                // This type shows daily reminders and the device lock and hides every
                // remote-control and alarm-message row.
                case S4GWatch:

                    layout_daily_reminders.setVisibility(View.VISIBLE);
                    layout_text_push.setVisibility(View.GONE);
                    layout_timing_set.setVisibility(View.GONE);
                    layout_remote_switch.setVisibility(View.GONE);
                    layout_firewall_switch.setVisibility(View.GONE);
                    layout_sos_switch.setVisibility(View.GONE);
                    layout_bluetooth_disconnection_switch.setVisibility(View.GONE);
                    layout_security_area_switch.setVisibility(View.GONE);
                    layout_record_switch.setVisibility(View.GONE);
                    layout_warn_switch.setVisibility(View.GONE);
                    layout_deviceLock_switch.setVisibility(View.VISIBLE);
                    break;
                case S206Watch:
                    layout_text_push.setVisibility(View.GONE);
                    layout_timing_set.setVisibility(View.GONE);
                    layout_remote_switch.setVisibility(View.GONE);
                    layout_warn_switch.setVisibility(View.GONE);
                    break;
                case S520Watch:
                    layout_text_push.setVisibility(View.GONE);
                    layout_timing_set.setVisibility(View.GONE);
                    layout_remote_switch.setVisibility(View.GONE);
                    layout_warn_switch.setVisibility(View.GONE);
                    break;
                // Only the fall warning row is forced visible for this type; all other rows keep
                // their layout visibility.
                case S520WatchWithWiFi:
                    layout_warn_switch.setVisibility(View.VISIBLE);
                    break;
                // For this type and S582Watch the lock switch is hidden while the device is
                // offline, so it can only be toggled when a command can reach the device.
                case S521Watch:
                    layout_deviceLock_switch.setVisibility(View.VISIBLE);
                    layout_warn_switch.setVisibility(View.GONE);
                    if (!VellezaConfig.isCurDeviceOnLine()) {
                        switch_device_lock.setVisibility(View.GONE);
                        ToastUtil.showToastCenter(context, R.string.tips_device_no_online);
                    } else {
                        switch_device_lock.setVisibility(View.VISIBLE);
                    }
                    break;
                case S582Watch:
                    layout_deviceLock_switch.setVisibility(View.VISIBLE);
                    layout_warn_switch.setVisibility(View.GONE);
                    if (!VellezaConfig.isCurDeviceOnLine()) {
                        switch_device_lock.setVisibility(View.GONE);
                        ToastUtil.showToastCenter(context, R.string.tips_device_no_online);
                    } else {
                        switch_device_lock.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }


        layout = (LinearLayout) findViewById(R.id.layout_familyprotect);
        imageButton_setting = (ImageButton) findViewById(R.id.imageButton_setting);
        // The settings button of the shared title bar is hidden, not removed, so the title keeps
        // its layout.
        imageButton_setting.setVisibility(View.INVISIBLE);//去掉标题栏的设置按钮
        imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
        button_pull_open = (Button) findViewById(R.id.button_pull_open);
        if (curDevice != null) {
            button_pull_open.setText(curDevice.getDeviceName());
        }
        imageButton_pull = (ImageButton) findViewById(R.id.imageButton_pull_down);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The reward-name popup layout is reused as the device-name dialog; its hint and title are
        // replaced below.
        popView = inflater.inflate(R.layout.layout_step_rewards, null);
        convertView = inflater.inflate(R.layout.activity_device, null);
        button_sure = (Button) popView.findViewById(R.id.id_buttonSend);
        button_cancel = (Button) popView.findViewById(R.id.id_buttonCancel);
        editText = (EditText) popView.findViewById(R.id.id_edRewardName);
        editText.setHint(R.string.hint_input_devName);
        ((TextView) popView.findViewById(R.id.id_tvZoneTitle)).setText(R.string.device_name);
        editText_father = (EditText) findViewById(R.id.edittext_father);
        editText_mother = (EditText) findViewById(R.id.edittext_mother);
        editText_sos = (EditText) findViewById(R.id.edit_sos);
        editText_listener = (EditText) findViewById(R.id.edit_monitor);
        button_save = (Button) findViewById(R.id.button_save);
        switch_push = (SwitchView) findViewById(R.id.switch_push);
        switch_warn = (SwitchView) findViewById(R.id.switch_warn);
        // Starts on until getFallWarnningFeedBackFromServive reads the stored state from the
        // server.
        switch_warn.setSwitchStatus(true);

        layout_update = (RelativeLayout) findViewById(R.id.layout_update);


        // Shows the app name followed by the installed version name, or "null" when the package
        // has none.
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            String versionName = mPackageInfo.versionName == null ? "null"
                    : mPackageInfo.versionName;
            tv_version.setText(getResources().getString(R.string.app_name) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);//反馈
        layout_our = (RelativeLayout) findViewById(R.id.layout_about);//关于我们
        layout_reset_setting = (RelativeLayout) findViewById(R.id.layout_reset_setting);//重置出厂设置
        layout_updatepassword = (RelativeLayout) findViewById(R.id.layout_update_password);
        // Assigned before getEquipment is called, because that request's response writes the
        // expiry date into it.
        textView_time = (TextView) findViewById(R.id.equipment_time);
        //找出设备过期时间
        getEquipment();
        // Both requests run on worker threads, and their responses touch views that exist by this
        // point.
        getFallWarnningFeedBackFromServive();

        layout_updatepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent updatepassword = new Intent(context, ChangePasswordActivity.class);
                startActivity(updatepassword);


            }
        });
        layout_feedback.setOnClickListener(new View.OnClickListener() {//点击意见反馈
            @Override
            public void onClick(View v) {
                intent = new Intent(DeviceActivity.this, FeedBackActivity.class);
                startNewActivityPageToggle(intent);
            }
        });
        layout_our.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {//关于我们
                intent = new Intent(DeviceActivity.this, AboutActivity.class);
                startNewActivityPageToggle(intent);

            }
        });

        // The reset is sent only after the user confirms; the negative button just closes the
        // dialog.
        layout_reset_setting.setOnClickListener(new View.OnClickListener() {//重置出厂设置
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);//提醒生成对话框实例（AlertDialog的对象）
                dialog.setTitle(getResources().getString(R.string.setting));
                dialog.setMessage(getResources().getString(R.string.isnot_return));
                dialog.setPositiveButton(
                        getResources().getString(R.string.sure), //第一个按钮的内容
                        new DialogInterface.OnClickListener() {//第一个按钮的事件监听
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                resetFactory();

                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();//显示出来
            }
        });

        // Always reports the app as current; no update check is made.
        layout_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(DeviceActivity.this, getResources().getString(R.string.islast), Toast.LENGTH_SHORT).show();

            }
        });

        // A missing stored value counts as off.
        isMessagePush = VellezaConfig.getFromConfig(context, "isMessagePush", Boolean.class);//获取本地消息推送

        if (isMessagePush != null && isMessagePush) {
            switch_push.setSwitchStatus(true);
        } else {
            switch_push.setSwitchStatus(false);
        }

        // The popup fills the screen and is focusable so the EditText inside it can take input.
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
        // initViews wires the back button; it needs imageButton_return, assigned above.
        initViews();

        //推送逻辑
        switch_push.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            // The parameter is true when the switch is turned on: it then schedules a repeating
            // alarm broadcast to XSKSystemBroadcastReceiver every 12000 ms, and otherwise cancels
            // it.
            @Override
            public void onSwitchChanged(View v, boolean isOFF) {

                try {
                    // The cancel call uses an Intent built the same way (same action and OPTION
                    // extra) so it matches the one scheduled.
                    Intent i = new Intent(XSKSystemBroadcastReceiver.ACTION);
                    i.putExtra("OPTION", 1);
                    enablePushMessage(isOFF);//开关控制privatemessage的获取

                    if (isOFF == true) {
                        RunningTaskUtils.runTimerAlarmTask(context, i, 12000L);
                        logger.e("onSwitchChanged()", "定时服务开启");
                    } else {
                        RunningTaskUtils.cancelTimerAlarmTask(context, i);
                        logger.e("onSwitchChanged()", "定时服务关闭");
                        // Turning push off also clears the cached user map in PopSocket.
                        PopSocket.UsrMap.clear();
                    }
                    VellezaConfig.putInConfig(context, "isMessagePush", isOFF);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Updates code 53 in the alarm filter, sends the push setting, then sends the fall-alarm
        // command with isOpen; each request can revert the switch when it fails.
        switch_warn.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View v, boolean isOn) {
                if (isOn) isOpen = 1;
                else isOpen = 0;

                // Uses a freshly read PushSetting rather than the one captured by the alarm-switch
                // listener.
                PushSetting setting = VellezaConfig.get(VellezaConfig.Config.UserPushMessageSetting, PushSetting.class);
                if (setting == null) setting = new PushSetting();


                onTheSwitchChanged(switch_warn.getId(), isOn, setting);

                changePushSetting(setting, (SwitchView) v);
                // isOpen was set at the top of this listener, before setFallWarnning's worker
                // thread reads it.
                setFallWarnning();
            }
        });


        // Sends the firewall flag and, one second after any response, rereads the firewall state
        // so the switch shows the server's value.
        switch_fairwall.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View v, final boolean isOn) {
                mApiExcutor.excuteOnNewThread(Api.SHX520FireWallSetting,
                        new ApiAction<String>() {
                            @Override
                            public String request(int action) {
                                Map map = new HashMap();
                                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                                // Flag is put as a boolean, unlike the 1/0 integers the other
                                // switches send.
                                map.put("Flag", isOn);
                                return mNetHelper.invoke(action,
                                        map,
                                        String.class,
                                        context);

                            }

                            @Override
                            public boolean isSuccessed(String result) {
                                return super.isSuccessed(result);
                            }

                            @Override
                            public void response(ReturnValue rv) {

                                if (rv.isSuccess) {
                                    ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));
                                }
                                // Posted to a Handler made on the thread that runs response(),
                                // delaying the reread by 1000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initFirewallState();
                                    }
                                }, 1 * 1000);

                            }
                        },
                        null);
            }
        });
        // The alarm switches first show the locally stored setting; loadDeviceDetail replaces it
        // with the server's after onResume.
        initAlarmMessageSwitch();
        initFirewallState();
    }


    /**
     * Reloads detail on every return to the screen, so changes made on pages opened from here show
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDeviceDetail();
    }

    /**
     * state is 1 for on and 0 for off; the result is shown as a success or failure toast, and
     * nothing on screen changes.
     */
    private void power_switch(final int state) {
        mApiExcutor.excuteOnNewThread(Api.SHX520RemotePowerSet, new ApiAction<String>() {
            @Override
            public String request(int action) {
                Map map = new HashMap();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                map.put("power", state);
                return mNetHelper.invoke(action, map, String.class, context);
            }

            @Override
            public void response(ReturnValue rv) {

                if (rv.isSuccess) {
                    ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));

                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                }

            }
        }, null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device, menu);
        return true;
    }


    /**
     * Wires the title bar's back button to returnBefore, which closes the screen.
     */
    @Override
    protected void initViews() {
        imageButton_return.setOnClickListener(new View.OnClickListener() {//返回按钮

            @Override
            public void onClick(View v) {

                returnBefore();
            }
        });

    }

    @Override
    protected void registerListeners() {
    }

    /**
     * Handles taps on the device-name button and the family-number pull-down row by view id.
     */
    public void ClickButton(View view) {
        switch (view.getId()) {
            case R.id.button_pull_open://设备命名按钮
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // The popup button listeners are set again each time the popup opens, replacing
                // the previous ones.
                button_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //显示添加的名字
                        nameString = editText.getText().toString();
                        // getText().toString() yields an empty string for an empty field, and the
                        // name is then saved as "".
                        nameString = nameString == null ? "" : nameString;
                        button_pull_open.setText(nameString);
                        // With no current device the label still changes, but no request is sent
                        // and a toast explains why.
                        if (curDevice != null) {
                            curDevice.setDeviceName(nameString);
                            updateDevice();
                            editText.setText("");
                            popupWindow.dismiss();
                        } else {
                            Toast.makeText(DeviceActivity.this, getResources().getString(R.string.currently_no_equipment), Toast.LENGTH_SHORT).show();
                        }

                        editText.setText("");
                        popupWindow.dismiss();

                    }
                });
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.layout_pull_down://下拉框按钮
                // Opening the panel also attaches the save handler; closing it only hides the
                // panel and swaps the arrow image.
                if (layout_flag) {
                    layout.setVisibility(View.VISIBLE);
                    layout_flag = false;
                    imageButton_pull.setImageResource(R.drawable.pull_open);
                    button_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveNumber();
                        }
                    });
                } else {
                    layout.setVisibility(View.GONE);
                    layout_flag = true;
                    imageButton_pull.setImageResource(R.drawable.pull_down);
                }
                break;
        }
    }


    /**
     * Closes the screen directly, without whatever back handling the base class does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    protected void returnBefore() {//返回方法

        finish();
    }


    /**
     * Sends the four family numbers exactly as typed, empty strings included, for the current
     * serial number.
     */
    public void saveNumber() {

        final Map params = new HashMap();
        String phone = VellezaConfig.getCurDeviceSerialnumber();
        String father = editText_father.getText().toString();
        String mother = editText_mother.getText().toString();
        String sos = editText_sos.getText().toString();
        String monitor = editText_listener.getText().toString();

        params.put("Serialnumber", phone);
        params.put("ButtonNo1", father);
        params.put("ButtonNo2", mother);
        params.put("SOSNo", sos);
        params.put("ListenNo", monitor);

        // Uses the shared NetHelper instance directly rather than the mNetHelper field the other
        // requests use.
        mApiExcutor.excuteOnNewThread(Api.SHX520SetManyPhoneConfig,
                new ApiAction<String>() {

                    @Override
                    public String request(int action) {

                        return NetHelper.getInstance().invoke(action,
                                params,
                                String.class, context);
                    }

                    @Override
                    public void response(ReturnValue rv) {

                        // On success the detail reload refills the fields from the server; on
                        // failure nothing is shown and the typed values stay.
                        if (rv.isSuccess) {

                            Toast.makeText(DeviceActivity.this, context.getResources().getString(R.string.tips_data_operation_success), Toast.LENGTH_SHORT).show();
                            loadDeviceDetail();
                        }

                    }

                    @Override
                    public boolean isSuccessed(String result) {
                        return super.isSuccessed(result);
                    }


                }, null);


    }


    /**
     * Sends the new device name read from nameString, which ClickButton sets before calling here.
     */
    public void updateDevice() {

        ApiExcutor excutor = ApiExcutor.newInstance(context);
        final Map parmas = new HashMap();
        // With no current device the map stays empty and the request is still sent.
        if (curDevice != null) {
            parmas.put("Serialnumber", curDevice.SerialNumber);
            parmas.put("DeviceName", nameString);
        }
        excutor.excuteOnNewThread(Api.UpdateDeviceName, new ApiAction<String>() {

            @Override
            public String request(int action) {

                return NetHelper.getInstance().invoke(action,
                        parmas,
                        String.class, context);
            }

            @Override
            public void response(ReturnValue rv) {
                if (rv.isSuccess) {
                    String result = (String) rv.result;
                }


            }

            @Override
            public boolean isSuccessed(String result) {
                return super.isSuccessed(result);
            }


        }, null);

    }


    /**
     * The worker thread first fetches the user's push setting and stores it, then fetches the
     * device detail; the response uses both.
     */
    void loadDeviceDetail() {
        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
            @Override
            public Device request(int action) {
                //找出设备详细信息
                logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");
                // Stored before the device request returns, so initAlarmMessageSwitch in the
                // response reads the fresh setting.
                VellezaConfig.put(VellezaConfig.Config.UserPushMessageSetting,
                        mNetHelper.invoke(Api.User_PushSetting_get, "", PushSetting.class, context));
                final Map map = new HashMap();
                map.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());
                return NetHelper.getInstance().invoke(action, map, Device.class, context);
            }

            @Override
            public void response(ReturnValue rv) {
                // Kept in a field so the last fetched device stays reachable after the response.
                device_result = null;
                device_result = (Device) rv.result;

                logger.i("loadDeviceDetail()", "获取完毕！result: " + device_result);
                // Runs before the success check, so the alarm switches refresh even when the
                // device request fails.
                initAlarmMessageSwitch();
                if (rv.isSuccess) {
                    // A missing config leaves shx520Config null, which blocks the lock and sleep
                    // switches until a later reload succeeds.
                    SHX520Device_Config configTmp = device_result.getSHX520Device_Config();
                    boolean hasConfig = configTmp != null;
                    shx520Config = configTmp;

                    if (hasConfig) {
                        // The device's work mode is passed to VellezaConfig each time detail
                        // loads.
                        VellezaConfig.switchWorkMode(context, configTmp.getWorkMode());
                        switch_sleep.setSwitchStatus(shx520Config.getPowerState() == 1);
                        switch_device_lock.setSwitchStatus(shx520Config.getKeyLockState() == 1);
                    }


                    // Each number falls back to "" when the config or that number is missing,
                    // clearing text the user left in the field.
                    editText_father.setText(hasConfig && configTmp.getButtonNo1() != null ? configTmp.getButtonNo1() : "");
                    editText_mother.setText(hasConfig && configTmp.getButtonNo2() != null ? configTmp.getButtonNo2() : "");
                    editText_sos.setText(hasConfig && configTmp.getSOSNo() != null ? configTmp.getSOSNo() : "");
                    editText_listener.setText(hasConfig && configTmp.getListenNo() != null ? configTmp.getListenNo() : "");
                }

            }
        }, null);


    }

    /**
     * Sends the factory-reset command for the current serial number, and shows a toast instead
     * when no device is selected.
     */
    public void resetFactory() {
        if (VellezaConfig.getCurDevice() == null) {
            ToastUtil.showToastCenter(context, R.string.device_isonline);
        } else {
            final Map map = new HashMap();
            map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
            mApiExcutor.excuteOnNewThread(Api.SHX520Factory, new ApiAction<String>() {

                @Override
                public String request(int action) {

                    return NetHelper.getInstance().invoke(action, map, String.class, context);
                }

                @Override
                public void response(ReturnValue rv) {
                    if (rv.isSuccess) {
                        // Other components can listen for ACTION_RESET_FACTORY to react to the
                        // reset.
                        Intent intent = new Intent(ACTION_RESET_FACTORY);
                        sendBroadcast(intent);
                        Toast.makeText(DeviceActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public boolean isSuccessed(String result) {

                    return super.isSuccessed(result);
                }

            }, null);

        }
    }

    /**
     * 修改密码
     */

    public void changePassword() {
        // The login name and both passwords are read from fields when this method runs and sent as
        // one request.
        final Map map = new HashMap();
        map.put("LoginName", loginName);
        map.put("old_pwd", oldpassword);
        map.put("new_pwd", newpassword);
        mApiExcutor.excuteOnNewThread(Api.UpdatePassword, new ApiAction<String>() {

            @Override
            public String request(int action) {

                return NetHelper.getInstance().invoke(action, map, String.class, context);
            }

            @Override
            public void response(ReturnValue rv) {


                // On success the new password is written to the PopSocket cache, the local
                // database and the stored user list, and the current user entry is replaced.
                if (rv.isSuccess) {
                    PopSocket.UsrMap.put(loginName, newpassword);
                    Toast.makeText(context, context.getResources().getString(R.string.tips_data_operation_success), Toast.LENGTH_SHORT).show();
                    dbHelper = new DBManager(context, DataBaseHelper.dataBaseName, null,
                            DataBaseHelper.VERSION, 3);
                    // Only the first user whose LoginName matches is updated; the loop breaks
                    // after it.
                    List<VellezaUser> userlist = VellezaConfig.getList(VellezaConfig.Config.SimpleUserInfoList, VellezaUser.class);
                    for (VellezaUser u : userlist) {
                        if (loginName.equals(u.LoginName)) {
                            u.setPassWord(newpassword);
                            VellezaConfig.put(VellezaConfig.Config.CurUser, u);
                            dbHelper.insertOrUpdate(loginName, newpassword, 1);//修改数据

                            break;
                        }
                    }
                    VellezaConfig.put(VellezaConfig.Config.SimpleUserInfoList, userlist);
                    ToastUtil.show(context, R.string.update_success);
                    pWindow.dismiss();

                }

            }

            @Override
            public boolean isSuccessed(String result) {

                return super.isSuccessed(result);
            }

        }, null);

    }

    /**
     * Shows the device's expiry date; set by getEquipment's response.
     */
    private TextView textView_time;


    /**
     * Fetches the device detail only to show its expiry date as yyyy-MM-dd after the validity
     * label.
     */
    public void getEquipment() {
        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
            @Override
            public Device request(int action) {
                //找出设备详细信息
                logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");
                final Map map = new HashMap();
                map.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());
                return NetHelper.getInstance().invoke(action, map, Device.class, context);
            }

            @Override
            public void response(ReturnValue rv) {
                Device result = (Device) rv.result;
                logger.i("loadDeviceDetail()", "获取完毕！result: " + result);
                if (rv.isSuccess) {
                    // Example: an expiry on 5 March of a year shows as the validity label followed
                    // by that year and "-03-05".
                    date = result.getOutDatetime();
                    String str = DateUtil.format("yyyy-MM-dd", date);
                    textView_time.setText(getResources().getString(R.string.validity) + str);
                }


            }
        }, null);

    }

    /**
     * Sends command 0011 with one data byte, isOpen, and asks the server to cache
     * {"isOpen":true|false} under the fall-alarm key that getFallWarnningFeedBackFromServive
     * reads.
     */
    private void setFallWarnning() {
        mApiExcutor.excuteOnNewThread(Api.SHX520_Send_Device_Command_V2,
                new ApiAction<String>() {

                    @Override
                    public String request(int action) {

                        // The byte array holds just the value 1 or 0 and is turned into a
                        // JSON-style array for the Data field.
                        byte[] data = new byte[]{isOpen};
                        String code = VellezaConfig.getCurDeviceSerialnumber();

                        JSONObject jodata = new JSONObject();
                        try {
                            jodata.put("isOpen", isOpen == 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The payload is a quoted-string object with single quotes; only the %s
                        // for Data is filled by format, the other values are concatenated in.
                        String s = String.format("{'Serialnumber':'" + code
                                + "','Command':'0011','Data':%s,'Cache_Desc':'"
                                + ExpandProtocol_582.SetFallOffAlarm.getCloudDataKey()
                                + "','Cache_DataSre':'" + jodata.toString() + "'}",
                                JSONHelper.arrayToString(JSONHelper.primitiveTypeArrayToPackagedArray(data, Byte.class, true)));
                        return mNetHelper.invoke(action, s, String.class, context);
                    }

                    @Override
                    public void response(ReturnValue rv) {

                        // A null result gets a generic error toast and no switch change.
                        if (rv == null) {
                            ToastUtil.show(context, "error...");
                            return;
                        }
                        if (rv.isSuccess) {
                            ToastUtil.show(context, R.string.tips_data_operation_success);
                        } else {
                            ToastUtil.show(context, R.string.tips_data_operation_fail);

                        }


                        // On failure the switch is set to the opposite of what was sent, so it
                        // shows the value held before the change.
                        if (!rv.isSuccess) {
                            switch_warn.setSwitchStatus(isOpen != 1);
                        }


                    }
                }, null);
    }


    /**
     * Sends the whole push setting for the current user; sender is the switch that caused the
     * change and is rolled back if the server rejects it.
     */
    private void changePushSetting(final PushSetting mPushSetting, final SwitchView sender) {
        mApiExcutor.excuteOnNewThread(Api.User_PushSetting_Set, new ApiAction<String>() {
            @Override
            public String request(int action) {
                String code = VellezaConfig.getCurUser().getLoginName();
                // AllPush and Push_VoiceMsg are written as bare values; DisableAlarmPudh becomes
                // an array of boxed ints.
                String s = String.format("{'Entity':{'_id':'%s','AllPush':%s,'DisableAlarmPudh':%s,'Push_VoiceMsg':%s}}",
                        code,
                        mPushSetting.AllPush,
                        JSONHelper.arrayToString(JSONHelper.primitiveTypeArrayToPackagedArray(mPushSetting.DisableAlarmPudh, int.class, false)),
                        mPushSetting.Push_VoiceMsg


                );

                return mNetHelper.invoke(action, s, String.class, context);
            }

            @Override
            public boolean isSuccessed(String result) {
                // Only the exact reply "ok" counts as success.
                return "ok".equals(result);
            }

            @Override
            public void response(ReturnValue rv) {
                // On success the filter is rewritten with the switch's current state, which also
                // stores the setting again.
                if (rv.isSuccess) {
                    onTheSwitchChanged(sender.getId(), sender.getSwitchStatus(), mPushSetting);
                } else {
                    // On failure the filter is rewritten with the opposite state first, then the
                    // switch is flipped, so the filter, the stored setting and the switch agree
                    // again.
                    onTheSwitchChanged(sender.getId(), !sender.getSwitchStatus(), mPushSetting);
                    sender.setSwitchStatus(!sender.getSwitchStatus());
                }
            }
        }, null);
    }

    /**
     * 开关变化，设置设备消息过滤
     *
     * @param id
     * @param isON
     */
    private void onTheSwitchChanged(int id, boolean isON, PushSetting setting) {
        // Each switch id adds its codes to the filter when turned off and removes them when turned
        // on; security area uses two codes, 86 and 85.
        switch (id) {
            case R.id.switch_bluetooth_disconnection:
                //蓝牙断开
                if (isON) AlarmMessageFilter.remove(52);
                else AlarmMessageFilter.add(52);
                break;


            case R.id.switch_record_messge://录音
                if (isON) AlarmMessageFilter.remove(-1);
                else AlarmMessageFilter.add(-1);

                break;

            case R.id.switch_security_area://surity area
                if (isON) {
                    AlarmMessageFilter.remove(86);
                    AlarmMessageFilter.remove(85);
                } else {
                    AlarmMessageFilter.add(86);
                    AlarmMessageFilter.add(85);
                }


                break;
            case R.id.switch_sos://sos
                if (isON) AlarmMessageFilter.remove(1);
                else AlarmMessageFilter.add(1);
                break;
            // Code 53 is also set by the fall warning switch, so it goes into the pushed setting
            // together with the other codes.
            case R.id.switch_warn://防护
                if (isON) AlarmMessageFilter.remove(53);
                else AlarmMessageFilter.add(53);


                break;
        }

        // Push_VoiceMsg is true only when -1 is absent from the filter.
        setting.Push_VoiceMsg = !AlarmMessageFilter.contains(-1);
        // -1 is taken out while the array is built so it never reaches DisableAlarmPudh, then put
        // back below. Example: {52, -1, 1} gives Push_VoiceMsg false and an array of 52 and 1, in
        // set order.
        AlarmMessageFilter.remove(-1);
        setting.DisableAlarmPudh = new int[AlarmMessageFilter.size()];
        int i = 0;
        for (int code : AlarmMessageFilter
                ) {
            setting.DisableAlarmPudh[i++] = code;
        }
        // Restoring -1 keeps the in-memory filter and the stored copy below in line with
        // Push_VoiceMsg.
        if (!setting.Push_VoiceMsg) AlarmMessageFilter.add(-1);
        // The filter and the setting are both stored locally here, before any server call.
        VellezaConfig.put(VellezaConfig.Config.AlarmMessageSetting, AlarmMessageFilter);//将过滤的消息保存在本地
        VellezaConfig.put(VellezaConfig.Config.UserPushMessageSetting, setting);
    }

    /**
     * 从服务器上获取防护的反馈
     */
    private void getFallWarnningFeedBackFromServive() {

        // Asks the server for the data cached under the fall-alarm key and sets switch_warn from
        // its isOpen value.
        final String serialnumber = VellezaConfig.getCurDeviceSerialnumber();

        mApiExcutor.excuteOnNewThread(Api.SHX_Get_Device_CommandData,
                new ApiAction<List<Device_extend>>() {
                    @Override
                    public List<Device_extend> request(int action) {
                        // The key list holds one key, the one setFallWarnning writes under.
                        String s = String.format("{'Serialnumber':'%s','keylist':['%s']}",
                                serialnumber,
                                ExpandProtocol_582.SetFallOffAlarm.getCloudDataKey()
                        );

                        return (List) mNetHelper.invokeReturnCollection(action,
                                s,
                                Device_extend.class, context);

                    }

                    @Override
                    public void onError(Throwable err) {

                        super.onError(err);
                    }

                    @Override
                    public void response(ReturnValue rv) {

                        if (rv.isSuccess) {
                            List<Device_extend> extends_list = (List<Device_extend>) rv.result;
                            // Picks the entry matching this serial number and key from the
                            // returned list.
                            Device_extend d_extend = Device_extend.findDevice_extend(
                                    extends_list.toArray(new Device_extend[extends_list.size()]),
                                    serialnumber,
                                    ExpandProtocol_582.SetFallOffAlarm.getCloudDataKey());

                            // A missing entry or empty cache leaves switch_warn at its current
                            // state, which starts as on.
                            if (d_extend == null) return;
                            String cache = d_extend.getConntext();
                            if (cache == null) return;
                            try {
                                JSONObject jo = new JSONObject(cache);
                                // Parsing failure only prints the trace, and the switch keeps its
                                // state.
                                boolean isOpen = jo.getBoolean("isOpen");
                                switch_warn.setSwitchStatus(isOpen);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);

    }

    /**
     * Splits an int into four bytes, most significant first; null gives null.
     */
    public byte[] intTo4bytes(Integer n) {
        if (n == null)
            return null;
        byte b[] = new byte[4];
        // Example: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}; each shift-and-mask keeps one 8-bit
        // slice.
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Reads the device config and treats the firewall as on only when the request succeeds and its
     * flag equals the string "true".
     */
    private void initFirewallState() {
        mApiExcutor.excuteOnNewThread(Api.GetSHX520_Config,
                new ApiAction<SHX520Device_Config>() {
                    @Override
                    public SHX520Device_Config request(int action) {

                        Map map = new HashMap();
                        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                        return mNetHelper.invoke(action,
                                map,
                                SHX520Device_Config.class,
                                context);


                    }

                    @Override
                    public boolean isSuccessed(SHX520Device_Config result) {
                        // Folding the flag into isSuccessed means a failed request and a firewall
                        // that is off both give isSuccess false.
                        return super.isSuccessed(result) && "true".equals(result.getFanghuoqiang());
                    }

                    @Override
                    public void response(ReturnValue rv) {
                        SHX520Device_Config shx520Config = (SHX520Device_Config) rv.result;

                        // The switch follows isSuccess, so a failed request shows the firewall as
                        // off with the matching toast.
                        switch_fairwall.setSwitchStatus(rv.isSuccess);
                        if (rv.isSuccess) {
                            ToastUtil.show(context, R.string.fire_wall_on);
                        } else {
                            ToastUtil.show(context, R.string.fire_wall_off);
                        }


                    }
                }, null);
    }
}
