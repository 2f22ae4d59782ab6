/*
 * Runs a body-temperature test on the current device and shows the result. On first view it builds
 * its layout and popup once, then sends three asynchronous requests: online state, the last stored
 * temperature with any running test, and nothing else until the user acts. A click starts a test
 * only when the stored online result is "0". A background thread then advances the round progress
 * bar every 1200 ms and requests the reading when progress reaches 100. The shared field count
 * tracks the phase: 0 idle, 1 testing, 2 finished and waiting for a reset click.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.GetSHX520_Config;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520GetTemperature;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 体温测试
 */
public class TemperatureFragment extends BaseFragment {

    private Button button_starttest = null;
    int type = 0;
    private PopupWindow mPopupWindow = null;
    private View popView = null;
    private Button button_close = null;
    private TextView textView = null;
    private TextView textView_temperature = null;
    /**
     * Shared by the UI thread and the progress threads; it is reset to 0 only by the click in
     * phase 2.
     */
    private int progress = 0;
    private RoundProgressBar progressBar = null;
    /**
     * Phase of the test: 0 lets a click start one, 1 ignores clicks while testing, 2 makes the
     * next click reset the screen.
     */
    private int count = 0;
    private Timer timer = null;
    /**
     * Set only by a successful online-state reply, so it stays null until that reply arrives and
     * clicks before then are refused.
     */
    private String resultString;
    /**
     * Raw reading in hundredths of a degree, divided by 100 wherever it is displayed.
     */
    private double temperatures;
    private TextView textView_title;
    private TimerTask timerTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initNavBar(View layout) {
        super.initNavBar(layout);
        textView_title = (TextView) layout.findViewById(R.id.common_title);
        // Takes the sixth entry of the picName string array as the title.
        textView_title.setText(context.getResources().getStringArray(R.array.picName)[5]);
        layout.findViewById(R.id.backbage).setVisibility(View.GONE);
        if (MapFragment.class.equals(ComeFrom)) {//来自地图
            // Assumes the layout's parent is a LinearLayout, otherwise this cast throws.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.leftMargin = 0;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initPreviousPage();
        // rootView is kept across view recreation, so views, popup and listener are built and the
        // three requests sent only the first time.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_temperature, null);
            button_starttest = (Button) rootView.findViewById(R.id.button_start_test);
            popView = LayoutInflater.from(context).inflate(R.layout.popwindow_temperature, null);
            // Popup is sized to 2/3 of the screen width and 2/5 of its height.
            mPopupWindow = new PopupWindow(popView, context.getScreenPxWidth() * 2 / 3,
                    context.getScreenPxHeight() * 2 / 5);
            button_close = (Button) popView.findViewById(R.id.button_close);
            textView = (TextView) popView.findViewById(R.id.textView_temperature_content);
            textView_temperature = (TextView) rootView.findViewById(R.id.textView_temperature);
            progressBar = (RoundProgressBar) rootView.findViewById(R.id.roundProgressBar);
            progressBar.setVisibility(View.GONE);

            // The requests run on their own threads, so their replies can arrive in any order and
            // may come after the user has clicked.
            isOnLineState();
            getFirstTemperature();
            getUserVisibleHint();

            button_starttest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (count) {
                        case 0:
                            // Any other online result, including null before the reply arrives,
                            // only shows a toast.
                            if ("0".equals(resultString)) {
                                progressBar.setVisibility(View.VISIBLE);
                                String string = context.getResources().getString(R.string.is_testing);
                                button_starttest.setText(string);
                                testTemperature();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Starting from 0, progress reaches 100 after about 120 s,
                                        // getTemperatures is called once after that sleep, then
                                        // progress becomes 101 and the loop ends.
                                        while (progress <= 100) {
                                            progress++;
                                            progressBar.setProgress(progress);
                                            try {
                                                Thread.sleep(1200);
                                                if(progress==100){
                                                    getTemperatures();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                                // Set right after starting the thread, so further clicks fall
                                // through the switch until the reading sets count to 2.
                                count=1;
                            } else {
                                ToastUtil.show(context, context.getResources().getString(R.string.isnoline));
                            }
                            break;
                        case 2:
                            // Restores the idle screen so that the next click can start a new
                            // test.
                            button_starttest.setText(context.getResources().getString(R.string.start_test));
                            progress = 0;
                            count = 0;
                            progressBar.setVisibility(View.GONE);
                            break;
                        case 3:
                            break;
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Asks the server to start a test on the current device, with type set to 1; the reply is only
     * shown as a toast and does not change count or progress.
     */
    public void testTemperature() {
        final Map map = new HashMap<>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        map.put("type", 1);
        mApiExcutor.excuteOnNewThread(Api.SHX520StartTemperatureTest, new ApiAction<String>() {
            @Override
            public String request(int count) {
                return NetHelper.getInstance().invoke(count, map, String.class, context);
            }

            @Override
            public void response(ReturnValue<String> result) {
                if (result.isSuccess) {
                    Toast.makeText(context, "开始测试" + result.result, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public boolean isSuccessed(String s) {
                return super.isSuccessed(s);
            }
        }, null);
    }

    /**
     * Fetches the test result once the progress thread reaches 100, then shows it and moves count
     * to 2 either way.
     */
    public void getTemperatures() {
        final Map map = new HashMap<>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.SHX520GetTemperature, new ApiAction<SHX520GetTemperature>() {
            @Override
            public SHX520GetTemperature request(int count) {
                return NetHelper.getInstance().invoke(count, map, SHX520GetTemperature.class, context);
            }

            @Override
            public void response(ReturnValue<SHX520GetTemperature> result) {
                    // The result is applied only while the fragment is attached and visible. If
                    // not, count is set to 2 so the next click resets the test state.
                    if (result.isSuccess && !isDetached() && !isHidden() && isVisible()) {
                        SHX520GetTemperature sHX520GetTemperature = result.result;
                        temperatures=sHX520GetTemperature.getValue();
                        String desc = sHX520GetTemperature.getDesc();
                        if (sHX520GetTemperature.isIsNormal()) {
                        }
                        Toast.makeText(context,context.getResources().getString(R.string.test_success), Toast.LENGTH_SHORT).show();
                        // Dividing a double by 100 is zero only for a raw value of 0, so this
                        // branch covers an empty reading.
                        if(temperatures/100==0){
                            textView.setText(desc);
                        }else if(temperatures/100>40||temperatures/100<35){
                            textView.setText(desc);
                        }else{
                            // For example, raw 3650 shows the temperature label, the description
                            // and 36.5℃, and puts 36.5℃ on the main screen.
                            textView.setText(context.getResources().getString(R.string.temperature)+desc + temperatures/100 + "℃");
                            textView_temperature.setText(temperatures/100 + "℃");
                        }
                        String string = context.getResources().getString(R.string.testfinish);
                        button_starttest.setText(string);
                        mPopupWindow.setOutsideTouchable(true);
                        // A background drawable is set together with outside touch so that tapping
                        // outside the popup closes it.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindow.setFocusable(true);
                        mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    count=2;
                    if (mPopupWindow.isShowing()) {
                        // The close button hides the popup and replaces its text with the bare
                        // reading, even when the description alone was shown.
                        button_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                                textView.setText(temperatures/100 + "℃");
                            }
                        });
                    }
                } else {
                    // On a failed request or a hidden fragment, the button and progress bar go
                    // back to idle while count becomes 2, so one more click is needed before a new
                    // test.
                    button_starttest.setText(context.getResources().getString(R.string.start_test));
                    progressBar.setVisibility(View.GONE);
                    count = 2;
                }
            }

            @Override
            public boolean isSuccessed(SHX520GetTemperature sHX520GetTemperature) {
                return super.isSuccessed(sHX520GetTemperature);
            }
        }, null);
    }

    /**
     * Loads the device configuration to show the last temperature and to resume a test that the
     * device reports as still running.
     */
    public void getFirstTemperature() {
        final Map map = new HashMap<>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.GetSHX520_Config, new ApiAction<GetSHX520_Config>() {
            @Override
            public GetSHX520_Config request(int count) {
                return NetHelper.getInstance().invoke(count, map, GetSHX520_Config.class, context);
            }

            @Override
            public void response(ReturnValue<GetSHX520_Config> result) {
                if (result.isSuccess) {
                    GetSHX520_Config getSHX520_config = result.result;
                    double temperature = getSHX520_config.getTemperature();
                    boolean isTemperatureTest = getSHX520_config.isIsTemperatureTest();
                    // A stored value of 0 shows the fixed text 37.2℃ instead of 0.0℃.
                    if(temperature==0){
                        textView_temperature.setText("37.2"+"℃");
                    }else{
                        textView_temperature.setText(temperature/100 + "℃");
                    }
                    // The check on count keeps this from starting a second progress thread when a
                    // click has already started a test.
                    if (isTemperatureTest && count == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        String string = context.getResources().getString(R.string.is_testing);
                        button_starttest.setText(string);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs the same 1200 ms progress loop as the click handler and
                                // calls getTemperatures once at 100.
                                while (progress <= 100) {
                                    progress++;
                                    progressBar.setProgress(progress);
                                    try {
                                        Thread.sleep(1200);
                                        if(progress==100){
                                            getTemperatures();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        count=1;
                    }
                }
            }
            @Override
            public boolean isSuccessed(GetSHX520_Config getSHX520_config) {
                return super.isSuccessed(getSHX520_config);
            }
        }, null);
    }

    /**
     * Reads the device's online state into resultString, which the click handler compares with "0"
     * before starting a test.
     */
    public void isOnLineState() {
        final Map map = new HashMap<>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.GetDeviceOnlineState, new ApiAction<String>() {
            @Override
            public String request(int count) {
                return NetHelper.getInstance().invoke(count, map, String.class, context);
            }

            @Override
            public void response(ReturnValue<String> result) {
                if (result.isSuccess) {
                    resultString = result.result;
                }
            }

            @Override
            public boolean isSuccessed(String s) {
                return super.isSuccessed(s);
            }
        }, null);
    }
}
