/*
 * Shows progress toward a step target for the current device as a round percentage bar, starting
 * from the config and target passed in the fragment arguments. While the fragment is resumed, a
 * Timer fetches the device config every 5 seconds and applies it on the UI thread. Each result is
 * compared with the last seen target and finished counts, and a warning is shown when the task
 * changed. When finished steps reach a positive target, polling stops and the fragment replaces
 * itself with PedometerTaskCompleteFragment carrying the reward. A cancel button in the nav bar
 * sends a cancel request and removes this fragment on success.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PedometterTaskProgressFragment extends BaseFragment {
	/**
	 * Current target and finished step counts, refreshed on each poll and used by initValue.
	 */
	private int steps, curFinishedSteps;
	private SHX520Device_Config config;
	TextView tv_task_step;
	private ImageButton cancel;
	/**
	 * Target and finished counts from the previous poll, or from the arguments, used to detect a
	 * changed task.
	 */
	private int lastTargetSteps, lastFinishedSteps;
	RoundProgressBar pb_task_progress;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean isFinsished = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initPreviousPage();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pedometter_task_progress, null);
			tv_task_step = (TextView) rootView.findViewById(R.id.tv_task_step);
			pb_task_progress= (RoundProgressBar) rootView.findViewById(R.id.pb_task_progress);
			
		}
		// getArguments() is dereferenced without a check, so the fragment must be given arguments.
		// "steps" is read only when "config" is present; otherwise steps keeps its previous value,
		// which is 0 on first creation.
		Bundle bundle = getArguments();
		config = (SHX520Device_Config) bundle.getSerializable("config");
		if (config != null) {
			lastFinishedSteps = config.getFinishStepCount();
			curFinishedSteps = lastFinishedSteps;
			steps = bundle.getInt("steps");
			lastTargetSteps = steps;
			
			initValue();
		}

		tv_task_step.setText(String.valueOf(steps));
		return rootView;
	}
	
	private void initValue()
	{
		if (steps != 0) {
			// Integer percentage: 2500 finished of a 10000 target gives 250000 / 10000 = 25.
			// Finished counts above the target give values over 100, which are passed on
			// unchanged.
			pb_task_progress.setProgress(curFinishedSteps * 100 / steps);
		} else {
			// A zero target would divide by zero, so the bar is set to 0.
			pb_task_progress.setProgress(0);
		}
	}
	
	@Override
	public void initNavBar(View v) {
		super.initNavBar(v);
		logger.e(TAG, "initNavbar初始化");
		v.setVisibility(View.VISIBLE);
		// For this screen the refresh button is hidden, and the cancel button is shown with the
		// delete image.
		View refresh=v.findViewById(R.id.btn_navbar_refresh);
		refresh.setVisibility(View.GONE);
		View contain=v.findViewById(R.id.rl_layout);
		contain.setVisibility(View.VISIBLE);
		cancel = (ImageButton) v.findViewById(R.id.btn_navbar_cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setImageResource(R.drawable.btn_delete);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mApiExcutor.excuteOnNewThread(Api.SHX520CancelParentChildInteraction,
						new ApiAction<String>() {
							@Override
							public String request(int actionId) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("Serialnumber",
										VellezaConfig.getCurDeviceSerialnumber());
								return mNetHelper.invoke(actionId, map,
										String.class, context);
							}

							@Override
							public void response(ReturnValue<String> ret) {
								ToastUtil.show(context,
										context.getResources().getString(R.string.tips_data_operation_success));
								// Only on success is the cancel button hidden and this fragment
								// removed, both through a transaction and from the activity's own
								// fragment tracking via removeFragmnet.
								if (ret.isSuccess) {
									if (cancel != null)
										cancel.setVisibility(View.GONE);

									FragmentTransaction transaction = context
											.getSupportFragmentManager()
											.beginTransaction();
									transaction.remove(PedometterTaskProgressFragment.this);
									context.removeFragmnet(PedometterTaskProgressFragment.this);
									transaction.commit();
								}
							}
						}, null);
			}

		});
	}
	
	@Override
	public void onResume() {
		// Polling runs only while the fragment is resumed. onPause and onStop both stop it, and
		// stopTimer tolerates being called twice.
		startTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		stopTimer();
		
		super.onPause();
	}

	@Override
	public void onStop() {
		stopTimer();
		super.onStop();
	}

	private void stopTimer()
	{
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		if (cancel != null)
			cancel.setVisibility(View.GONE);
		
		stopTimer();
		
		// The target fragment is told RESULT_OK on every view destruction, whether the task was
		// cancelled, completed or just left. getTargetFragment() is not null-checked, so a target
		// must be set.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		super.onDestroyView();
	}
	
	private boolean mAdd=false;
	private void startTimer() {
		// A new Timer is created on each resume. Its task first runs after 100 ms and then every 5
		// seconds at a fixed rate.
		mTimer=new Timer();
		mTimerTask = new TimerTask() {

					@Override
					public void run() {
						mApiExcutor.excuteOnCurrentThread(Api.GetSHX520_Config,
								new ApiAction<SHX520Device_Config>() {
									@Override
									public SHX520Device_Config request(int actionId) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("Serialnumber",
												VellezaConfig.getCurDeviceSerialnumber());
										// If the call throws, the exception is only printed and
										// config keeps the value from the previous poll or the
										// arguments, so the UI update below still runs with that
										// older data.
										try {
											config = mNetHelper.invoke(actionId, map, SHX520Device_Config.class, context);
										} catch (Exception e2) {
											e2.printStackTrace();
										}
										
										Log.e(TAG, "request id=" + actionId + ";" + VellezaConfig.getCurDeviceSerialnumber() + ";" + String.valueOf(config));
										if(config!=null){
											// 因为timer是在子线程中执行的，需要在主线程中修改ui，否则会出现异常
											context.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mAdd = true;

													steps = config.getTargetStepCount();
													curFinishedSteps = config.getFinishStepCount();
													initValue();
													
													// No warning is shown when the previous target was
													// nonzero, the target is unchanged and finished
													// steps did not go down. For example, target 10000
													// with finished 3000 then 3500 stays quiet. A new
													// target of 8000, a previous target of 0, or
													// finished dropping to 1000 updates the label and
													// shows the task-changed toast.
													boolean bool = (lastTargetSteps != 0
															&& lastTargetSteps == steps 
															&& curFinishedSteps >= lastFinishedSteps) ? true : false;
													
													if (!bool) {
														tv_task_step.setText(String.valueOf(steps));
														
														Toast.makeText(context,
																R.string.tips_task_changed,
																Toast.LENGTH_LONG).show();
													}

													// The new values become the baseline for the next
													// poll. lastFinishedSteps now equals
													// curFinishedSteps, so the completion check below
													// uses this poll's count.
													lastTargetSteps = steps;
													lastFinishedSteps = curFinishedSteps;

													logger.e(TAG, "run lastTargetSteps="
															+ lastTargetSteps + ";"
															+ lastFinishedSteps + ";" + steps);
													
													// With a target of 10000, finishing 10000 or more
													// steps triggers completion, while a target of 0
													// never does.
													if (steps > 0 && steps <= lastFinishedSteps) {
														// Polling is stopped before switching screens so
														// that no later poll acts on this fragment.
														stopTimer();
														isFinsished = true;

														PedometerTaskCompleteFragment frag = new PedometerTaskCompleteFragment();
														FragmentTransaction transaction = context
																.getSupportFragmentManager()
																.beginTransaction();
														context.removeFragmnet(PedometterTaskProgressFragment.this);
														
														transaction.remove(PedometterTaskProgressFragment.this);
														Bundle bundle = new Bundle();
														// The completion screen receives the SlidingFragment
														// class as ComeFrom and the config's reward text.
														bundle.putSerializable("ComeFrom",SlidingFragment.class);
														bundle.putCharSequence("reward", config.getReward());
														frag.setArguments(bundle);
														if (cancel != null)
															cancel.setVisibility(View.GONE);
														
														// The complete fragment is shown in
														// R.id.layout_fragment_listitem within the same
														// transaction that removes this one, and is then
														// registered with the activity.
														showFragmnet(frag, transaction,R.id.layout_fragment_listitem, true);
														context.addFragment(frag);

													}
												}
											});
										}
										
										
										return config;
									}
								}, null);
					}

		};
		// poll the device config every 5 seconds
		mTimer.scheduleAtFixedRate(mTimerTask, 100, 5 * 1000);
	}

}
