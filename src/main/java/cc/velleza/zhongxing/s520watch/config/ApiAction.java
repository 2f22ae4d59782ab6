/*
 * A generic base action for the watch app's server interfaces, plus the background routine that
 * polls for pushed messages and turns them into notifications. The base request methods return
 * null or do nothing, and any non-null result counts as success. Private helpers read and update
 * the local MG_UserMsgM table through DBManager. getPopMessage runs on a StoppableThread owned by
 * PopMessageService and fetches one batch from PopSocket. It saves the batch, groups it by
 * description tag or message type, then posts a notification per message and may open an activity.
 * The popSocket and cleannable fields are shared between getPopMessage, its cleanup task and
 * onDestroy, together with the static flag PopMessageService.isRunning.
 */
package cc.velleza.zhongxing.s520watch.config;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.PopMessageActivity;
import cc.velleza.zhongxing.s520watch.activity.VoiceActivity;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.BluetoothConnectionAlarmBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.entity.EasyUIDataGrid;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;
import cc.velleza.zhongxing.s520watch.fragment.PedometerFragment;
import cc.velleza.zhongxing.s520watch.fragment.TemperatureFragment;
import cc.velleza.zhongxing.s520watch.service.PopMessageService;
import cc.velleza.zhongxing.s520watch.service.PopSocket;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.StoppableThread;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import retrofit2.Call;

/**
 * 接口Action<br>
 * 一个接口可以对应多个Action<br>
 */
public class ApiAction<T> {

	/**
	 * Shared instance built with the no-argument constructor, so its mContext is null.
	 */
	public static final ApiAction defalutAction = new ApiAction();

	/**
	 * 当前所在Activity上下文
	 */
	public WeakReference<Context> mContext;
	/**
	 * Taken from NetHelper.getInstance in both constructors, so every action uses the same helper.
	 */
	private NetHelper netHelper;
	private LogUtil.AndroidLogger Log = LogUtil.getLogger(this);
	/**
	 * Stays null until the first getPopMessage run registers it on the worker thread; the null
	 * check there stops it being registered again on later runs.
	 */
	private StoppableThread.Cleannable cleannable;
	/**
	 * Assigned by getPopMessage and closed either by onDestroy or by the cleanup task.
	 */
	private PopSocket popSocket;

	/**
	 * Leaves mContext null, so code that dereferences mContext needs the Context constructor.
	 */
	public ApiAction() {
		netHelper = NetHelper.getInstance();
	}

	/**
	 * 构造器
	 *
	 * @param context
	 *            当前所在Activity的上下文
	 */
	public ApiAction(Context context) {
		// Held weakly, so this action does not by itself keep the Activity from being garbage
		// collected.
		mContext = new WeakReference<>(context);
		netHelper = NetHelper.getInstance();
	}

	/**
	 * 成功与否的判断
	 */
	public boolean isSuccessed(T result) {
		// Any non-null result passes, so an entity with empty content still counts as a success.
		return result != null;
	}

	/**
	 * 不能少于两种请求,一种是有Context的(直接在Activity实现请求),一种是无Context的(交由ApiAction实现请求)
	 *
	 * @param action
	 *            接口编号
	 * @return 实体类
	 */
	public T request(int action) {
		// The base version has no request to make; its null result fails isSuccessed.
		return null;

	}

	public Call request(String action, @ApiService Class api, HttpCallback httpCallback) {

		// The base version creates no Call, so callers get null instead of a handle they could
		// cancel.
		return null;

	}

	/**
	 * @param action  接口编号
	 * @param handler  回调Handler
	 * @throws Exception
	 */
	public void request(int action, Handler handler) throws Exception {

	}

	/**
	 * 返回的业务数据先在本方法处理
	 */
	public void response(ReturnValue<T> returnValue) {

	}

	/**
	 * 请求失败时打印异常
	 */
	public void onError(Throwable throwable) {
		if (null != throwable) {
			// A null throwable is ignored without any output.
			throwable.printStackTrace();
		}
	}

	/**
	 * 当接口不需要时，调此方法进行一些处理
	 * @param action
	 */
	public void onDestroy(int action) {

		// Only the getPopMessage action closes the socket, and only after getPopMessage has
		// created it; any other action number does nothing.
		if (action == Api.getPopMessage && popSocket != null) {
			popSocket.Close();
		}

	}

	/**
	 * Casts the "Msg" entry to MG_UserMsgM, which throws ClassCastException for any other type,
	 * and returns the args map it was given.
	 */
	private Map<String,Object> sendMessage(Context mActivity, Map<String,Object> args) throws JSONException {
		MG_UserMsgM message = (MG_UserMsgM)args.get("Msg");

		return args;
	}

