package cc.velleza.zhongxing.s520watch.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import cc.velleza.zhongxing.s520watch.BuildConfig;
import cc.velleza.zhongxing.s520watch.activity.WellComeActivity;
import cc.velleza.zhongxing.s520watch.base.App;

import cn.yc.base.BaseApp;

import com.tencent.bugly.Bugly;
import com.velleza.smartrobot.OEMApp;
import com.velleza.support.multidex.VellezaMultidex;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app. It installs the split dex files, registers itself with both App holders (the
 * early-education module reads it there), starts the crash and upgrade service, and keeps the
 * state the screens share. It also styles the app's dialogs as they show.
 */
public class VellezaApplication extends BaseApp implements DialogInterface.OnShowListener {

    /** Cleared when the user logs in again. */
    public static final Map<String, Object> chache = new HashMap<>();

    private static VellezaApplication instance;
    private static String title;
    private static long lastOperateTime;

    /** Serial to login name of the watches' main guardians, as binding answers named them. */
    public final Map<String, String> MainGuardianDevcieBindMap = new HashMap<>();
    private int screenHeight;

    public static VellezaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Before Android 5 the secondary dex files are optimised while the splash shows.
        VellezaMultidex.installAllDexs(this, new Intent(this, WellComeActivity.class), 60 * 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.Companion.newBuild(this);
        cn.yc.base.App.Companion.newBuild(this);
        OEMApp.Companion.onApplicationCreate(this);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                // The user was last active when a screen went away.
                setLastOperateTime(System.currentTimeMillis());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** The phone's language as sent to the platform, e.g. "zh-CN" or "en-US". */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /** The title the pages show instead of their own, or null. */
    public static String getTitle() {
        return title;
    }

    public static void saveTitle(String newTitle) {
        title = newTitle;
    }

    /** When the user last used the app (0 for not yet); long idle times ask for a new login. */
    public static long getLastOperateTime() {
        return lastOperateTime;
    }

    public static void setLastOperateTime(long time) {
        lastOperateTime = time;
    }

    public void saveHeight(int height) {
        screenHeight = height;
    }

    /** The app's dialogs show their buttons in the app's green. */
    @Override
    public void onShow(DialogInterface dialog) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = null;
            if (dialog instanceof android.app.AlertDialog) {
                button = ((android.app.AlertDialog) dialog).getButton(which);
            } else if (dialog instanceof android.support.v7.app.AlertDialog) {
                button = ((android.support.v7.app.AlertDialog) dialog).getButton(which);
            }
            if (button != null) {
                button.setTextColor(0xff37b048);
            }
        }
    }
}
