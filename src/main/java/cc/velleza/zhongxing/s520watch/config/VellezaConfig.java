package cc.velleza.zhongxing.s520watch.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.BuildConfig;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.AddWatchActivity;
import cc.velleza.zhongxing.s520watch.activity.LoginActivity;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.MobileDevicAndLocation;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.fragment.BaseFragment;
import cc.velleza.zhongxing.s520watch.listener.OnNotificationListener;
import cc.velleza.zhongxing.s520watch.service.PopMessageService;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.JSONHelper;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's settings and session: the server, the logged-in user, the watches bound to them and
 * the one being looked at. Kept in SharedPreferences as JSON, so they outlive the process.
 */
public class VellezaConfig {
    private static final String TAG = "VellezaConfig";
    private static final String PREFERENCES = "VellezaConfig";

    public static final String APP_PACKAGE_NAME = BuildConfig.APPLICATION_ID;

    /** The platform server, as chosen in the server list. */
    public static String S520WATCH_DOMAIN = "http://www.watch-server.example";
    /** The login key of that server. */
    public static String KEY = "YOUR_LOGIN_KEY";
    public static String WEIXIN_OPENID;

    private static final String APP_DIR = Environment.getExternalStorageDirectory() + "/" + APP_PACKAGE_NAME;
    /** Contact photos. */
    public static final String Photo_RCV = APP_DIR + "/photo/";
    /** Voice messages and recordings. */
    public static final String RECORED_DIR = APP_DIR + "/voice/";
    /** The platform's file download, to be followed by "=" and the file name. */
    public static final String U_Image_Url_Before = "/Tools/SHX520Dow.ashx?FileName";
    /** Domain-relative URL of a recorded or photographed file, to be followed by its name. */
    public static final String RECORED_URL_BEFORE = U_Image_Url_Before + "=";

    /** The current watch's work mode: 1 default, 2 trajectory. */
    public static int S520WORK_MODE = 1;
    /** The fence being edited. */
    public static Device_Geography CurGeography;
    public static boolean is_ServiceSocket = false;
    public static boolean is_logged = false;

    /** The settings kept with put/get. */
    public enum Config {
        AlarmMessageSetting, AppMapType, CurDeviceBind, CurUser, DeviceBinds, IsAutoLogin,
        IsHistoryRouteManualZoomMap, IsHistoryRoutePlayingShowLine, IsHistoryRouteRectifyTrack,
        IsRememberPassword, MqttUri, SimpleUserInfoList, UserPushMessageSetting
    }

    /** The watch models the app serves, by the platform's device type id. */
    public enum SupportDeviceType {
        S520Watch(41), S520WatchWithWiFi(42), S520Watch2(43), S582Watch(44), S521Watch(45), S4GWatch(46), S206Watch(47);

        private final int type;

        SupportDeviceType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /** The type ids as the comma list the platform takes, e.g. "41,42". */
        public static String getAllSupportDeviceTypeStr() {
            StringBuilder sb = new StringBuilder();
            for (SupportDeviceType t : values()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(t.type);
            }
            return sb.toString();
        }

        public static boolean isSupportThisDeviceType(int type) {
            for (SupportDeviceType t : values()) {
                if (t.type == type) return true;
            }
            return false;
        }
    }

    public static String getVariableDOMAIN() {
        return S520WATCH_DOMAIN;
    }

    public static void setVariableDOMAIN(String domain) {
        S520WATCH_DOMAIN = domain;
    }

    public static String getLoginKey() {
        return KEY;
    }

