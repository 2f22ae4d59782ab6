/*
 * A long-running service that, while started, runs the Api.getPopMessage task on an ApiExcutor. It
 * also offers notification and PendingIntent helpers to other classes through a static instance.
 * onStartCommand either starts the task, replacing any earlier executor, or, when given a stop
 * flag, passes that flag to DaemonService and stops itself. onDestroy closes the database, stops
 * the executor thread and ends the action. Unless the stop flag was set, it then starts
 * DaemonService, which restarts this service in turn.
 */
package cc.velleza.zhongxing.s520watch.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.BluetoothConnectionAlarmBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class PopMessageService extends Service {
    public NotificationCompat.Builder mBuilder;
    private ApiExcutor mApiExcutor;
    private static PopMessageService mInstance = null;

    /**
     * Returns the instance recorded in onStartCommand. Before that it builds a Service object the
     * system never started, backed by the application context.
     */
    public static PopMessageService getInstance() {
        if (mInstance == null) {
            mInstance = new PopMessageService();
            mInstance.attachBaseContext(VellezaApplication.getContext());
        }
        return mInstance;
    }

    /**
     * True from a normal start until onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Because this field is named Log, the Log.e calls in this class go through this LogUtil
     * logger.
     */
    LogUtil.AndroidLogger Log = LogUtil.getLogger(this);

    private NotificationManager messageNotificatioManager = null;
    private int messageNotificationId = 354440;
    private boolean isKillSelfByUser;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("PopMessageService", "服务开始创建...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // As in DaemonService, a null intent from a sticky restart counts as a normal start.
        isKillSelfByUser = (intent == null ? false : intent.getBooleanExtra("OPTION_Kill_SELF_PUSH_BY_USER", false));
        // Recorded before the branch, so getInstance returns the started service from here on.
        mInstance = this;
        if (!isKillSelfByUser) {
            isRunning = true;
            // An executor from an earlier start is destroyed and its thread stopped before a new
            // one is made, so only one runs the task.
            if (mApiExcutor == null) {
                mApiExcutor = ApiExcutor.newInstance(this);
            } else {
                mApiExcutor.onDestory();
                mApiExcutor.stopThread();
                mApiExcutor = null;
                mApiExcutor = ApiExcutor.newInstance(this);
            }

            if (messageNotificatioManager == null) {
                messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mApiExcutor.enableServiceTask(Api.getPopMessage, null, parms, true);
            Log.e("PopMessageService", "服务运行onStartCommandintent=" + intent);
        } else {
            // Passing the flag on makes DaemonService stop itself too, and not restart this
            // service.
            Intent daemonService = new Intent(this, DaemonService.class);
            daemonService.putExtra("OPTION_Kill_SELF_PUSH_BY_USER", true);
            startService(daemonService);
            this.stopSelf();
        }
        return START_STICKY;
    }

    Map<String, Object> parms;

    @Override
    public void onDestroy() {
        Log.e("PopMessageService", "PopMessageService被系统kill");
        isRunning = false;
        // Teardown runs before the restart check, so a restarted instance starts with a new
        // executor and state.
        DBManager.close(this);
        if (mApiExcutor != null)
            mApiExcutor.stopThread();
        ApiAction.defalutAction.onDestroy(Api.getPopMessage);
        mInstance = null;
        if (!isKillSelfByUser) {
            boolean isServiceRunning = false;
            String serviceName = "cc.velleza.zhongxing.s520watch.service.DaemonService";
            ActivityManager mAm = (ActivityManager) VellezaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Scans all running services by class name and starts DaemonService only when none
            // matches, so a running instance is not started twice.
            List<RunningServiceInfo> services = mAm.getRunningServices(Integer.MAX_VALUE);
            for (RunningServiceInfo service : services) {
                if (serviceName.equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning) {
                // No stop flag is set on this intent, so DaemonService starts normally.
                Intent i = new Intent(VellezaApplication.getContext(), DaemonService.class);
                startService(i);
            }
        }
        super.onDestroy();
    }

    public int getMessageNotificationId() {
        return messageNotificationId;
    }

    public void setMessageNotificationId(int messageNotificationId) {
        this.messageNotificationId = messageNotificationId;
    }

    public NotificationCompat.Builder getMessageNotification() {
        // Each call builds a new builder and stores it in mBuilder, replacing the previous one;
        // tapping opens the default intent and cancels the notification.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT)).setWhen(System.currentTimeMillis())// 设置该通知发生的时间
                .setAutoCancel(true)
                // 打开程序后图标消失
                .setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
        return mBuilder;
    }

    public NotificationManager getMessageNotificatioManager() {
        return messageNotificatioManager;
    }

    public PowerManager.WakeLock mWakeLock;

    /****************************** 电源锁 **********************************/
    private void acquireWakeLock() {

        // The null check means repeated calls hold a single lock; a partial wake lock keeps the
        // CPU running while the screen is off.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.e("打开电源锁", "11111");
            }
        }

    }

    /**
     * 释放电源锁
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            Log.e("释放电源锁", "22222");
            // Clearing the field lets acquireWakeLock take a new lock later.
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /****************************** 通知栏信息 **********************************/

    public void clearNotify(int notify_id) {
        // Uses the manager fetched in onStartCommand.
        messageNotificatioManager.cancel(notify_id);
    }

    public void clearAllNotify() {
        messageNotificatioManager.cancelAll();
    }

    public PendingIntent getDefalutIntent(int flags) {
        @SuppressWarnings("deprecation")
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    public PendingIntent getBluetoothConnectionAlarmIntent(Bundle bundle, int flags) {
        Intent i = new Intent(BluetoothConnectionAlarmBroadcastReceiver.Action);
        i.putExtra("IsNeedAlarm", false);
        // The bundle's extras are added after IsNeedAlarm, so a bundle key of the same name
        // overrides it.
        i.putExtras(bundle);
        @SuppressWarnings("deprecation")
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, i, flags);
        return pendingIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
