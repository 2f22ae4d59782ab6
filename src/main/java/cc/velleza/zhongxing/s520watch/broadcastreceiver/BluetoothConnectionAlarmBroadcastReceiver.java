/*
 * Turns a looping sound-and-vibration alarm on or off in response to its own broadcast, and
 * persists the requested state in config. All alarm state lives in one static shared instance. An
 * on broadcast stops any current alarm, starts a new one and stamps startTime under that
 * instance's lock, then launches a watcher thread running run(). The watcher polls the persisted
 * flag every 500 ms for up to 10 seconds, then stops the alarm only if no newer alarm has replaced
 * it. An off broadcast stops the alarm and forwards the intent's extras to PopMessageActivity.
 */
package cc.velleza.zhongxing.s520watch.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.activity.PopMessageActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

public class BluetoothConnectionAlarmBroadcastReceiver extends
		BroadcastReceiver implements Runnable {
	public static final String Action = VellezaConfig.APP_PACKAGE_NAME
			+ ".ACTION.BluetoothConnectionAlarm";
	public static final String IsNeedAlarm = "IsNeedAlarm";
	/**
	 * Shared holder of player, vibrator and start time; the receiver objects Android creates per
	 * broadcast only delegate to it, so a later broadcast can stop an alarm an earlier one
	 * started.
	 */
	private static final BluetoothConnectionAlarmBroadcastReceiver Task = new BluetoothConnectionAlarmBroadcastReceiver();
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	/**
	 * Volatile so the watcher thread sees a restart stamped on the main thread.
	 */
	private volatile long startTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Action.equals(intent.getAction())) {
			boolean IsNeedAlarm = intent.getBooleanExtra(
					BluetoothConnectionAlarmBroadcastReceiver.IsNeedAlarm,
					false);
			Log.w("BluetoothAlarm", "IsNeedAlarm:"+IsNeedAlarm);
			// The watcher reads this key, so writing false here ends its loop early.
			VellezaConfig.putInConfig(context, "IsBluetoothNeedAlarm", IsNeedAlarm);
			
			if (IsNeedAlarm) {

				// 启动闹钟
				synchronized (Task) {
					// Releases the previous player and vibrator before startAlarm overwrites the
					// fields.
					Task.stopAlarm();
					SystemClock.sleep(100);// 给以时间间隔
					Task.startAlarm(context);
					Task.startTime = System.currentTimeMillis();
				}
				// One watcher per on broadcast; older watchers that are still running see the
				// newer startTime, keep waiting and do not stop the newer alarm.
				new Thread(Task).start();

			} else {
				// 停止闹钟
				Task.stopAlarm();
				// The clone keeps the sender's extras. Clearing the action and setting the class
				// makes it an explicit activity launch, and NEW_TASK is needed because a receiver
				// context has no task.
				Intent newIntent = (Intent) intent.clone();
				newIntent.setAction(null);
				newIntent.setClass(context, PopMessageActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);

			}
		}
	}

	private synchronized void startAlarm(Context context) {

		try {

			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setDataSource(
							context,
							Uri.parse("android.resource://"
									+ VellezaConfig.APP_PACKAGE_NAME
									+ "/raw/bluetooth_disconnected_alarm"));

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mediaPlayer.setLooping(true);
			// Any failure while setting up the player is only logged, and the vibration below
			// still starts.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 10, 350, 250, 350 };
			// Repeat index 0 loops the pattern (wait 10 ms, buzz 350, pause 250, buzz 350) until
			// cancel() runs.
			vibrator.vibrate(pattern, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each resource is released and then nulled, so repeated calls after the first do nothing.
	 */
	private synchronized void stopAlarm() {

		Log.w("BluetoothAlarm", "线程["+Thread.currentThread().getId()+"]开始执行stopAlarm()");
		
		if (mediaPlayer != null) {

			try {
				Log.w("BluetoothAlarm", "线程["+Thread.currentThread().getId()+"]停止播放报警声音");
				
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}

		if (vibrator != null) {

			Log.w("BluetoothAlarm", "线程["+Thread.currentThread().getId()+"]停止振动");
			try {
				vibrator.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			vibrator = null;
		}
	}

	@Override
	public void run() {

		Log.w("BluetoothAlarm", "线程["+Thread.currentThread().getId()+"]开始执行。。。");
		// Remembers which alarm this watcher belongs to.
		final long myStart = startTime;
		Boolean IsBluetoothNeedAlarm = VellezaConfig.getFromConfig(
				VellezaApplication.getInstance(), "IsBluetoothNeedAlarm",
				boolean.class);
		while(IsBluetoothNeedAlarm!=null&&IsBluetoothNeedAlarm)
		{
			
			if (IsBluetoothNeedAlarm)
			{
				// Uses the live startTime, so a restart extends the window; for example, started
				// at t=0 and restarted at t=6 s, the loop runs until about t=16 s.
				if ((System.currentTimeMillis() - startTime) <= 10 * 1000) {//循环10秒
					Log.w("BluetoothAlarm", "线程["+Thread.currentThread().getId()+"]休眠500ms,startTime="+startTime);
					SystemClock.sleep(500);
				} else {
					break;
				}
				// A null result, meaning the key is unset, also ends the loop.
				IsBluetoothNeedAlarm = VellezaConfig.getFromConfig(
						VellezaApplication.getInstance(), "IsBluetoothNeedAlarm",
						boolean.class);
			}
			
		}
		// This is the same monitor onReceive holds while restarting, so the check and stop cannot
		// interleave with a restart.
		synchronized (this) {
			// A newer alarm has its own watcher, which stops it.
			if (startTime == myStart) {
				stopAlarm();
			}
		}
		
	}

}