    public static void setLoginKey(String key) {
        KEY = key;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static <T> T read(SharedPreferences prefs, String key, java.lang.reflect.Type type) {
        String json = prefs.getString(key, null);
        if (json == null) return null;
        try {
            return JSONHelper.GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.w(TAG, "unreadable setting " + key, e);
            return null;
        }
    }

    private static void write(SharedPreferences prefs, String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, JSONHelper.toComplexJSON(value)).apply();
        }
    }

    /**
     * The setting read as the class, or the default given, or null, when it was never set (the
     * history route pages read a missing boolean as null and take their own default).
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T get(Config config, Class<T> clazz, T... defaultValue) {
        T value = read(preferences(VellezaApplication.getContext()), config.name(), clazz);
        if (value != null) return value;
        if (defaultValue != null && defaultValue.length > 0) return defaultValue[0];
        return null;
    }

    /** The setting read as a list of the class, or null when it was never set. */
    public static <T> List<T> getList(Config config, Class<T> clazz) {
        return read(preferences(VellezaApplication.getContext()), config.name(),
                TypeToken.getParameterized(List.class, clazz).getType());
    }

    /** Keeps the value (null removes the setting). */
    public static void put(Config config, Object value) {
        write(preferences(VellezaApplication.getContext()), config.name(), value);
    }

    public static <T> T getFromConfig(Context context, String key, Class<T> clazz) {
        return read(preferences(context), key, clazz);
    }

    public static void putInConfig(Context context, String key, Object value) {
        write(preferences(context), key, value);
    }

    public static VellezaUser getCurUser() {
        return get(Config.CurUser, VellezaUser.class);
    }

    private static String curDeviceBindJson;
    private static Device_Bind curDeviceBind;

    /** The binding being looked at, or null: the same object until another is kept, so a change made to it is what is read next. */
    public static Device_Bind getCurDeviceBind() {
        String json = preferences(VellezaApplication.getContext()).getString(Config.CurDeviceBind.name(), null);
        if (json == null || !json.equals(curDeviceBindJson)) {
            curDeviceBindJson = json;
            curDeviceBind = get(Config.CurDeviceBind, Device_Bind.class);
        }
        return curDeviceBind;
    }

    /** The watch being looked at, or null. */
    public static Device getCurDevice() {
        Device_Bind bind = getCurDeviceBind();
        return bind == null ? null : bind.Dev;
    }

    /** The serial of the watch being looked at, or null. */
    public static String getCurDeviceSerialnumber() {
        Device_Bind bind = getCurDeviceBind();
        return bind == null ? null : bind.Serialnumber;
    }

    public static boolean isCurDeviceOnLine() {
        Device device = getCurDevice();
        return device != null && device.LastLocation != null && device.LastLocation.IsOnline;
    }

    /**
     * The binding the user may now control, among the bindings loaded for them: only bindings to a
     * watch of a supported model count. The watch already being looked at stays if it is among
     * them; else the first the user is main guardian of, else the first. Null when there is none,
     * which the user is told, and the screen for adding a watch opens.
     */
    public static Device_Bind canAllowUserControlDevice(Context context, List<Device_Bind> binds) {
        Device_Bind main = null;
        Device_Bind first = null;
        String current = getCurDeviceSerialnumber();
        if (binds != null) {
            for (Device_Bind bind : binds) {
                if (bind == null || bind.Dev == null
                        || !SupportDeviceType.isSupportThisDeviceType(bind.Dev.DeviceTypeID)) {
                    continue;
                }
                if (current != null && current.equals(bind.Serialnumber)) {
                    return bind;
                }
                if (first == null) first = bind;
                if (main == null && bind.IsMain) main = bind;
            }
        }
        Device_Bind choice = main != null ? main : first;
        if (choice == null && context != null) {
            ToastUtil.show(context, R.string.tips_no_device);
            context.startActivity(new Intent(context, AddWatchActivity.class));
        }
        return choice;
    }

    /** Makes the binding's watch the one being looked at, in its own work mode. */
    public static void switchDevice(Context context, Device_Bind bind) {
        put(Config.CurDeviceBind, bind);
        if (bind != null && bind.Dev != null && bind.Dev.SHX520Device_Config != null) {
            switchWorkMode(context, bind.Dev.SHX520Device_Config.WorkMode);
        }
    }

    /** Sets the current watch's work mode; a change is told to the page that listens for it. */
    public static void switchWorkMode(Context context, int workMode) {
        boolean changed = S520WORK_MODE != workMode;
        S520WORK_MODE = workMode;
        if (changed && context instanceof OnNotificationListener) {
            ((OnNotificationListener) context).notifyToFragment(BaseFragment.NOTIFICATION_WHEN_WORK_MODE_CHANGED, null);
        }
    }

    /** The same, for a work mode given as text such as "2"; other text is ignored. */
    public static void switchWorkMode(Context context, String workMode) {
        try {
            switchWorkMode(context, Integer.parseInt(workMode.trim()));
        } catch (RuntimeException e) {
            Log.w(TAG, "work mode " + workMode + " ignored");
        }
    }

    /** Takes the latest position of the current watch into its stored state. */
    public static void updateCurDevice(MobileDevicAndLocation location) {
        Device_Bind bind = getCurDeviceBind();
        if (bind == null || bind.Dev == null || location == null
                || (location.Serialnumber != null && !location.Serialnumber.equals(bind.Serialnumber))) {
            return;
        }
        Device.Location last = bind.Dev.LastLocation != null ? bind.Dev.LastLocation : new Device.Location();
        last.OffsetLat = location.OffsetLat;
        last.OffsetLng = location.OffsetLng;
        last.Electricity = location.Electricity;
        last.LocationType = location.Lty;
        if (location.GpsTime != null) {
            String millis = NetHelper.parseDate(location.GpsTime);
            last.GpsTime = millis.matches("-?\\d+") ? new java.util.Date(Long.parseLong(millis))
                    : DateUtil.parse("yyyy-MM-dd HH:mm:ss", location.GpsTime);
        }
        bind.Dev.LastLocation = last;
        put(Config.CurDeviceBind, bind);
    }

    /**
     * Logs the user out: the push service stops, the session ends, and the login screen opens,
     * with the extras given (e.g. a scanned "Code"), without logging in by itself.
     */
    public static void Logout(Context context, Bundle extras) {
        PopMessageService.isRunning = false;
        Intent stopPush = new Intent(XSKSystemBroadcastReceiver.ACTION);
        stopPush.putExtra("OPTION", 2);
        context.sendBroadcast(stopPush);
        Intent startPush = new Intent(XSKSystemBroadcastReceiver.ACTION);
        startPush.putExtra("OPTION", 1);
        RunningTaskUtils.cancelTimerAlarmTask(context, startPush);

        put(Config.CurUser, null);
        is_logged = false;
        LoginActivity.islogout = true;

        Intent login = new Intent(context, LoginActivity.class);
        if (extras != null) {
            login.putExtras(extras);
        }
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }

    /**
     * Logs the current user in again with the saved password (blocking; not on the main thread).
     *
     * @return whether the platform accepted it
     */
    public static boolean reLogin() {
        VellezaUser user = getCurUser();
        if (user == null || user.LoginName == null || user.PassWord == null) {
            return false;
        }
        Context context = VellezaApplication.getContext();
        Map<String, Object> params = new HashMap<>();
        params.put("LoginName", user.LoginName);
        params.put("PassWord", user.PassWord);
        params.put("Key", getLoginKey());
        params.put("Str", getFromConfig(context, "Token", String.class));
        params.put("TimeOffsetMin", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        params.put("lan", VellezaApplication.getLanguage());
        VellezaUser loggedIn = NetHelper.getInstance().invoke(Api.R_loginUser_V2, params, VellezaUser.class, context);
        if (loggedIn == null) {
            return false;
        }
        loggedIn.PassWord = user.PassWord;
        put(Config.CurUser, loggedIn);
        VellezaApplication.setLastOperateTime(System.currentTimeMillis());
        return true;
    }

    /** The configuration of the context with the language of the locale. */
    public static Configuration switchLanguage(Locale locale, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }
}