	/**
	 * Returns the unread messages from "from" to "to" that belong to "UserId", newest first.
	 */
	private List<MG_UserMsgM> getUnReadMessage(Context mActivity, Map<String,Object> args) {
		String from = (String) args.get("from");
		String to = (String) args.get("to");
		String userId = (String) args.get("UserId");
		DBManager dbManager = new DBManager(mActivity,DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		// The order must match the four placeholders: From, To, IsRead (the string "0"), UserId.
		String[] selectionArgs = new String[] { from, to, "0", userId};
		List<MG_UserMsgM> listMessage = dbManager.findByCondition(MG_UserMsgM.class, true, null,
				"S520WATCH_From=? and S520WATCH_To=? and S520WATCH_IsRead=? and S520WATCH_UserId=?", selectionArgs, null,
				null, "S520WATCH_CreateTime desc", null);
		return listMessage;
	}

	/**
	 * 将未读消息标记为已读
	 */
	private Map<String,Object> markMessageHasRead(Context mActivity, Map<String,Object> args) {

		// Expects the "markHasRead" entry to hold a List of MG_UserMsgM; the same map is returned,
		// so the caller sees the message objects changed in place.
		List<MG_UserMsgM> unReadList = (List<MG_UserMsgM>)args.get("markHasRead");

		//更新数据库中的已读状态
		DBManager dbManager = new DBManager(mActivity,DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		for (MG_UserMsgM msg : unReadList) {
			// Only messages with IsRead 0 are written back, each by its _id, so calling this twice
			// on the same list updates nothing the second time.
			if (msg.getIsRead() == 0) {
				msg.setIsRead(1);
				dbManager.update(msg,"_id=?" ,new String[]{msg.get_id()});
			}
		}

		return args;
	}

	/**
	 * 查询两方之间的所有短消息
	 *
	 * @param mActivity
	 *            Activity上下文
	 * @param args
	 *            参数 from、to是通信双方 UserId是当前用户
	 * @return 消息列表
	 */
	private List<MG_UserMsgM> queryAllMessage(Context mActivity, Map<String,Object> args) {
		String to = (String) args.get("to");
		String from = (String) args.get("from");
		String userId = (String) args.get("UserId");
		DBManager dbManager = new DBManager(mActivity,DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);

		// This query is built as raw SQL with no selection arguments, so each value is passed
		// through StringUtil.getSqlColumnValueStr before being placed inline.
		to = StringUtil.getSqlColumnValueStr(to);
		from = StringUtil.getSqlColumnValueStr(from);
		userId = StringUtil.getSqlColumnValueStr(userId);

		// Matches both directions of the conversation (from→to and to→from) for the current user,
		// oldest first, which is the opposite order to getUnReadMessage.
		String sql = "select * from MG_UserMsgM where ((S520WATCH_From=" + from + " and S520WATCH_To="
				+ to + ") or " + "(S520WATCH_From="+to+" and S520WATCH_To="+from+")) and S520WATCH_UserId="
				+ userId+" order by S520WATCH_CreateTime asc";

		List<MG_UserMsgM> listMessage = dbManager.findBySql(MG_UserMsgM.class, sql, null);
		return listMessage;
	}


	/**
	 * Runs one polling pass: wait for a network, fetch a batch, tag and save it, then notify per
	 * message. It always returns args unchanged, and the service's isRunning flag decides whether
	 * the thread repeats.
	 */
	private Map<String,Object> getPopMessage(final Context mActivity,
			Map<String,Object> args) throws InterruptedException {

		Log.warn("PopMessageService 线程正在运行...");

		// Precondition: this must run on a StoppableThread and mActivity must be the
		// PopMessageService; otherwise the casts throw ClassCastException before the try block.
		final StoppableThread thread = (StoppableThread) Thread.currentThread();
		final PopMessageService service = (PopMessageService) mActivity;
		popSocket = PopSocket.getInstance(service);

		//如果是第一次启动,添加清理任务
		if (cleannable == null) {
			// Cleanup marks the service as stopped, makes the thread stop repeating, and closes
			// the socket. It reads the popSocket field at clean time, so it closes whichever
			// socket is current then.
			cleannable = new StoppableThread.Cleannable() {
				@Override
				public void clean() {
					PopMessageService.isRunning = false;
					thread.setRunOnlyOnce(true);
					if (popSocket != null) {
						popSocket.Close();
					}
				}
			};
			thread.setCleannable(cleannable);
		}

		Log.w("PopMessageService", "PopMessageService.isRunning"+PopMessageService.isRunning);
		// When the service is not running, the thread is set to run once and the pass ends here
		// before any network work.
		thread.setRunOnlyOnce(!PopMessageService.isRunning);
		if (!PopMessageService.isRunning)
			return args;

		try {
			//等待网络连接,移动网络也可连接服务器
			boolean isWifi = false;
			// Blocks this thread, re-checking every 8 seconds with no limit on the wait; an
			// interrupt during the sleep is caught by the handler at the end.
			while (!NetHelper.checkNetWorkStatus(service,isWifi)) {
				Thread.sleep(1000 * 8);//8秒
			}

			Log.warn("PopMessageService  从网络开始获取数据...");

			//未登录状态不接收消息
			if (!popSocket.canReceive(false)) {
				// The stored login name is cleared when canReceive(false) fails, and no messages
				// are fetched on that pass.
				popSocket.GpsLoginName = null;
				return args;
			}

			// Each pass fetches one batch, which becomes the rows list below.
			EasyUIDataGrid<MG_UserMsgM> EasyUIDataGrid = popSocket.RevMsg();
			Log.warn("PopMessageService 获取完毕...");
			List<MG_UserMsgM> rows = EasyUIDataGrid.getRows();

			String currentWatchNumber = VellezaConfig.getCurDeviceSerialnumber();//当前手表的编号
			Log.warn("PopMessageService 当前设备:" + currentWatchNumber);

			Log.info("EasyUIDataGrid=" + rows);

			// Labelled block: an empty or null batch, or no current user, breaks out to the end,
			// so nothing is saved or notified.
			SwitchUser:
			{
				VellezaUser curUser = VellezaConfig.getCurUser();
				if (rows == null || rows.size() == 0 || curUser == null) {
					break SwitchUser;
				}

				DBManager dbManager = new DBManager(service,DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
				String curUserLoginName = curUser.getLoginName();

				Log.info("PopMessageService 当前Gps用户:" + curUserLoginName);

				Pattern p = Pattern.compile("http[s]?://([\\w]+\\.)+[\\w]+(/[\\w\\./?%&,=@#\\(\\)]*)?$");
				for (int i = 0; i < rows.size(); i++) {
					MG_UserMsgM msg = rows.get(i);
					//计算偏移后的经纬度
					if (msg.getLocal() != null) {
						double d1 = msg.getLocal().OffsetLat;
						double d2 = msg.getLocal().OffsetLng;
						// Formats the offset pair with %s; for example 22.5 and 113.9 become
						// "22.5,113.9".
						String offsetLatlng = String.format("%s,%s", d1, d2);
						msg.setOffsetLatlng(offsetLatlng);
						if (!TextUtils.isEmpty(msg.getLocal().A_Desc)) {
							Matcher matcher = p.matcher(msg.getLocal().A_Desc);
							if (matcher.find()) {
								msg.setLocal_desc(matcher.group());
							}
						}
					}
					// Every row is stamped with the current login name, which the query helpers
					// above filter on as UserId.
					msg.setUserId(curUser.getLoginName());
				}

				String currentActivityName = RunningTaskUtils.getCurrentRunningActivityName(service);

				Log.info("PopMessageService 当前activity:" + currentActivityName);

				NotificationManager nm = service.getMessageNotificatioManager();

				// Keys are either tag Strings or Integer message types 1 and 2. A String never
				// equals an Integer, so the two kinds of group never merge. A batch of 250 or more
				// rows makes the flag below true, and each group is then cut to its last 10
				// messages.
				Map<Object,List<MG_UserMsgM>> OfflineCacheMessageListMap = new HashMap<Object,List<MG_UserMsgM>>();
				//达到250条,就是离线通知
				boolean IsOfflineNotification = rows.size() >= 250;

				//按描述或消息类型整理要通知的消息
				{
					// Decides which group, if any, each message is notified under; grouping and
					// tagging finish before anything is saved.
					for (int i = 0; i < rows.size(); i++) {
						MG_UserMsgM curMsg = rows.get(i);
						String desc = curMsg.getDesc();
						int msgType = curMsg.getMsgType();

						// AlarmType 52 is rewritten to the Bluetooth-disconnect tag before
						// grouping, so it falls into that group and is saved with the new
						// description.
						if (curMsg.AlarmType == 52) {//系统告警
							curMsg.setDesc("[SHX520_0088_Bluetooth_disconnect]");
							Log.e("Bluetooth_disconnect",
									"******************Bluetooth_disconnect*********************");
							desc = curMsg.getDesc();
						}

						// Each tagged message is grouped by its tag, whatever its MsgType.
						if ("[SHX520_434D_Picture]".equals(desc) || "[SHX520_004_Location]".equals(desc)
								|| "[SHX520_0081_StepData]".equals(desc) || "[SHX520_0083_Temperature]".equals(desc) || "[SHX520_0084_Cow]".equals(desc)
								|| "[SHX520_434B_Voice]".equals(desc) || "[SHX520_0088_Bluetooth_disconnect]".equals(desc)) {

							// Every tag except Bluetooth-disconnect changes MsgType to -2 before
							// saving, so the stored row keeps -2 rather than the server value.
							if (!"[SHX520_0088_Bluetooth_disconnect]".equals(desc)) {
								curMsg.setMsgType(-2);
							}

							List<MG_UserMsgM> addMessageList = OfflineCacheMessageListMap.get(desc);
							if (addMessageList == null) {
								addMessageList = new ArrayList<MG_UserMsgM>();
							}

							addMessageList.add(curMsg);

							OfflineCacheMessageListMap.put(desc, addMessageList);
						} else {
							// Untagged messages join a group only with MsgType 1 or 2; all others
							// are saved but get no notification.
							if (msgType == 1 || msgType == 2) {

								List<MG_UserMsgM> addMessageList = OfflineCacheMessageListMap.get(msgType);
								if (addMessageList == null) {
									addMessageList = new ArrayList<MG_UserMsgM>();
								}

								addMessageList.add(curMsg);

								OfflineCacheMessageListMap.put(msgType, addMessageList);
							}
						}
					}

					Log.info("PopMessageService 保存到数据库...");
					// The save comes after tagging, so stored rows carry the rewritten Desc,
					// MsgType and UserId. The whole batch is saved, including rows that are not
					// notified.
					dbManager.add(rows);
					Log.info("PopMessageService 保存数据完毕!");

				}

				// HashMap gives no set order, so the order in which groups are notified can differ
				// between passes.
				for (Object typeKey : OfflineCacheMessageListMap.keySet()) {

					List<MG_UserMsgM> curOfflineCacheMessageList = OfflineCacheMessageListMap
							.get(typeKey);

					// The 10-message cut applies only to batches of 250 or more rows; in smaller
					// batches every grouped message is notified.
					if (IsOfflineNotification) {
						if (curOfflineCacheMessageList.size() > 10) {

							// Keeps the last 10 in batch order; a group of 25 keeps indices 15 to
							// 24.
							curOfflineCacheMessageList = curOfflineCacheMessageList.subList(
									curOfflineCacheMessageList.size() - 10,
									curOfflineCacheMessageList.size());
						}

						Log.e("OfflineCacheMessageList", "显示发出"
								+ curOfflineCacheMessageList
								.size() + "条系统通知!!!");
					}

					//判断跳转到哪个Activity
					Class<?> TargetFragment = null;
					Class<?> TargetActivity = null;

					//逐条发出通知
					for (MG_UserMsgM curOfflineCacheMessage : curOfflineCacheMessageList) {
						// Title and text of the notification come straight from the message.
						String curMessageTitle = curOfflineCacheMessage.getTitle();
						String curMessageContext = curOfflineCacheMessage
								.getContext();

						// Only messages whose From equals the current device serial can open an
						// activity window below.
						boolean IsFromCurrentWatch = currentWatchNumber.equals(curOfflineCacheMessage.From);

						// The target depends on the group tag and the activity now in front. When
						// neither MainActivity nor PopMessageActivity matches, both targets stay
						// null and no window opens. Groups keyed by MsgType 1 or 2 match no branch
						// here.
						if ("[SHX520_004_Location]".equals(typeKey)) {

							//如果当前是Main,显示消息提示框
							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = MapFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						} else if ("[SHX520_0081_StepData]".equals(typeKey)) {
							//如果当前是Main,显示消息提示框
							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = PedometerFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						} else if ("[SHX520_0083_Temperature]".equals(typeKey)) {

							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = TemperatureFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						} else if ("[SHX520_0084_Cow]".equals(typeKey)) {
							//如果当前是当前页,显示消息提示框
							if (PopMessageActivity.class.getName().equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						} else if ("[SHX520_434B_Voice]".equals(typeKey)) {

							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = MapFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							} else if (VoiceActivity.class.getName().equals(currentActivityName)) {
								TargetActivity = VoiceActivity.class;
							}
						} else if ("[SHX520_434D_Picture]".equals(typeKey)) {

							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = MapFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						} else if ("[SHX520_0088_Bluetooth_disconnect]".equals(curOfflineCacheMessage.getDesc())) {

							//如果当前是Main,显示消息提示框
							if (MainActivity.class.getName().equals(currentActivityName)) {
								TargetFragment = MapFragment.class;
								TargetActivity = MainActivity.class;
							} else if (PopMessageActivity.class.getName()
									.equals(currentActivityName)) {
								TargetActivity = PopMessageActivity.class;
							}
						}

						// Whenever PopMessageActivity is in front it becomes the target for every
						// group, including MsgType groups that no branch above covers.
						if (PopMessageActivity.class.getName().equals(currentActivityName)) {
							TargetActivity = PopMessageActivity.class;
						}

						// The builder comes from the service and is reset with new title, text and
						// intent for each message.
						NotificationCompat.Builder nb = service.getMessageNotification();

						// Tapping the notification always opens PopMessageActivity with the
						// message. The target classes and group key travel as Serializable extras
						// and may be null. NEW_TASK is needed because the intent is started from a
						// service.
						Intent i = new Intent(service, PopMessageActivity.class);
						i.putExtra("NotificationBarPopMessage", curOfflineCacheMessage);
						i.putExtra("TargetFragment", TargetFragment);
						i.putExtra("TargetActivity", TargetActivity);
						i.putExtra("type", (Serializable) typeKey);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						//两天内的蓝牙断开消息才告警
						boolean IsBluetoothDisconnect = "[SHX520_0088_Bluetooth_disconnect]".equals(typeKey) &&
								(System.currentTimeMillis() - curOfflineCacheMessage.CreateTime.getTime() <= 1000 * 60 * 60 * 24 * 2);
						// The two-day window is 172,800,000 ms, which fits in an int. A recent
						// disconnect gets lights only, because the alarm broadcast below handles
						// its alert; every other message uses -1, which is DEFAULT_ALL (sound,
						// vibration and lights).
						nb.setDefaults(IsBluetoothDisconnect ? NotificationCompat.DEFAULT_LIGHTS : -1);
						// Each notification has its own id, which is also the request code, so each
						// non-alarm notification keeps its own PendingIntent and message extras.
						int mNotificationId = service.getMessageNotificationId() + 1;
						// The new id is stored back on the service before the notification is
						// posted, so the next message always gets the next id.
						service.setMessageNotificationId(mNotificationId);
						// A recent disconnect uses the service's own alarm PendingIntent built
						// from the same extras; every other message gets an activity PendingIntent
						// keyed by its notification id.
						PendingIntent mIntent = IsBluetoothDisconnect ? service.getBluetoothConnectionAlarmIntent
								(i.getExtras(),
								PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent
								.getActivity
								(service, mNotificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
						nb.setContentTitle(curMessageTitle);
						// mActivity is the same object as service here; the ticker text comes from
						// the rcv_news resource.
						nb.setTicker(mActivity.getResources().getString(R.string.rcv_news));
						nb.setContentText(curMessageContext);
						Log.info("通知推送的消息:" + curOfflineCacheMessage);
						nb.setContentIntent(mIntent);
						// 显示在通知栏上
						nm.notify(mNotificationId, nb.build());
						//连接断开,通知告警
						if (IsBluetoothDisconnect) {
							// After the notification is posted, a broadcast with IsNeedAlarm true
							// goes to BluetoothConnectionAlarmBroadcastReceiver's action for each
							// recent disconnect.
							Intent alarmIntent =
									new Intent(BluetoothConnectionAlarmBroadcastReceiver.Action);
							alarmIntent.putExtra("IsNeedAlarm", true);
							service.sendBroadcast(alarmIntent);
						}

						//显示悬浮窗口
						if (null != TargetActivity && IsFromCurrentWatch) {
							// The window intent is a copy of the notification intent, so it keeps
							// the NEW_TASK flag and the target extras. The message moves from
							// NotificationBarPopMessage to RealTimeUpdatePopMessage, so the target
							// can tell a live update from a notification tap.
							Intent intentPopMessage = (Intent) i.clone();
							intentPopMessage.setClass(service, TargetActivity);
							intentPopMessage.removeExtra("NotificationBarPopMessage");
							intentPopMessage.putExtra("RealTimeUpdatePopMessage",
									curOfflineCacheMessage);
							intentPopMessage.putExtra("type", (Serializable) typeKey);
							service.startActivity(intentPopMessage);
						}

					}
				}
			}

		} catch (Exception ex) {
			// Any failure, including an interrupt while waiting, ends this pass after logging.
			// Rows already saved stay saved, and args is still returned.
			Log.e("getPopMessage()", ex);
		}
		return args;
	}

}
