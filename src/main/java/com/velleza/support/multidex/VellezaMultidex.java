/*
 * Runs MultiDex installation below API 21 and lets the main process wait while it happens
 * elsewhere. Completion is recorded as the SHA1 digests of classes.dex, classes2.dex and so on,
 * taken from the APK manifest and stored in multi-process shared preferences; a match with the
 * current APK means done. In the main process, installAllDexs(Context, Intent, int) installs at
 * once, or starts the given activity and blocks while polling, or installs on a background thread
 * while another thread polls. The dex-handling side calls installAllDexs(Context, Runnable), which
 * installs, records the digests and kills its own process when killDexHandleProcess broadcasts.
 * The public static flags are shared with the splash activity.
 */
package com.velleza.support.multidex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class VellezaMultidex {

    private static final String TAG = "VellezaMultidex";
    /**
     * Chooses the path in installAllDexs(Context, Intent, int) and in the splash activity: start
     * the intent and poll, or install on a background thread of this process.
     */
    public static boolean isHandleDexOptInOtherProcess = true;//处理dex优化的进程进程，true为：子进程，false为：主进程中的activity中
    /**
     * Set to true when the digests already match and to false once polling sees them match. The
     * splash reads false as the cue to kill the dex process and finish.
     */
    public static boolean isMainLauncherActivityNeedShowing = true;//处理dex优化时，activity是否需要显示
    /**
     * Appended to the package name so the action is specific to this app; the sender and the
     * receiver build the same string.
     */
    private static final String Action_Kill_DexHandleProcess = ".Action_Kill_DexHandleProcess";

    Context context;

    private VellezaMultidex(Context context) {
        this.context = context;

    }

    public static void killDexHandleProcess(Context context){
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) applicationContext = context;
        // Only a process whose installAllDexs(Runnable) thread is still running has the receiver
        // registered, so only such a process kills itself on this broadcast.
        context.sendBroadcast(new Intent(applicationContext.getPackageName()+Action_Kill_DexHandleProcess));
    }

    private void installAllDexs(final Runnable runnable) {
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ends the whole process hosting the receiver, not just the install thread.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) applicationContext = context;
        // Registered before the thread starts so that a kill broadcast sent during installation is
        // caught.
        context.registerReceiver(broadcastReceiver,new IntentFilter(applicationContext.getPackageName()+Action_Kill_DexHandleProcess));
        new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);//设置为默认优先级
                try {
                    Log.w(TAG, "installAllDexs  开始加载分包dex");
                    MultiDex.install(context);
                    Log.w(TAG, "installAllDexs  子进程已经加载并优化所有分包dex!");
                    // Reached only when MultiDex.install returned normally, so digests are stored
                    // only after a successful install.
                    dexOptDone(context);
                } catch (final Exception e) {
                    Log.e(TAG, "installAllDexs 分包dex加载失败", e);
                } finally {
                    // Runs on success and on failure alike, so the receiver is always removed and
                    // the callback is always invoked.
                    context.unregisterReceiver(broadcastReceiver);
                    if (runnable != null) runnable.run();
                }
            }

        }.start();
    }


    /**
     * The default process of an app is named after its package, so equality means this is the main
     * process. A pid with no matching process gives false.
     */
    public static boolean isMainProcess(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) applicationContext = context;
        String packageName = applicationContext.getPackageName();
        String processName = getCurrentProcessName(context);
        if (packageName.equals(processName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the running app processes for this pid and returns that process's name, or an empty
     * string when none matches.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    private static VellezaMultidex INSTANCE = null;

    /**
     * The context of the first call is kept for the life of the process; contexts passed in later
     * calls are ignored.
     */
    private static VellezaMultidex getInstance(Context context) {
        synchronized (VellezaMultidex.class) {
            if (INSTANCE == null) INSTANCE = new VellezaMultidex(context);
        }
        return INSTANCE;
    }

    /**
     * @param intent            启动处理dex的子进程页面的Intent
     * @param waitTimeOutMillis 等待dex优化完成的最长时间，ms
     */
    public static void installAllDexs(Context context , Intent intent , int waitTimeOutMillis) {
        // On API 21 and above, or in any process other than the main one, the call does nothing.
        if (Build.VERSION.SDK_INT < 21 && isMainProcess(context)) {

            if (isDexOptDone(context)) {
                isMainLauncherActivityNeedShowing = true;
                // From an Application the dexes are installed directly; from an Activity the
                // splash is told through onTrimMemory(-1) to finish.
                if (!(context instanceof Activity)) {//如果用户在Application中调用此代码，在这里安装dex
                    MultiDex.install(context);
                } else {
                    ((Activity) context).onTrimMemory(-1);//在这里通知阻塞的splash结束
                }
            } else {
                // With in-process handling and a non-Activity context, neither path runs and
                // nothing is installed here.
                if (isHandleDexOptInOtherProcess || context instanceof Activity) {
                    if (INSTANCE == null) INSTANCE = VellezaMultidex.getInstance(context);
                    final Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            long currentTimeMillis = System.currentTimeMillis();
                            /** 3、循环等待dex优化完毕*/
                            int count = waitTimeOutMillis / 100;
                            int i=0;
                            for (; i <=count; i++) {
                                if (isDexOptDone(context)) {
                                    break;
                                } else {
                                    SystemClock.sleep(100);
                                }
                            }
                            // i stays at or below count only when the loop broke on a match;
                            // otherwise the timeout kills this process.
                            if (i <= count) {//初始化分包
                                MultiDex.install(context);
                                isMainLauncherActivityNeedShowing = false;

                                Log.w(TAG, "installAllDexs  分包dex全部加载优化完成,耗时:"+(System.currentTimeMillis() - currentTimeMillis)+"ms");
                                Log.w(TAG, "主进程开始继续启动");
                            } else {
                                Log.e(TAG, "installAllDexs 分包dex加载失败");
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    };
                    if (isHandleDexOptInOtherProcess) {//这里处理优化的地方，在子进程
                        /** 1、这里打开前台启动页面，开启子进程处理优化*/
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is required to start an activity from a non-Activity context.
                        // The poll then runs on the calling thread and blocks it until the dexes
                        // are done or the wait times out.
                        context.startActivity(intent);
                        runnable2.run();//阻塞等待
                    } else {//通知阻塞的splash,在线程中处理
                        // Reached only with an Activity context, as checked above, so the cast in
                        // the callback holds. The callback runs on the install thread after the
                        // digests are stored.
                        INSTANCE.installAllDexs(new Runnable() {
                            @Override
                            public void run() {
                                /** 2、优化完成后通知前台启动页结束*/
                                ((Activity) context).onTrimMemory(-1);
                            }
                        });
                        // Here the poll runs on its own thread, so this call returns without
                        // blocking.
                        new Thread(runnable2) {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);//设置为默认优先级
                                super.run();
                            }
                        }.start();
                    }
                    Log.w(TAG, "主进程休眠，等待加载dex...");
                }

            }
        }
    }


    /**
     * 记录dex优化完成状态
     */
    private static void dexOptDone(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        JarFile jarFile = null;
        try {
            // MODE_MULTI_PROCESS makes each getSharedPreferences call recheck the file, so the
            // polling process sees digests written by another process.
            SharedPreferences.Editor edit = context.getSharedPreferences(TAG, Context.MODE_MULTI_PROCESS).edit();
            jarFile = new JarFile(sourceDir);
            Manifest manifest = jarFile.getManifest();
            Map<String, Attributes> entries = manifest.getEntries();
            int i = 1;
            // Probes classes.dex, then classes2.dex, classes3.dex and so on up to classes30.dex,
            // stopping at the first name absent from the manifest.
            for (; i <= 30; i++) {
                String dexName = String.format("classes%s.dex", i == 1 ? "" : i);
                if (!entries.containsKey(dexName)) break;
                edit.putString(dexName + "_SHA1-Digest", entries.get(dexName).getValue("SHA1-Digest"));
            }
            // commit writes synchronously, so the digests are on disk before the caller's finally
            // block runs the callback.
            edit.commit();
            Log.e(TAG, "dexOptDone() 已加载优化完" + (i - 1) + "个分包dex");
        } catch (Exception e) {
            Log.e(TAG, "dexOptDone", e);
        } finally {
            if (jarFile != null)
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * 获取dex优化状态
     */
    private static boolean isDexOptDone(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_MULTI_PROCESS);
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(sourceDir);
            Manifest manifest = jarFile.getManifest();
            Map<String, Attributes> entries = manifest.getEntries();
            int i = 1;
            // Starts false and is overwritten for each dex. No classes.dex entry means not done,
            // and the first mismatch, such as after the APK changes, stops the loop with false.
            boolean isDexOptDone = false;
            for (; i <= 30; i++) {
                String dexName = String.format("classes%s.dex", i == 1 ? "" : i);
                if (!entries.containsKey(dexName)) break;
                String saveSHA1Digest = preferences.getString(dexName + "_SHA1-Digest", "");
                String currentSHA1Digest = entries.get(dexName).getValue("SHA1-Digest");
                isDexOptDone = saveSHA1Digest.equals(currentSHA1Digest);
                if (!isDexOptDone) break;
            }
            if (i > 1)
                Log.e(TAG, "isDexOptDone() 总共有" + (i - 1) + "个分包dex,isDexOptDone = " + isDexOptDone);
            else
                Log.i(TAG, "isDexOptDone() isDexOptDone = " + isDexOptDone);
            return isDexOptDone;
        } catch (Exception e) {
            Log.e(TAG, "dexOptDone", e);
        } finally {
            if (jarFile != null)
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Reached only after an exception, for example a missing manifest, which counts as not
        // done.
        return false;
    }

    /**
     * Below API 21 it runs installAllDexs(Runnable) on the shared instance; on 21 and above the
     * runnable is never called.
     */
    public static void installAllDexs(Context context, Runnable runnable) {
        if (Build.VERSION.SDK_INT < 21) {
            if (INSTANCE == null) INSTANCE = VellezaMultidex.getInstance(context);
            INSTANCE.installAllDexs(runnable);
        }
    }
}
