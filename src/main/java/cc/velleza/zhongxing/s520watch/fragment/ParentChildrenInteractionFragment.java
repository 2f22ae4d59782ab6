/*
 * Lets a parent pick one of three step targets (3000, 6000 or 12000) for the current watch. The
 * parent then either sends the target with a reward text or, if a pedometer task is already
 * running, goes straight to the task progress page. A fixed-rate timer polls the device config and
 * enables only the button that matches a running task. The config it stores is shared with the
 * click handlers, which pass it on to PedometterTaskProgressFragment. Resume starts the polling
 * and pause or stop ends it, and a global layout listener on the container restarts it when this
 * fragment is again the one shown in layout_fragment_listitem.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 家长与孩子之间互动的fragment
 * 
 *
 */
public class ParentChildrenInteractionFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener , FragmentManager.OnBackStackChangedListener{
	
	private TextView textView_title;
	private ViewGroup container ;
	private LayoutInflater layoutInflater;
	private FrameLayout isssue_simple_task, isssue_normal_task, isssue_hard_task;
	private PopupWindow  mSetRewardsWindow ;
	private EditText  editText ;
	private Timer mTimer ;
	private TimerTask mTimerTask  ;
	/**
	 * Last device config fetched by the polling task on the timer thread; while it is still null,
	 * every click opens the reward popup instead of the progress page.
	 */
	private SHX520Device_Config config ;
	/**
	 * Step target picked by the last click; the reward request reads this field at send time, so
	 * it reflects the most recent button even though the popup is built only once.
	 */
	private int  steps = 0 ;
	/**
	 * Set when the progress page is pushed; onGlobalLayout consumes it to restart polling once
	 * this fragment is back on top.
	 */
	private boolean isAddedNewFragmentInSameParentContainer ;
	private View.OnClickListener mOnClickListener = new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the clicked button to a target: simple 3000, normal 6000, hard 12000; any other
			// id leaves the previous target unchanged.
			switch (v.getId()) {
			case R.id.isssue_simple_task:
				steps = 3000;
				break;
			case R.id.isssue_normal_task:
				steps = 6000;
				break;

			case R.id.isssue_hard_task:
				steps = 12000;
				break;
			default:
				break;
			}
			// A running pedometer task skips the reward popup: the progress page opens with the
			// polled config and the chosen target, and polling stops while that page covers this
			// one.
			if(config!=null && config.getIsPerdometerRunning()){
				PedometterTaskProgressFragment fragment = new PedometterTaskProgressFragment();
				fragment.setTargetFragment(ParentChildrenInteractionFragment.this, 100);
				Bundle args = new Bundle();
				args.putSerializable("config", config);
				args.putInt("steps", steps);
				args.putSerializable("ComeFrom", ParentChildrenInteractionFragment.class);
				fragment.setArguments(args);
				FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
				showFragmnet(fragment, fragmentTransaction,  R.id.layout_fragment_listitem, true);
				
				stopTimer();
				context.addFragment(fragment);
				isAddedNewFragmentInSameParentContainer = true;
			}else{
				showSetRewardssWindow(v);
			}
		}
	};


	/**
	 * Registers the OEM helper whose oem() is run in onViewCreated.
	 */
	public ParentChildrenInteractionFragment(){
		setOEMBaseFragment(new OEMParentChildrenInteractionFragment(this));
	}

	
	@Override
	public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(oemBaseFragment != null){
			oemBaseFragment.oem();
		}
		
	}
	
	
	/**
	 * The root view is inflated and wired once and then reused when the view is recreated, while
	 * the inflater is refreshed on every call because the reward popup inflates its layout with
	 * it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		initPreviousPage();
		
		this.container = container ;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_parent_child, null);
			isssue_simple_task  = (FrameLayout)  rootView.findViewById(R.id.isssue_simple_task);
			isssue_normal_task  = (FrameLayout)  rootView.findViewById(R.id.isssue_normal_task);
			isssue_hard_task  = (FrameLayout)  rootView.findViewById(R.id.isssue_hard_task);
			isssue_simple_task.setOnClickListener(mOnClickListener);
			isssue_normal_task.setOnClickListener(mOnClickListener);
			isssue_hard_task.setOnClickListener(mOnClickListener);
		}
        this.layoutInflater = inflater ;
		// 通过 post 延后给container添加GlobalLayoutListener监听器
		rootView.post(new Runnable() {
			@Override
			public void run() {
				// onDestroyView removes this listener again from the same container.
				ParentChildrenInteractionFragment.this.container.getViewTreeObserver().addOnGlobalLayoutListener(ParentChildrenInteractionFragment.this);
			}
		});

		return rootView;

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onDestroyView() {
		// The removal method was renamed in API 16, so older versions must use the deprecated
		// removeGlobalOnLayoutListener.
		if(Build.VERSION.SDK_INT >= 16) {
			container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
		super.onDestroyView();
	}
	
	@Override
	public void initNavBar(View view) {
		super.initNavBar(view);
		view.setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_imgleft).setVisibility(View.VISIBLE);
		textView_title = (TextView) view.findViewById(R.id.title_name);
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText(R.string.function_pedometer);
		((ImageButton) view.findViewById(R.id.title_imgleft)).setVisibility(View.INVISIBLE);
		((FrameLayout) view.findViewById(R.id.rl_layout)).setVisibility(View.INVISIBLE);
		// When opened from the map page, the nav bar's left margin is set to 0 in its LinearLayout
		// params.
		if(MapFragment.class.equals(this.ComeFrom)){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.leftMargin = 0 ;
		}
		
	}
	
	
	/**
	 * Cancels and nulls both task and timer; the null checks let onPause, onStop and
	 * onGlobalLayout all call this in turn, and clearing mTimer is what lets startTimer build a
	 * new timer.
	 */
	private void stopTimer() {
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	
	@Override
	public void onBackStackChanged() {

		
	}
	
	
	private void startTimer() {
		// Returns while a timer exists, so resume and layout callbacks never start a second
		// poller.
		if (null != mTimer) {
			return ;
		}
		// Daemon timer: the first poll runs after 100 ms, then every 8000 ms at a fixed rate.
		mTimer = new Timer(true);
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					logger.w(TAG, "计步定时任务正在运行..." );
					// Runs on the timer thread; if the call throws, config keeps its previous
					// value and the buttons below are refreshed from that older config.
					config  = mNetHelper.invoke(Api.GetSHX520_Config,String.format("{\"Serialnumber\":\"%s\"}", VellezaConfig.getCurDeviceSerialnumber()), SHX520Device_Config.class , context);
				} catch (Exception e) {
					e.printStackTrace();  
				}
				
				if(config != null){
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With a task running, only the button matching its target stays
							// enabled, e.g. a 6000-step target leaves just the normal task
							// clickable; an unrecognised target or no running task enables all
							// three.
							if(config.getIsPerdometerRunning()){
								switch (config.getTargetStepCount()) {
								case 3000:
									isssue_simple_task.setEnabled(true);
									isssue_normal_task.setEnabled(false);
									isssue_hard_task.setEnabled(false);
									break;
								case 6000:
									isssue_simple_task.setEnabled(false);
									isssue_normal_task.setEnabled(true);
									isssue_hard_task.setEnabled(false);
									break;

								case 12000:
									isssue_simple_task.setEnabled(false);
									isssue_normal_task.setEnabled(false);
									isssue_hard_task.setEnabled(true);
									break;
								default: 
									isssue_simple_task.setEnabled(true);
									isssue_normal_task.setEnabled(true);
									isssue_hard_task.setEnabled(true);
									break;
								}
							}else {
								isssue_simple_task.setEnabled(true);
								isssue_normal_task.setEnabled(true);
								isssue_hard_task.setEnabled(true);
							}
						}
					});
				}
			}
		};
		mTimer.scheduleAtFixedRate(mTimerTask, 100, 8000);
	}

	
	

	/**
	 * The popup and its listeners are built on first use and reused afterwards; the shared map
	 * keeps the serial number, and each send overwrites its reward and Value entries.
	 */
	private void showSetRewardssWindow(View v) {
		if (null == mSetRewardsWindow) {
			final Map<String, Object> map = new HashMap<>();
			map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
			View rootView = layoutInflater.inflate(R.layout.layout_step_rewards, null);
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.hideInputMethod(v);
				}
			});

			editText = (EditText) rootView.findViewById(R.id.id_edRewardName);

			mSetRewardsWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mSetRewardsWindow.setFocusable(true);
			mSetRewardsWindow.setOutsideTouchable(false);
			// Clearing the text on dismiss means a reopened popup always starts with an empty
			// reward.
			mSetRewardsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// PopupWindow消失监听方法

				@Override
				public void onDismiss() {
					editText.setText("");
				}
			});
			Button btnCancel = (Button) rootView.findViewById(R.id.id_buttonCancel);
			Button btnAdd = (Button) rootView.findViewById(R.id.id_buttonSend);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty reward shows a hint toast and sends nothing.
					if (editText.getText().toString().equals("")) {// 检验奖励内容
						ToastUtil.show(context, R.string.text_rewards);
						return;
					}

					// The request runs on a new thread; its return value is judged by isSuccessed
					// and the outcome is handed to response.
					mApiExcutor.excuteOnNewThread(Api.SHX520ParentChildInteraction,
							new ApiAction<String>() {

								@Override
								public String request(int apiCommand) {
									String rewardName = editText.getText().toString();
									map.put("reward", rewardName == null ? "" : rewardName);
									map.put("Value", steps);
									return mNetHelper.invoke(apiCommand, map, String.class, context);
								}

								@Override
								public boolean isSuccessed(String result) {

									// Only a result that passes the base check and equals exactly
									// "0" counts as success; anything else reaches the failure
									// branch of response.
									if (super.isSuccessed(result) && "0".equals(result)) {
										return true;
									} else {
										return false;
									}
								}

								@Override
								public void response(ReturnValue returnValue) {
									// On success the popup closes and the same progress page as in
									// the click handler opens, with the same polling stop and
									// flag.
									if (returnValue.isSuccess) {

										mSetRewardsWindow.dismiss();
										PedometterTaskProgressFragment fragment = new PedometterTaskProgressFragment();
										fragment.setTargetFragment(ParentChildrenInteractionFragment.this, 100);
										Bundle args = new Bundle();
										args.putInt("steps", steps);
										args.putSerializable("config", config);
										args.putSerializable("ComeFrom", ParentChildrenInteractionFragment.class);
										fragment.setArguments(args);
										FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
										showFragmnet(fragment, fragmentTransaction,  R.id.layout_fragment_listitem, true);
										stopTimer();
										context.addFragment(fragment);
										isAddedNewFragmentInSameParentContainer = true;
									} else {
										// A failed result of "1" shows the device-offline tip; any
										// other failure shows the generic operation-failed tip.
										if ("1".equals(returnValue.result)) {
											ToastUtil.show(context, R.string.tips_device_no_online);
										} else {
											ToastUtil.show(context, R.string.tips_data_operation_fail);
										}

									}
								}
							}, map);
				}
			});

			// 取消按钮
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					mSetRewardsWindow.dismiss();
				}
			});
		}
		// Shown centred in the window of the clicked button each time a task is picked.
		mSetRewardsWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	
	}

	@Override
	public void onResume() {// fragment的生命周期函数
		// Polling runs only between resume and pause or stop.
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


	@Override
	public void onGlobalLayout() {
		// Runs on every layout pass: if this fragment is the one in layout_fragment_listitem and
		// it had pushed the progress page, the flag is cleared and polling resumes once; if
		// another fragment holds the container, polling is stopped.
		if(this == context.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem)){
			if(isAddedNewFragmentInSameParentContainer){
				isAddedNewFragmentInSameParentContainer = false ;
				startTimer();
			}
		}else{
			stopTimer();
		}
	}



}
