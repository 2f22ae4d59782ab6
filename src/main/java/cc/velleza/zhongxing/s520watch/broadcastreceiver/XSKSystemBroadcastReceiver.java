/*
 * Starts or stops PopMessageService in response to connectivity changes, boot and unlock, the
 * once-a-minute time tick, and option-coded broadcasts. Every start and every stop goes through
 * startService. A stop first clears the service's static isRunning flag and sets the
 * OPTION_Kill_SELF_PUSH_BY_USER extra to true. The connectivity and enable-option paths start the
 * service only when its class is absent from the running-services list and an active network is
 * connected. Boot and unlock start it unconditionally. Connectivity changes are acted on only when
 * the persisted isMessagePush setting is true.
 */
package cc.velleza.zhongxing.s520watch.broadcastreceiver;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.service.PopMessageService;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;

public class XSKSystemBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Int extra that selects the operation in the fallback branch; when it is missing it reads as
	 * -1 and is only logged.
	 */
	public final static String OPTION = "OPTION";
	public static final String ACTION = VellezaConfig.APP_PACKAGE_NAME
			+ ".broadcastReceiver.XSKSystemBroadcastReceiver";

	/**
	 * 开启推送服务
	 */
	public final static int OPTION_CODE_enablePopMessageService = 0x01;

	/**
	 * 关闭推送服务
	 */
	public final static int OPTION_CODE_disablePopMessageService = 0x02;

	/**
	 * 推送消息由用户结束的标识（PopMessageService）
	 */
	public final static String OPTION_Kill_SELF_PUSH_BY_USER = "OPTION_Kill_SELF_PUSH_BY_USER";

	/**
	 * This field shadows android.util.Log, so every Log call in this class goes through this
	 * logger.
	 */
	LogUtil.AndroidLogger Log = LogUtil.getLogger(this);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("XSKSystemBroadcastReceiver", "XSKSystemBroadcastReceive接收到广播");
		String action = intent.getAction();
		Log.d("XSKSystemBroadcastReceiver", "action = " + action);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			Log.d("ACTION_TIME_TICK", "网络变化了");
			Boolean isMessagePush = VellezaConfig.getFromConfig(context,
					"isMessagePush", Boolean.class);
			// A null value means the setting was never stored, and it is treated as off.
			if (isMessagePush != null && isMessagePush == true) {
				boolean isNetWorkOK = NetHelper.checkNetWorkStatus(context,
						false);
				if (isNetWorkOK) {
					// 重新启动PopMessageService
					enablePopMessageService(context);

				} else {
					// A lost network sends the same stop request as
					// OPTION_CODE_disablePopMessageService: isRunning is cleared and the extra is
					// set to true.
					boolean kill_SELF_PUSH_BY_USER = true;
					PopMessageService.isRunning = false;
					Intent intentPush = new Intent(context,
							PopMessageService.class);
					intentPush.setAction(VellezaConfig.APP_PACKAGE_NAME
							+ ".SERVICE_POP_MESSAGE");
					intentPush.addCategory("android.intent.category.default");
					intentPush.putExtra(XSKSystemBroadcastReceiver.OPTION_Kill_SELF_PUSH_BY_USER,
							kill_SELF_PUSH_BY_USER);
					context.startService(intentPush);
				}

			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)
				|| Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {

			// 开机 / 解锁屏幕 启动PopMessageService
			// 默认开启PopMessageService
			PopMessageService.isRunning = true;

			// Started even if the service is already running and whatever the network state;
			// isRunning is set to true first.
			Intent popMessageService = new Intent(context,
					PopMessageService.class);
			popMessageService.setAction(VellezaConfig.APP_PACKAGE_NAME
					+ ".SERVICE_POP_MESSAGE");
			popMessageService.addCategory("android.intent.category.default");

			Log.i("XSKSystemBroadcastReceiver", "重新启动PopMessageService...");
			context.startService(popMessageService);

		} else if (Intent.ACTION_TIME_TICK.equals(action)) {

			Log.d("ACTION_TIME_TICK", "收到定时器广播");

			// 检测PopMessageService是否还活着
			ActivityManager myManager = (ActivityManager) VellezaApplication
					.getContext().getSystemService(
							context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for the full list, so no cap can hide the service.
			List<RunningServiceInfo> runningService = myManager
					.getRunningServices(Integer.MAX_VALUE);
			boolean isHave_PopMessageService = false;
			// Matches on the exact fully qualified class name.
			for (int i = 0; i < runningService.size(); i++) {
				RunningServiceInfo serviceInfo = runningService.get(i);
				ComponentName componentName = serviceInfo.service;
				String classNameStr = componentName.getClassName();
				if (PopMessageService.class.getName().equals(classNameStr)) {
					isHave_PopMessageService = true;
				}
			}
			// Unlike enablePopMessageService, this start sets only the explicit component, with no
			// action or category.
			if (!isHave_PopMessageService && checkNetWorkStatus(context)) {
				Intent popMessageIntent = new Intent(context,
						PopMessageService.class);
				context.startService(popMessageIntent);
			}
		} else {
			// Any action not handled above lands here, including this receiver's own ACTION.
			int optionCode = intent.getIntExtra(OPTION, -1);
			switch (optionCode) {
			case OPTION_CODE_enablePopMessageService:
				enablePopMessageService(context);

				break;
			case OPTION_CODE_disablePopMessageService:

				PopMessageService.isRunning = false;
				Log.w("XSKSystemBroadcastReceiver", "销毁PopMessageService。。。");
				Intent intentPush = new Intent(context,
						PopMessageService.class);
				intentPush.setAction(VellezaConfig.APP_PACKAGE_NAME
						+ ".SERVICE_POP_MESSAGE");
				intentPush.addCategory("android.intent.category.default");

				intentPush.putExtra(XSKSystemBroadcastReceiver.OPTION_Kill_SELF_PUSH_BY_USER, true);
				context.startService(intentPush);
				break;

			default:
				Log.i("XSKSystemBroadcastReceiver:ERROR", "没有这样的OPTION_CODE:"
						+ optionCode);
				break;
			}

		}
	}

	/**
	 * Uses the application instance when context is null. Returns true only when an active network
	 * exists and reports isConnected; no active network gives false.
	 */
	private boolean checkNetWorkStatus(Context context) {
		boolean result;
		if (context == null) {
			context = VellezaApplication.getInstance();
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			Log.i("NetStatus", "The net was bad!");
		}
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

		if (activeNetworkInfo != null
				&& activeNetworkInfo.isConnected()) {
			result = true;
			Log.i("NetStatus", "The net was connected");
		} else {
			result = false;
			Log.i("NetStatus", "The net was bad!");
		}
		return result;// 返回网络检测结果
	}

	/**
	 * 开启推送服务
	 */
	public void enablePopMessageService(Context context) {
		// Shared by the connectivity-restored path and the enable option. If the service is
		// already listed, it only logs. If the service is absent but no network is connected,
		// nothing happens.
		boolean isHave_PopMessageService = false;
		ActivityManager myManager = (ActivityManager) VellezaApplication
				.getContext().getSystemService(context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			RunningServiceInfo serviceInfo = runningService.get(i);
			ComponentName componentName = serviceInfo.service;
			String classNameStr = componentName.getClassName();
			if (PopMessageService.class.getName().equals(classNameStr)) {
				isHave_PopMessageService = true;
				Log.d("PopMessageService", "PopMessageService 还活着");
			}
		}
		// For example, if the service is missing and Wi-Fi is connected, the service is started
		// with the SERVICE_POP_MESSAGE action and the default category.
		if (!isHave_PopMessageService && checkNetWorkStatus(context)) {
			Intent popMessageIntent = new Intent(context,
					PopMessageService.class);
			Log.d("PopMessageService", "PopMessageService 死后重生");
			popMessageIntent.setAction(VellezaConfig.APP_PACKAGE_NAME
					+ ".SERVICE_POP_MESSAGE");
			popMessageIntent.addCategory("android.intent.category.default");
			context.startService(popMessageIntent);
			Log.d("XSKSystemBroadcastReceiver", "重新启动PopMessageService...");
		}
	}
}
