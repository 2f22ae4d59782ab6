/*
 * Shows the current watch's step count, time and the values returned by getK and getMi, refreshed
 * by a timer that polls every 20 seconds while the fragment is resumed and a device is selected. A
 * toggle turns the device's step counting on or off, the refresh icon sends a reset request, and
 * the result icon opens PedometerTwoFragment on top. Every server call goes through mApiExcutor
 * and mNetHelper with the current serial number, and replies from the toggle and the reset are
 * shown as toasts.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX009PedometerCur;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自由计步fragment
 * 
 *
 */
public class PedometerFragment extends BaseFragment {
  private FragmentManager mFragmentManager;

  private ImageView title_imgview;
  private ImageView left_image;

  private ImageView img_refresh;
  private ImageView pedometer_result;

  private TextView title_name;

  private TextView tv_passometer_count, tv_mil_value, tv_time_value, tv_reliang_value;

  private ToggleButton btn_start;

  public ProgressDialog pd;

  /**
   * Latest poll result, written on the timer thread; the task copies it to a final local before
   * posting it to the UI thread.
   */
  private SHX009PedometerCur resultDataRows;


  private Timer timer;

  private TimerTask timerTask;

  private double base_cal = 0.05;

 

  private View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.img_refresh:
        doReset(v);
        break;
      case R.id.pedometer_result:
        doReClick(v);
        break;

      }
    }

  };



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are looked up and listeners attached only on first inflation; later calls return the
    // cached root as is.
    if (rootView == null) {

      rootView = inflater.inflate(R.layout.fragment_pedometer, null);

      tv_passometer_count = (TextView) rootView.findViewById(R.id.tv_passometer_count);

      img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh);

      pedometer_result = (ImageView) rootView.findViewById(R.id.pedometer_result);
      img_refresh.setOnClickListener(mOnClickListener);
      pedometer_result.setOnClickListener(mOnClickListener);

      tv_reliang_value = (TextView) rootView.findViewById(R.id.tv_reliang_value);
      tv_time_value = (TextView) rootView.findViewById(R.id.tv_time_value);
      tv_mil_value = (TextView) rootView.findViewById(R.id.tv_mil_value);
      btn_start = (ToggleButton) rootView.findViewById(R.id.btn_start);

      Locale locale = context.getResources().getConfiguration().locale;
      String language = locale.getLanguage();
      String country = locale.getCountry();
      // Chinese locales get a localised toggle background: the CN drawable for mainland China and
      // the HK one for every other zh country, while other languages keep the layout's default.
      if ("zh".equals(language)) {
        if ("CN".equals(country)) {
          btn_start.setBackgroundResource(R.drawable.p_toggle_btn_selector_cn);
        } else {
          btn_start.setBackgroundResource(R.drawable.p_toggle_btn_selector_hk);
        }
      }

      // 计步开关
      btn_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
          if (VellezaConfig.getCurDevice() != null) {
            mApiExcutor.excuteOnNewThread(Api.SHX520StartStep, new ApiAction<String>() {

              @Override
              public String request(int apiCommand) {
                Map<String, Object> param = new HashMap<>();
                param.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                param.put("value", isChecked ? 1 : 0);

                return mNetHelper.invoke(apiCommand, param, String.class, context);
              }

              @Override
              public void response(ReturnValue returnValue) {
                // 2.处理返回数据
                if (returnValue.isSuccess) {
                  String result = returnValue.result.toString();
                  ToastUtil.show(context, result);
                }
              }
            }, null);
          }
        }
      });


    }
    return rootView;

  }



  
  /**
   * 当前fragment的计时器
   */
  private void startTimer() {
    // The first poll runs immediately and then repeats every 20000 ms.
    timer = new Timer();
    timerTask = new TimerTask() {

      @Override
      public void run() {
        // excuteOnCurrentThread runs the request synchronously on the timer thread, so the UI
        // update below always uses this tick's result.
        resultDataRows = mApiExcutor.excuteOnCurrentThread(Api.GetSHX009PedometerCur, new ApiAction<SHX009PedometerCur>() {

          @Override
          public SHX009PedometerCur request(final int apiCommand) {
            Map<String, Object> param = new HashMap<>();
            param.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
            return mNetHelper.invoke(apiCommand, param, SHX009PedometerCur.class, context);
          }

        }, null);

        final SHX009PedometerCur rows = resultDataRows;
        if (rows != null) {
          context.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
              tv_passometer_count.setText(String.valueOf(rows.getValue()));
              tv_time_value.setText(rows.getStrLength());
              tv_reliang_value.setText(StringUtil.subStr(rows.getK(), 5));
              tv_mil_value.setText(StringUtil.subStr(rows.getMi(), 5));
            }
          });
          
        }
      }
    };
    timer.schedule(timerTask, 0, 20000);
  }
  

  /**
   * Cancels and nulls timer and task; because both onPause and onStop call it, the second call
   * finds them null and does nothing, and any exception is logged rather than thrown.
   */
  void ClearTimer() {
    try {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      if (timerTask != null) {
        timerTask.cancel();
        timerTask = null;
      }
    } catch (Exception e) {
      logger.e("ClearTimer()", e);
    }
  }

  @Override
  public void onPause() {
  
    ClearTimer();
    super.onPause();
  }

  @Override
  public void onStop() {
    ClearTimer();
    super.onStop();
  }

  
  @Override
  public void onResume() {// fragment的生命周期函数
 
    // Polling starts only when a device is selected; without one the fields keep whatever they
    // last showed.
    if (VellezaConfig.getCurDevice() != null) {
      startTimer();
    }
    super.onResume();
  }


  /**
   * Hides this fragment instead of replacing it, adds PedometerTwoFragment to the same container
   * and puts the transaction on the back stack so that back returns here.
   */
  public void doReClick(View v) {
    // 跳转显示界面
    if (mFragmentManager == null) {
      mFragmentManager = context.getSupportFragmentManager();
    }

    FragmentTransaction fg = mFragmentManager.beginTransaction();
    fg.hide(this);
    PedometerTwoFragment pedometerTwoFragment = new PedometerTwoFragment();

    fg.add(R.id.layout_fragment_listitem, pedometerTwoFragment);
    fg.addToBackStack(null);
    fg.commit();

    context.addFragment(pedometerTwoFragment);
  }

  /**
   * Does nothing without a selected device; otherwise the reset request runs on a new thread and
   * only a successful reply is toasted, as text.
   */
  public void doReset(View v) {
    // 这里是清除数据
    if (VellezaConfig.getCurDevice() != null) {
      mApiExcutor.excuteOnNewThread(Api.SHX009Resetdometer, new ApiAction<String>() {

        @Override
        public String request(int apiCommand) {
          // 1.异步请求，在当前方法中执行网络请求并返回网络数据对象提供给 response 方法
          Map<String, Object> param = new HashMap<>();
          param.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
          return mNetHelper.invoke(apiCommand, param, String.class, context);
        }

        @Override
        public boolean isSuccessed(String result) {// 判断request() 返回的对象是否为当前接口的成功返回结果，如果不是则会走请求失败流程，而 response()方法 则不会再执行
          return super.isSuccessed(result);

        }

        @Override
        public void response(ReturnValue returnValue) {
          // 2.处理返回数据
          if (returnValue.isSuccess) {
            String result = returnValue.result.toString();
            ToastUtil.show(context, result);
          }
        }
      }, null);
    }
  }


}
