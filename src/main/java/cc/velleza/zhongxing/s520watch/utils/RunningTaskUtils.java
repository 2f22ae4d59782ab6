package cc.velleza.zhongxing.s520watch.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, in the order they were created (the activities report themselves), and
 * repeating broadcasts through the AlarmManager.
 */
public class RunningTaskUtils {

    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    public static synchronized void onActivityCreated(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void onActivityResumed(Activity activity) {
        current = activity;
    }

    public static synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }

    /** Closes every open screen. */
    public static synchronized void clearActivityList() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        current = null;
    }

    /** Leaves the app from this screen: it and every other open screen close. */
    public static synchronized void exitAppOnThisActivity(Activity activity) {
        clearActivityList();
        activity.finish();
    }

    /** Closes the open screens of that class. */
    public static synchronized void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /** The screen the user last came to, or null. */
    public static synchronized Activity getCurrentRunningActivity() {
        return current;
    }

    /** Whether the screen the user last came to is of that class. */
    public static synchronized boolean getCurrentRunningActivity(String className) {
        return current != null && current.getClass().getName().equals(className);
    }

    /** The class name of the screen the user last came to, or null. */
    public static synchronized String getCurrentRunningActivityName(Context context) {
        return current == null ? null : current.getClass().getName();
    }

    /** Sends the broadcast every periodMillis from now on, until it is cancelled. */
    public static void runTimerAlarmTask(Context context, Intent intent, long periodMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + periodMillis,
                periodMillis, alarmIntent(context, intent));
    }

    /** Stops the repeating broadcast of that intent. */
    public static void cancelTimerAlarmTask(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, intent));
    }

    private static PendingIntent alarmIntent(Context context, Intent intent) {
        // Addressed to this app, so the manifest receiver gets it on every Android version.
        Intent broadcast = new Intent(intent).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
