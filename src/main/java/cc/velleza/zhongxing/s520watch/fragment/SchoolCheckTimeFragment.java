/*
 * Shows and edits a watch device's school entry and leave times and two switches, sending each
 * change to the server through ApiExcutor. onCreateView binds the views and, when a current device
 * exists, StartTime fetches the device details to fill the switches and the HH:mm time labels.
 * Picking a time in a TimePickerDialog stores a zero-padded string in start_time or leave_time,
 * then setEnterTime or setLeaveTime sends it with the device serial number. Toggling the first
 * switch calls searchSchoolCheck with "01" or "00", and toggling the second calls setPFID; both
 * set their switch back if the server reports failure.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.CheckRecorderAdpater;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX002COWResult;
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ElasticTouchListener;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on context being the hosting activity: it is used for findViewById,
 * getSupportFragmentManager and addFragment, and as the Context for dialogs, toasts and network
 * calls. rootView and mApiExcutor are inherited rather than declared here.
 */
public class SchoolCheckTimeFragment extends BaseFragment {
    private LinearLayout layout_schoolsetting = null;
    private TextView textView_settingalarm = null;
    private TextView textView_starttime = null;
    private TextView textView_leavetime = null;
    private Button button_sure = null;
    private int state;
    private List<SHX520Alarmclock.SHX520AlarmClockEntity> list = null;
    private TextView textView_time;
    String timeString = null;
    private ImageButton imageButton;
    private FragmentManager manager = null;
    private LinearLayout layout_enter;
    private LinearLayout layout_leave;
    private LinearLayout layout_setting_alarm;
    private FragmentTransaction transaction;
    private int index = 0;
    /**
     * Filled by StartTime from the device config; only their hour and minute reach the screen.
     */
    Date enter_Time;
    Date leave_Time;
    /**
     * Zero-padded "HH:mm" text from the entry time picker, e.g. 8:05 becomes "08:05"; setEnterTime
     * sends it as EnterTime, and it stays null until a time is picked.
     */
    private String start_time;
    /**
     * Leave-time counterpart of start_time, set by the leave picker and sent by setLeaveTime as
     * LeaveTime.
     */
    private String leave_time;
    private SwitchView switchView_first;
    private SwitchView switchView_two;
    private  int mode = 0;
    private boolean flag = true;
    private List<SHX002COWResult.SHX002COW> list_shxList = null;
    private CheckRecorderAdpater checkRecorderAdpater = null;
    private List<String> groupList = null;
    private List<List<String>> itemList = null;
    private LinearLayout layout_check_recorder = null;
    private String title;
    private String content;
    public int Alarm_Hour;
    public int Alarm_Minute;
    private Map<String, Object> map = null;
    private List<Map<String, Object>> cowList = null;
    private List<MG_UserMsgM> mesList = null;
    private SchoolCheckFragment2 schoolCheckFragment2;
    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public SchoolCheckTimeFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.fragment_schooltimecheck, null);
        layout_schoolsetting = (LinearLayout) rootView.findViewById(R.id.layout_fragmentsetting);
        layout_enter = (LinearLayout) rootView.findViewById(R.id.layout_enter);
        layout_leave = (LinearLayout) rootView.findViewById(R.id.layout_leave);
        layout_setting_alarm = (LinearLayout) rootView.findViewById(R.id.layout_setting_alarm);
        // The alarm label and both time labels are looked up inside layout_schoolsetting rather
        // than in all of rootView.
        textView_settingalarm = (TextView) layout_schoolsetting.findViewById(R.id.textView_settingclock);
        list = new ArrayList<>();
        textView_starttime = (TextView) layout_schoolsetting.findViewById(R.id.start_time);
        textView_leavetime = (TextView) layout_schoolsetting.findViewById(R.id.leave_time);
        layout_check_recorder = (LinearLayout) rootView.findViewById(R.id.layout_check_recorder);
        switchView_first = (SwitchView) rootView.findViewById(R.id.switch_first);
        switchView_two = (SwitchView) rootView.findViewById(R.id.switch_two);
        //获得原右侧设置按钮并隐藏
        ImageButton imgbtn_setting = (ImageButton) context
                .findViewById(R.id.imageButton_set);
        // The button lives in the activity's view tree, not in rootView, so this changes the
        // activity's own header.
        imgbtn_setting.setVisibility(View.GONE);
        rootView.setOnTouchListener(new ElasticTouchListener());
        // Without a current device no fetch is made, and the labels and switches keep their layout
        // defaults.
        if (VellezaConfig.getCurDevice()!=null){
            //如果有当前device
            //从网络加载数据
            StartTime();
        }

        // checked true sends type "01" and false sends "00"; checked is passed on so a failed
        // request can restore the earlier state.
        switchView_first.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean checked) {

                  if (checked){
                      searchSchoolCheck("01", checked);
                  }else{
                      searchSchoolCheck("00",checked);
                  }
            }
        });
        // The new state is not passed along; setPFID reads it back from switchView_two itself.
        switchView_two.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean checked) {

                setPFID();
            }
        });
        //点击弹出设置上学时间的对话框
        layout_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出时间设置的菜单
                Calendar calendar = Calendar.getInstance();
                // The picker opens at the current clock time, not at the time already shown in
                // textView_starttime, and runs in 24-hour mode through the true argument.
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads single digits, e.g. hour 7 and minute 5 give "07" and "05", so
                        // start_time becomes "07:05", the same HH:mm form StartTime displays.
                        String hour = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                        String min = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
                        start_time = hour + ":" + min;
                        textView_starttime.setText(hour+":"+min);
                        // Must come after start_time is assigned, because setEnterTime reads that
                        // field instead of taking a parameter; a request goes out on every pick,
                        // even if the time did not change.
                        setEnterTime();

                    }
                }, hourOfDay, minute, true);
                timePickerDialog.show();
            }
        });
        //点击弹出设置离校时间的对话框
        layout_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出时间设置的菜单
                Calendar calendar = Calendar.getInstance();
                // Same as the entry picker: it starts at the current time, in 24-hour mode.
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same padding as the entry picker, e.g. 17 and 0 give "17:00".
                        String hour = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                        String min = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
                        leave_time = hour + ":" + min;
                        textView_leavetime.setText(leave_time);
                        // Called after leave_time is assigned because setLeaveTime reads the
                        // field.
                        setLeaveTime();
                    }
                }, hourOfDay, minute, true);
                timePickerDialog.show();

            }

        });
        // 监听事件替换到设置的页面
        layout_setting_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SchoolCheckFragment2 is built on every click, replacing the earlier
                // reference.
                schoolCheckFragment2 = new SchoolCheckFragment2();
                manager = context.getSupportFragmentManager();
                transaction = manager.beginTransaction();
                // Records this class as the page the new fragment returns to.
                schoolCheckFragment2.setPreviousPage(SchoolCheckTimeFragment.class);
                // Shows the new page in the activity's layout_fragment_listitem container, then
                // registers it with the activity through addFragment.
                showFragmnet(schoolCheckFragment2, transaction, R.id.layout_fragment_listitem, true);
               context.addFragment(schoolCheckFragment2);
            }
        });

        return rootView;

    }
    /**
     * Posts the current serial number and start_time to SHX520UpdateEnterCampusTime. The label
     * already shows the new time before the call, so on failure only the toast tells the user it
     * was not saved.
     */
    public void setEnterTime(){
        timeString = context.getResources().getString(R.string.enter_time);
        // Takes its own instance from newInstance instead of the inherited mApiExcutor that the
        // other requests use.
        ApiExcutor mApiExcutor = ApiExcutor.newInstance(context);
        // The raw Map accepts any value type; here both values are strings.
        final Map param = new HashMap<String, String>();
        final String serianlNumber = VellezaConfig.getCurDeviceSerialnumber();
        param.put("Serialnumber", serianlNumber);
        param.put("EnterTime",start_time);
        mApiExcutor.excuteOnNewThread(Api.SHX520UpdateEnterCampusTime, new ApiAction<String>() {
            @Override
            public String request(int i) {
                // The executor passes an endpoint index i, which NetHelper sends with param,
                // asking for the reply as a String.
                return NetHelper.getInstance().invoke(i, param, String.class, context);
            }

            @Override
            public void response(ReturnValue returnValue) {
                // Either outcome ends in a toast, unlike the two switch requests, which stay
                // silent on success.
                if (returnValue.isSuccess) {
                    ToastUtil.show(context, R.string.tips_data_operation_success);
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }

            @Override
            public boolean isSuccessed(String s) {
                // Defers to the default success check of ApiAction.
                return super.isSuccessed(s);
            }
        }, null);
    }
    /**
     * Mirrors setEnterTime for the leave time, posting Serialnumber and LeaveTime to
     * SHX520UpdateLeaveCampusTime and showing a success or failure toast.
     */
    public void setLeaveTime(){
        ApiExcutor mApiExcutor = ApiExcutor.newInstance(context);
        final Map param = new HashMap<String, String>();
        final String serianlNumber = VellezaConfig.getCurDeviceSerialnumber();
        param.put("Serialnumber", serianlNumber);
        param.put("LeaveTime",leave_time);
        mApiExcutor.excuteOnNewThread(Api.SHX520UpdateLeaveCampusTime, new ApiAction<String>() {
            @Override
            public String request(int i) {
                return NetHelper.getInstance().invoke(i, param, String.class, context);
            }

            @Override
            public void response(ReturnValue returnValue) {
                if (returnValue.isSuccess) {
                    ToastUtil.show(context, R.string.tips_data_operation_success);
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }

            @Override
            public boolean isSuccessed(String s) {
                return super.isSuccessed(s);
            }
        }, null);

    }
    @Override
    public void onResume() {

       super.onResume();
    }
    /**
     * Loads the current device's details through GetDeviceDetial and copies its config onto the
     * screen: work mode into the global setting, both switch states, and both campus times as
     * HH:mm labels.
     */
    public void StartTime(){
        final Map time_parms = new HashMap<String , String>();
        // This request uses the key "SerialNumber", while the update requests use "Serialnumber".
        time_parms.put("SerialNumber",VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
            @Override
            public Device request(int i) {
                return NetHelper.getInstance().invoke(i, time_parms, Device.class, context);
            }

            @Override
            public void response(ReturnValue returnValue) {
                if (returnValue.isSuccess){
                    // The result is cast to Device because request asked NetHelper for
                    // Device.class.
                    Device device = (Device) returnValue.result;
                    SHX520Device_Config shx520Device_config = device.getSHX520Device_Config();
                    // Without a config section nothing on the screen changes.
                    if (shx520Device_config!=null){
                        // 将工作模式设置到全局
                        String workMode = String.valueOf(shx520Device_config.getWorkMode());
                        VellezaConfig.switchWorkMode(context,workMode);
                        String cowNoti = shx520Device_config.getCowNoti();
                        String fridState = shx520Device_config.getFRIDState();
                        // Only the exact text "01" turns the first switch on; any other value,
                        // including "00", turns it off.
                        if (cowNoti.equals("01")){
                            switchView_first.setSwitchStatus(true);
                        }else {
                            switchView_first.setSwitchStatus(false);
                        }
                        // The RFID state arrives as text, and only "true" turns the second switch
                        // on.
                        if (fridState.equals("true")){
                            switchView_two.setSwitchStatus(true);
                        }else {
                            switchView_two.setSwitchStatus(false);
                        }
                        enter_Time = shx520Device_config.getEnterCampusTime();
                        leave_Time = shx520Device_config.getLeaveCampusTime();
                        // Only hour and minute are kept, e.g. any date at half past seven shows as
                        // "07:30".
                        String formatEnter = DateUtil.format("HH:mm", enter_Time);
                        String formatLeave = DateUtil.format("HH:mm", leave_Time);
                        textView_starttime.setText(formatEnter);
                        textView_leavetime.setText(formatLeave);

                    }

                }
            }

            @Override
            public boolean isSuccessed(Device device) {
                return super.isSuccessed(device);
            }
        },null);
    }
   // 返校/离校推送开关
   public void searchSchoolCheck(String type,final boolean checked){
       // type is "01" to enable or "00" to disable notifications; on failure the switch is set
       // back and a failure message is shown.
       final Map params = new HashMap<String, String>();
       params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
       params.put("type",type);
       mApiExcutor.excuteOnNewThread(Api.SHX520CowNotiControl, new ApiAction<String>() {
           @Override
           public String request(int i) {
               return NetHelper.getInstance().invoke(i,params,String.class,context);
           }

           @Override
           public void response(ReturnValue stringReturnValue) {
               // On success nothing is shown; the switch simply keeps the state the user chose.
               boolean isSuccess = stringReturnValue.isSuccess;
               if (!isSuccess) {
                   switchView_first.setSwitchStatus(!checked);
                   ToastUtil.show(context, R.string.tips_data_operation_fail);
               }
           }

           @Override
           public boolean isSuccessed(String s) {
               return super.isSuccessed(s);
           }
       }, null);
   }
    /**
     * Reads the second switch's current state and sends it as Flag to SHX520RFIDControl. It
     * returns true at once, before the request has finished, so the return value says nothing
     * about the outcome.
     */
    public boolean setPFID() {
        final Map map = new HashMap<String, String>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        // This local flag hides the field of the same name, and the response callback uses it to
        // restore the switch.
        final boolean flag = switchView_two.getSwitchStatus();
        // Flag is stored as a Boolean rather than a String, which the raw Map allows even though
        // it was created as HashMap<String, String>.
        map.put("Flag", flag);
        mApiExcutor.excuteOnNewThread(Api.SHX520RFIDControl, new ApiAction<String>() {
            @Override
            public String request(int i) {
                return NetHelper.getInstance().invoke(i, map, String.class, context);
            }

            @Override
            public void response(ReturnValue stringReturnValue) {
                if (stringReturnValue.isSuccess) {
                    String result = (String) stringReturnValue.result;
                } else {
                    // Sets the switch back to its state before the toggle, e.g. a failed switch-on
                    // turns it off again.
                    switchView_two.setSwitchStatus(!flag);
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }

            @Override
            public boolean isSuccessed(String s) {
                return super.isSuccessed(s);
            }
        },null);
        return true;

    }

}
