/*
 * A background service that keeps a receiver registered for the system's once-a-minute time tick.
 * When it is destroyed, it starts PopMessageService unless a stop flag was passed in its start
 * intent. PopMessageService in turn starts this service from its own onDestroy, so each service
 * restarts the other. The flag is read in onStartCommand: when it is set, the service stops itself
 * and skips the restart.
 */
package cc.velleza.zhongxing.s520watch.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

public class DaemonService extends Service {
    private String TAG = "DaemonThread";
    private XSKSystemBroadcastReceiver broadcastReceiver = new XSKSystemBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    private boolean isKillSelfByUser;

    @Override
    public void onCreate() {
        super.onCreate();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(broadcastReceiver, filter);
        Log.d(TAG, TAG + "is onCreate!");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system recreating a sticky service, so it counts as a
        // normal start and not a stop request.
        isKillSelfByUser = (intent == null ? false : intent.getBooleanExtra("OPTION_Kill_SELF_PUSH_BY_USER", false));
        if (!isKillSelfByUser) {
            if (broadcastReceiver == null) {
                broadcastReceiver = new XSKSystemBroadcastReceiver();
            }
            if (filter == null) {
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                registerReceiver(broadcastReceiver, filter);
            } else {
                filter.addAction(Intent.ACTION_TIME_TICK);
                registerReceiver(broadcastReceiver, filter);
            }
        } else {
            this.stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // null-intent case handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (!isKillSelfByUser) {
            // Unless the stop flag was set, this brings PopMessageService back after this service
            // dies.
            Intent intent = new Intent(this, PopMessageService.class);
            intent.setAction(VellezaConfig.APP_PACKAGE_NAME + ".SERVICE_POP_MESSAGE");
            intent.addCategory("android.intent.category.default");
            startService(intent);
        }
        super.onDestroy();
        // The receiver was registered in onCreate, so it is unregistered here before the service
        // goes away, and the field is cleared afterwards.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
