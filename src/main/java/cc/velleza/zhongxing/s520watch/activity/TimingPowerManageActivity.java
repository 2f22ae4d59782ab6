/*
 * Edits a device's timed power-on and power-off schedule with two hour-and-minute pickers and an
 * on/off switch. initViews presets the pickers from a config passed in the intent under "config",
 * and onResume then loads the device detail from the server, replacing shx520Config, powerState,
 * the switch and the pickers. Toggling the switch sends the stored times with the new flag, while
 * submit sends powerState with the times on the pickers; both use SHX520SetSleepTime and reload
 * the detail afterwards. shx520Config is the shared state that every path reads.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.DateTimePicker;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.jaeger.library.StatusBarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 定时开关机
 */

public class TimingPowerManageActivity extends BaseActivity {

    private DateTimePicker wm_power_on;
    private DateTimePicker wm_power_off;
    private SwitchView switch_sleep;
    private ImageButton imageButton_return;
    /**
     * Null until the intent extra or a load supplies it; while it is null the switch handler only
     * shows the failure toast.
     */
    private SHX520Device_Config shx520Config;
    private int powerState;// 1开启定时 0关闭定时；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_power_manage);
        initViews();
        registerListeners();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the schedule each time the screen returns to the
        // foreground.
        super.onResume();
        loadDeviceDetail();
    }

    @Override
    protected void setStatusBar() {
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }

    //隐藏日期，只显示时和分
    private void initDateTimePicker(DateTimePicker dateTimePicker) {
        // With the date hidden only the hour and minute wheels show, and making them cyclic lets
        // 23 wrap to 0 and 59 to 0.
        dateTimePicker.setShowDate(false);

        //修改时间选择器的颜色
        dateTimePicker.hour.setSelectedItemTextColor(0xff56708C);
        dateTimePicker.hour.setItemTextColor(0xffB9B9E0);
        dateTimePicker.hour.setCyclic(true);
        dateTimePicker.hour.setVisibleItemCount(5);

        dateTimePicker.min.setSelectedItemTextColor(0xff56708C);
        dateTimePicker.min.setItemTextColor(0xffB9B9E0);
        dateTimePicker.min.setCyclic(true);
        dateTimePicker.min.setVisibleItemCount(5);
    }

    @Override
    protected void initViews() {
        switch_sleep = (SwitchView) findViewById(R.id.switch_sleep);
        imageButton_return = (ImageButton) findViewById(R.id.ib_back);
        ViewGroup wv_power_on = (ViewGroup) findViewById(R.id.wv_power_on);
        // Both containers get the same id before DateTimePicker.init wraps each of them.
        wv_power_on.setId(R.id.layout_date_time_picker);
        wm_power_on = DateTimePicker.init(wv_power_on);
        ViewGroup wv_power_off = (ViewGroup) findViewById(R.id.wv_power_off);
        wv_power_off.setId(R.id.layout_date_time_picker);
        wm_power_off = DateTimePicker.init(wv_power_off);

        initDateTimePicker(wm_power_on);
        initDateTimePicker(wm_power_off);
        shx520Config = (SHX520Device_Config) getIntent().getSerializableExtra("config");
        if (shx520Config == null) {
            setTime(wm_power_on, -1, -1);
            setTime(wm_power_off, -1, -1);
        } else {
            powerState = shx520Config.getPowerState();
            if (shx520Config.getPowerOnTime() != null) {
                // Times are "HH:mm" strings; anything that does not split into exactly two parts,
                // or a null time, falls back to the current time through -1. Example: "07:45" sets
                // the picker to 7 and 45.
                String temp[] = shx520Config.getPowerOnTime().split(":");

                if (temp.length == 2) {
                    setTime(wm_power_on, Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                } else {
                    setTime(wm_power_on, -1, -1);
                }
            } else {
                setTime(wm_power_on, -1, -1);
            }

            if (shx520Config.getPowerOffTime() != null) {
                String temp[] = shx520Config.getPowerOffTime().split(":");
                if (temp.length == 2) {
                    setTime(wm_power_off, Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                } else {
                    setTime(wm_power_off, -1, -1);
                }
            } else {
                setTime(wm_power_off, -1, -1);
            }
        }

        switch_sleep.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, final boolean isOpen) {
                logger.w("switch_sleep", "shx520Config=" + shx520Config);
                if (shx520Config != null) {
                    // The placeholder " : " splits into two single spaces, which the lines below
                    // replace with defaults of 6:00 for power-on and 11:30 for power-off.
                    String defPowerOnTime = " : ";
                    String defPowerOffTime = " : ";
                    String powerOnTimeConf = TextUtils.isEmpty(shx520Config.getPowerOnTime()) ? defPowerOnTime : shx520Config.getPowerOnTime();
                    String powerOffTimeConf = TextUtils.isEmpty(shx520Config.getPowerOffTime()) ? defPowerOffTime : shx520Config.getPowerOffTime();
                    String[] powerOnTime = powerOnTimeConf.split(":");
                    String[] powerOffTime = powerOffTimeConf .split(":");

                    final Map<String, Object> params = new HashMap<>();
                    params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    // The flag comes from the new switch position, not from powerState.
                    params.put("flag", isOpen ? 1 : 0);
                    // If a part is not a number, parsing stops there, the remaining time keys are
                    // left out of params, and the request is still sent.
                    try {
                        params.put("OpenHour"," ".equals(powerOnTime[0]) ? 6 : Integer.valueOf(powerOnTime[0]));
                        params.put("OpenMin"," ".equals(powerOnTime[1]) ? 0 : Integer.valueOf(powerOnTime[1]));
                        params.put("CloseHour"," ".equals(powerOffTime[0]) ? 11 : Integer.valueOf(powerOffTime[0]));
                        params.put("CloseMin"," ".equals(powerOffTime[1]) ? 30 : Integer.valueOf(powerOffTime[1]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    TimingPowerManageActivity.this.logger.w("switch_sleep", "test1");
                    mApiExcutor.excuteOnNewThread(Api.SHX520SetSleepTime, new ApiAction<String>() {
                        @Override
                        public String request(int actionFlag) {
                            return mNetHelper.invoke(actionFlag, params, String.class, context);
                        }

                        @Override
                        public void response(ReturnValue retValue) {
                            logger.w("switch_sleep", "test4");
                            if (retValue.isSuccess) {
                                ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));
                            } else {
                                ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                            }
                            // Reloading after either outcome brings the switch and pickers back to
                            // what the server holds.
                            loadDeviceDetail();
                        }
                    }, null);
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }
        });
    }

    /**
     * -1 for either value means the current hour or minute of the device clock. The first call for
     * a picker builds it with create; later calls move the wheels directly, using the value as the
     * item position, so hour h is item h and minute m is item m.
     */
    private void setTime(DateTimePicker wm, int hour, int min) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        hour = hour == -1 ? c.get(Calendar.HOUR_OF_DAY) : hour;
        min = min == -1 ? c.get(Calendar.MINUTE) : min;
        // The byte casts hold because hours stay within 0 to 23 and minutes within 0 to 59.
        wm.setHour((byte) hour).setMin((byte) min);
        if (!wm.isCreated()) {
            wm.create();
        } else {
            wm.hour.setSelectedItemPosition(hour);
            wm.min.setSelectedItemPosition(min);
        }

    }

    /**
     * Returns {hour, minute} as currently selected on the picker.
     */
    private int[] getTime(DateTimePicker wm) {
        int[] time = new int[2];
        time[0] = wm.getCurHour();
        time[1] = wm.getCurMin();
        return time;
    }

    /**
     * Unlike the switch, this checks first that the device is online; the flag sent is powerState
     * as last loaded or passed in, not the switch position.
     */
    public void submit(View view) {
        if (!VellezaConfig.isCurDeviceOnLine()) {
            ToastUtil.showToastCenter(context, R.string.device_isonline);
            return;
        }
        mApiExcutor.excuteOnNewThread(Api.SHX520SetSleepTime, new ApiAction<String>() {
            @Override
            public String request(int actionFlag) {
                Map<String, Object> params = new HashMap<>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                params.put("flag", powerState);
                // The pickers are read inside request, so the values sent are the ones selected
                // when the call runs.
                int openTime[] = getTime(wm_power_on);
                int closeTime[] = getTime(wm_power_off);
                params.put("OpenHour", openTime[0]);
                params.put("OpenMin", openTime[1]);
                params.put("CloseHour", closeTime[0]);
                params.put("CloseMin", closeTime[1]);
                return mNetHelper.invoke(actionFlag, params, String.class, context);
            }

            @Override
            public void response(ReturnValue retValue) {
                if (retValue.isSuccess) {
                    ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                }
                loadDeviceDetail();
            }
        }, null);

    }

    @Override
    protected void registerListeners() {
        imageButton_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Fetches the current device with the key "SerialNumber" through the NetHelper singleton and
     * copies its config into the fields and views.
     */
    void loadDeviceDetail() {

        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial,
                new ApiAction<Device>() {
                    @Override
                    public Device request(final int actionFlag) {
                        logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");

                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());

                        NetHelper helper = NetHelper.getInstance();

                        Device result = helper.invoke(actionFlag,
                                args, Device.class, context);
                        return result;
                    }

                    @Override
                    public void response(ReturnValue retValue) {
                        Device result = (Device) retValue.result;
                        logger.i("loadDeviceDetail()", "获取完毕！result: " + result);
                        // On failure the screen keeps its current values and config.
                        if (!retValue.isSuccess) {
                            return;
                        }
                        SHX520Device_Config shx520Config = result.getSHX520Device_Config();
                        boolean isGetConfig = shx520Config != null;
                        // A successful load without a config still overwrites the field with null,
                        // after which the switch only shows the failure toast.
                        TimingPowerManageActivity.this.shx520Config = shx520Config;
                        if (isGetConfig) {
                            // The work mode from the config is passed on to VellezaConfig on every
                            // successful load.
                            VellezaConfig.switchWorkMode(context, shx520Config.getWorkMode());
                            // The switch shows on only when powerState is 1.
                            switch_sleep.setSwitchStatus(TimingPowerManageActivity.this.shx520Config.getPowerState() == 1);
                            powerState = TimingPowerManageActivity.this.shx520Config.getPowerState();
                            if (TimingPowerManageActivity.this.shx520Config.getPowerOnTime() != null) {
                                String temp[] = TimingPowerManageActivity.this.shx520Config.getPowerOnTime().split(":");
                                if (temp.length == 2) {
                                    setTime(wm_power_on, Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                                } else {
                                    setTime(wm_power_on, -1, -1);
                                }
                            } else {
                                setTime(wm_power_on, -1, -1);
                            }
                            if (TimingPowerManageActivity.this.shx520Config.getPowerOffTime() != null) {
                                String temp[] = TimingPowerManageActivity.this.shx520Config.getPowerOffTime().split(":");
                                if (temp.length == 2) {
                                    setTime(wm_power_off, Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
                                } else {
                                    setTime(wm_power_off, -1, -1);
                                }
                            } else {
                                setTime(wm_power_off, -1, -1);
                            }
                        }
                    }
                }, null);

    }


}
