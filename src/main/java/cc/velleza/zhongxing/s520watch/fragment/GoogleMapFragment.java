/*
 * Shows the current watch on a Google map and sends the watch's remote commands from the buttons
 * around it. A daemon Timer polls the watch's position every 30 seconds on its own thread, then
 * posts marker, camera and, in monitor model, track-line updates to the UI thread. One-shot
 * commands (locate, find, record, work mode, phone numbers, power, Bluetooth) run through
 * mApiExcutor, and their results show in a ProgressTextView and toasts. Locate and recording
 * timeouts wait on a main-looper Handler under fixed tokens, which cancel paths remove by token.
 * The inner BluetoothPopupWindow lists paired and found phone Bluetooth devices, fed by a receiver
 * that exists only after configBluetooth runs.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.Constant;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.DeviceActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.ScanningBindDeviceActivity1;
import cc.velleza.zhongxing.s520watch.activity.TextPushActivity;
import cc.velleza.zhongxing.s520watch.activity.TimingPowerManageActivity;
import cc.velleza.zhongxing.s520watch.activity.VoiceActivity;
import cc.velleza.zhongxing.s520watch.adapter.BluetoothDeviceListAdapter;
import cc.velleza.zhongxing.s520watch.adapter.DeviceAdapter;
import cc.velleza.zhongxing.s520watch.bluetooth.BluetoothEventManager;
import cc.velleza.zhongxing.s520watch.bluetooth.BluetoothService;
import cc.velleza.zhongxing.s520watch.bluetooth.ClsUtils;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig.SupportDeviceType;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.MobileDevicAndLocation;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.GoogleApiUtils;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ComposerLayout;
import cc.velleza.zhongxing.s520watch.view.ProgressTextView;
import cc.velleza.zhongxing.s520watch.view.SlideScrollView;
import cc.velleza.zhongxing.s520watch.view.SlideView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.lidroid.xutils.HttpUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * The fragment is its own listener for marker clicks, the custom info window, the location-client
 * callbacks and the composer menu's callback (function), so all of these run on the same instance
 * state.
 */
public class GoogleMapFragment extends BaseMapFragment implements
        GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener, ComposerLayout.ClickEventCallBack {

    /**
     * Ids passed to configNotification, each tied to one ActionCallBack. NOTIFICATION_INIT_DEVICE
     * is not registered here; onActivityCreated sends it to the activity when no current device
     * exists.
     */
    public static final int NOTIFICATION_DEVICE_HAS_LOADED = 0x01110002;
    public static final int NOTIFICATION_RECEIVE_NEW_POPMESSAGE = 0x01110003;
    public static final int NOTIFICATION_INIT_DEVICE = 0x01110001;
    public static final int NOTIFICATION_HIDE_MAPVIEW = 0x01110005;

    public Timer nav_timer;
    /**
     * -1 until onCreateView resolves it. Compared with DEFAULT_MODEL (1), MONITOR_MODEL (2) and
     * TRACK_REPLAY_MODEL (3). loadDeviceDetail later overwrites it with the server work mode,
     * which is -1 when the device has no config, and the mode popup treats -1 like DEFAULT_MODEL.
     */
    public int model = -1;

    /**
     * Zoom used by every camera move. The camera-change listener stores the user's current zoom
     * here, so polls recenter without undoing a pinch. The first poll after creation resets it to
     * 16 once, through isFirstSetting.
     */
    float zoom = 16;
    int tracePointCount = 0;

    /**
     * Timer and task of the position poll. Both are non-null only between StartTime and stopTimer
     * or stopTrace, which cancel and null them.
     */
    public Timer timer;
    private TimerTask timerTask;
    /**
     * Track line of monitor model. It is created once two points exist. ClearMap nulls it so the
     * next poll after a map clear adds a new line.
     */
    Polyline lineCs = null;
    /**
     * Geofence circle. addCircle removes the previous one before adding, so one fence at most is
     * drawn.
     */
    private Circle fenceCircle;
    /**
     * Points of the monitor-model track, in poll order. ClearMap empties the list together with
     * the map.
     */
    protected List<LatLng> latlngList = new ArrayList<LatLng>();
    /**
     * Latest poll result, written on the timer thread and read on the UI thread by the poll's UI
     * runnable and by getInfoWindow. It stays null until the first successful poll.
     */
    MobileDevicAndLocation mMobileDevice;
    /**
     * Position last plotted by the poll. Clearing it, as a device switch does, makes the next poll
     * take the new position in any model.
     */
    LatLng lastLatLng;
    /**
     * The device marker. Once ClearMap or a device switch nulls it, the next poll creates a fresh
     * marker instead of moving the old one.
     */
    Marker marker;

    /**
     * Tells the base map fragment which map service this subclass drives.
     */
    public GoogleMapFragment() {
        mapServiceType = Constant.MapServiceType_Google;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only in track-replay model: the title takes the fifth entry of the picName array, and the
     * right nav button becomes a two-state toggle. Each tap flips pinkflag and swaps the icon to
     * match. Other models keep the base nav bar unchanged.
     */
    @Override
    public void initNavBar(View navBarView) {
        super.initNavBar(navBarView);
        if (model == TRACK_REPLAY_MODEL) { //初始化返回按钮
            ((TextView) navBarView.findViewById(R.id.title_text_view)).setText(context.getResources().getStringArray(R.array.picName)[4]);
            btn_more = (ImageButton) navBarView.findViewById(R.id.navigation_right_btn);
            btn_more.setBackgroundDrawable(null);
            btn_more.setImageResource(R.drawable.gj_open);
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinkflag) {
                        btn_more.setImageResource(R.drawable.gj_open);
                        pinkflag = false;
                        logger.w("btn_more", "这段代码永远不会执行!");
                    } else {
                        btn_more.setImageResource(R.drawable.gj_close);
                        pinkflag = true;
                    }
                }
            });

        }
    }

    /**
     * Static, so the last reverse-geocoded address is shared by all instances. Background threads
     * write it (the poll and babyPosition's lookup) and getInfoWindow reads it. An empty value or
     * the text null shows as a blank address.
     */
    private static String str_point;    //记录设备地址
    /**
     * Start-point marker slot. ClearMap resets it.
     */
    Marker Startmarker;

    /**
     * 根据经纬度得到该点所在的地址.
     */
    public String getAddressByGoogle(double Lon, double Lat) {
        // A latitude or longitude of exactly 0 counts as not given and is replaced by the stored
        // device position, if any, so points on the equator or prime meridian are also replaced.
        // Without a current device the previous str_point is returned unchanged. The lookup is a
        // network call and must stay off the main thread.
        Device device = VellezaConfig.getCurDevice();
        if (device != null) {
            if (Lat == 0 && device.LastLocation != null) {
                Lat = device.LastLocation.OffsetLat;
            }
            if (Lon == 0 && device.LastLocation != null) {
                Lon = device.LastLocation.OffsetLng;
            }
            // The language code and the lower-cased country code come from the application's
            // current locale, for example en and us for en_US.
            Locale localeLan = VellezaApplication.getInstance().getResources().getConfiguration().locale;
            str_point = GoogleApiUtils.doReverseGeocoding(Lat, Lon, localeLan.getLanguage(), localeLan.getCountry().toLowerCase());
        }
        return str_point;

    }

    /**
     * Bound-device list read from the config store when the device popup first builds its adapter.
     */
    private List<Device_Bind> list = null;
    private boolean flag = true;

    /**
     * Counts poll UI updates. The sixth update pushes it past 5, shows the data-updated toast and
     * resets it to 0.
     */
    private int count = 0;

    /**
     * Holds the Messenger of the bound BluetoothService. Senders check it for null, because it is
     * null before the bind completes and after the service disconnects.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.w("ServiceConnection", "--onServiceDisconnected--");
            mBluetoothServiceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("ServiceConnection", "--onServiceConnected--");
            mBluetoothServiceMessenger = new Messenger(service);
        }
    };

    /**
     * Called lazily by the first Bluetooth action, from bluetoothAnti_lost or callSystemBluetooth.
     * Without an adapter it registers nothing and leaves isSupportBlueTooth false, so onDetach
     * skips unregistering. The service is started and bound only for the in-app popup, which sends
     * connect and disconnect requests through the service messenger. The receiver is registered in
     * both modes.
     */
    private void configBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        isSupportBlueTooth = mBluetoothAdapter != null;
        if (isSupportBlueTooth) {
            if (!isCallSystemBluetooth) {
                Intent intent = new Intent(context, BluetoothService.class);
                context.startService(intent);
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothService.ACTION_BLUETOOTH_CONNECTED);
            filter.addAction(BluetoothService.ACTION_BLUETOOTH_DISCONNECT);
            filter.addAction(BluetoothService.ACTION_BLUETOOTH_CONNECT_FAIL);
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex, and leading-zero octal. Example: 1234567 is hex
     * 12d687, so the result is BT520_2d687. A value below 0x10000 has fewer than five hex digits,
     * and substring then throws StringIndexOutOfBoundsException. Non-numeric text throws
     * NumberFormatException.
     */
    private String deviceFilter(String serialNumber) {
        String hex = Integer.toHexString(Integer.decode(serialNumber));
        return "BT520_" + hex.substring(hex.length() - 5);
    }

    /**
     * Closes both side menus and collapses the composer menu. It runs before the device list opens
     * and on map taps, so these overlays do not stack.
     */
    private void hideMeum() {
        if (menu_left.isShown() || menu_left582.isShown()) {
            menu_left582.setVisibility(View.GONE);
            menu_left.setVisibility(View.GONE);
        }
        if (map_menu.isShow()) {
            map_menu.collapse();
        }
    }

    /**
     * Reloads the bound-device list behind the device popup. index is stored so that onLoadMore
     * sends the same value again. The body carries the login name and every supported device type
     * id. Any failure, including a list from which canAllowUserControlDevice picks no bind, ends
     * the pull gesture with FAIL. isLoadMore, set by the refresh listener, decides whether refresh
     * or load-more is finished.
     */
    private void load(int index, int pageSize) {
        this.index = index;
        mApiExcutor.excuteWithRetrofit(Api.R_GetBindDevicesByLoginName_V3, new ApiAction() {
            @Override
            public Call request(String method, Class resultClass, HttpCallback callback) {
                callback.setResultParseSetting(true, Device_Bind.class);
                VellezaUser curUser = VellezaConfig.getCurUser();
                return mNetHelper.invoke(method, false,
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}", curUser.LoginName,
                                SupportDeviceType.getAllSupportDeviceTypeStr()), resultClass, callback);
            }

            @Override
            public void onError(Throwable e) {
                if (isLoadMore) {
                    mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                } else {
                    mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void response(ReturnValue value) {
                if (value.isSuccess) {
                    List result = (List) value.result;
                    // The picked bind becomes current and the whole list is stored before the
                    // adapter updates, so later config reads match what the popup shows.
                    Device_Bind bind = VellezaConfig.canAllowUserControlDevice(context, result);
                    if (bind != null) {
                        VellezaConfig.put(VellezaConfig.Config.CurDeviceBind, bind);
                        VellezaConfig.put(VellezaConfig.Config.DeviceBinds, result);
                        if (isLoadMore) {
                            mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                        mDeviceAdapter.setList(result);
                        mDeviceAdapter.notifyDataSetChanged();
                    } else {
                        onError(null);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }

    /**
     * Rebuilds the composer menu and button row for the current device's type. The composer
     * buttons carry the drawable ids passed here, and mOnClickListener's default branch sends
     * those ids to setPhoneNO. The button set therefore decides which numbers can be edited: two
     * for the 4G type, three for 582 and 521, four otherwise. With no current device only the log
     * line runs.
     */
    private void onSwitchDevice() {
        Device curDevice = VellezaConfig.getCurDevice();
        SupportDeviceType type = null;
        if (curDevice != null) {
            type = curDevice.getSupportDeviceType();
            if (type == SupportDeviceType.S4GWatch) {
                map_menu.init(new int[]{
                        R.drawable.sos,
                        R.drawable.listen
                }, R.drawable.nub_bd_1, R.drawable.nub_bd_0, ComposerLayout.CENTERBOTTOM, ScreenUtils.dip2px(context, 120), 400);
            } else if (type == SupportDeviceType.S582Watch || type == SupportDeviceType.S521Watch) {
                map_menu.init(new int[]{
                        R.drawable.mum,
                        R.drawable.dad,
                        R.drawable.sos,
                }, R.drawable.nub_bd_1, R.drawable.nub_bd_0, ComposerLayout.CENTERBOTTOM, ScreenUtils.dip2px(context, 120), 400);
            } else {
                map_menu.init(new int[]{
                        R.drawable.mum,
                        R.drawable.dad,
                        R.drawable.sos,
                        R.drawable.listen
                }, R.drawable.nub_bd_1, R.drawable.nub_bd_0, ComposerLayout.CENTERBOTTOM, ScreenUtils.dip2px(context, 120), 400);
            }
        }
        Log.e(TAG,"onSwitchDevice type :" + type);
        if (type != null) {
            // A getDDType of 84 or more shows the download button. Lower values leave the button
            // as the layout set it.
            if (curDevice.getDDType() >= 84) {
                btn_download.setVisibility(View.VISIBLE);
            }
            // The cases only set visibility. Views hidden in the S206Watch case (walk, rl_move,
            // home, composer menu) are not shown again by the other cases.
            switch (type) {
                case S4GWatch:
                case S521Watch:
                case S582Watch:
                    textView_recored.setText(R.string.voice_talkback);
                    imageButton_bluetooth.setVisibility(View.GONE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.GONE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);

                    break;
                case S520Watch:
                    textView_recored.setText(R.string.watch_recored);
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.GONE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);

                    break;
                case S520WatchWithWiFi:
                case S520Watch2:
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.GONE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    textView_recored.setText(R.string.voice_talkback);
                    break;
                case S206Watch: //定位器
                    imageButton_bluetooth.setVisibility(View.GONE);
                    imageButton_search.setVisibility(View.GONE);
                    imageButton_walk.setVisibility(View.GONE);
                    rl_move.setVisibility(View.GONE);
                    imageButton_home.setVisibility(View.GONE);
                    map_menu.setVisibility(View.GONE);
                    img_location.setVisibility(View.VISIBLE);
                    imageButton_Modesetting.setVisibility(View.VISIBLE);
                    // These VISIBLE calls come after the GONE calls above, so the Bluetooth and
                    // search buttons end up shown for this type.
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.GONE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds or reuses rootView, wires the buttons and popups, creates the MapView once, then
     * starts map setup and the device-detail load. model comes from saved state when that holds a
     * value other than -1; otherwise it comes from the arguments, defaulting to DEFAULT_MODEL. For
     * example, saved -1 with argument 3 gives track-replay model. Map-button click listeners are
     * attached only in DEFAULT_MODEL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        initPreviousPage();
        GooglePlayServicesUtil.showErrorDialogFragment(
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context),
                context, 0);
        // The location client reports back to this fragment's empty ConnectionCallbacks and
        // OnConnectionFailedListener methods.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        Bundle bundle = getArguments();  //获取fragment 传递过来的参数
        if (savedInstanceState != null) {
            model = savedInstanceState.getInt("model", -1);
            if (model == -1) {
                model = bundle.getInt("model", DEFAULT_MODEL);
            }
        } else {
            model = bundle.getInt("model", DEFAULT_MODEL);
        }

        // rootView outlives the view hierarchy. onDestroyView detaches it from its parent so that
        // it can be returned here again without a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sliding_map, null);
        }
        // These views belong to the activity layout, not to rootView, so they are looked up
        // through context.
        imageButton_calendar = (ImageButton) context.findViewById(R.id.button_calendar_slidingmap);
        imageButton_home = (ImageButton) context.findViewById(R.id.button_home_slidingmap);

        ly_text_push = (LinearLayout) rootView.findViewById(R.id.ly_text_push);
        ly_alarm_sleep = (LinearLayout) rootView.findViewById(R.id.ly_alarm_sleep);
        ly_alarm_sleep582 = (LinearLayout) rootView.findViewById(R.id.ly_alarm_sleep582);
        ly_moder_set = (LinearLayout) rootView.findViewById(R.id.ly_moder_set);
        ly_power_manager = (LinearLayout) rootView.findViewById(R.id.ly_power_manager);
        ly_power_manager582 = (LinearLayout) rootView.findViewById(R.id.ly_power_manager582);
        ly_app_set = (LinearLayout) rootView.findViewById(R.id.ly_app_set);
        ly_app_set582 = (LinearLayout) rootView.findViewById(R.id.ly_app_set582);

        ly_alarm_sleep.setOnClickListener(mOnClickListener);
        ly_app_set.setOnClickListener(mOnClickListener);
        ly_power_manager.setOnClickListener(mOnClickListener);
        ly_alarm_sleep582.setOnClickListener(mOnClickListener);
        ly_app_set582.setOnClickListener(mOnClickListener);
        ly_power_manager582.setOnClickListener(mOnClickListener);
        ly_moder_set.setOnClickListener(mOnClickListener);
        ly_text_push.setOnClickListener(mOnClickListener);


        // Work-mode popup. Both mode entries (imageButton_Modesetting, pop_mode_set and
        // ly_moder_set) show it centered and feed its radio group.
        layout_popwindow = (LinearLayout) inflater.inflate(R.layout.popwindow_modesetting, null);
        mPopupWindow = new PopupWindow(layout_popwindow);

        mPopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set because, on older platform versions, PopupWindow only
        // dismisses on an outside touch or the back key when it has one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);


        // Small drop-down menu shown under the calendar button for the S520Watch type. That case
        // shows only the mode entry in it and hides the power entry.
        menu_popupwindow = (RelativeLayout) inflater.inflate(R.layout.menu_popupwindow, null);
        pop_mode_set = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_mode_set);
        pop_power_manage = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_power_manage);
        pop_app_set = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_app_set);
        pop_app_set.setOnClickListener(mOnClickListener);
        pop_mode_set.setOnClickListener(mOnClickListener);
        pop_power_manage.setOnClickListener(mOnClickListener);


        menu_pop = new PopupWindow(menu_popupwindow);
        menu_pop.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menu_pop.setOutsideTouchable(true);
        menu_pop.setFocusable(true);
        menu_pop.setBackgroundDrawable(new BitmapDrawable());

        radioGroup = (RadioGroup) layout_popwindow.findViewById(R.id.radiogroup);

        menu_left = (RelativeLayout) rootView.findViewById(R.id.menu_left);
        menu_left582 = (RelativeLayout) rootView.findViewById(R.id.menu_left582);
        layout_fragment_listitem = context.findViewById(R.id.layout_fragment_listitem);
        layoutInflater = inflater;
        tab = context.findViewById(R.id.tab);

        textView_recored = (TextView) rootView.findViewById(R.id.textView_recored);
        view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
        map_menu = (ComposerLayout) rootView.findViewById(R.id.map_menu);
        revolvingMenuContainer = (RelativeLayout) map_menu.getParent();

        imageButton_bluetooth = (ImageButton) rootView.findViewById(R.id.imageButton_bluetooth);
        imageButton_search = (ImageButton) rootView.findViewById(R.id.imageButton_search);
        btn_download = (ImageButton) rootView.findViewById(R.id.btn_download);
        imageButton_trace_replay = (ImageButton) rootView.findViewById(R.id.imageButton_trace_replay);
        btn_navigation = (ImageButton) rootView.findViewById(R.id.btn_navigation);
        btn_navigation.setOnClickListener(mOnClickListener);
        btn_navigation.setVisibility(View.GONE);
        imageButton_walk = (ImageButton) rootView.findViewById(R.id.imageButton_walk);
        imageButton_location = (FrameLayout) rootView.findViewById(R.id.imageButton_location);
        img_location = (ImageButton) rootView.findViewById(R.id.img_location);
        imageButton_Modesetting = (ImageButton) rootView.findViewById(R.id.imageButton_Modesetting);
        imageButton_Modesetting.setOnClickListener(mOnClickListener);
        img_location.setOnClickListener(mOnClickListener);
        im_radar_scan = (ImageView) rootView.findViewById(R.id.im_radar_scan);
        // Keys on im_radar_scan: R.id.im_radar_scan is the scan-running flag, R.id.im_radar_dian
        // the query-accepted flag, and R.id.imageButton_location the scan start time in ms.
        // Readers cast them to Boolean or Long and unbox them, so a key read before it is set
        // throws.
        im_radar_scan.setTag(R.id.im_radar_scan, false);
        im_radar_dian = (ImageView) rootView.findViewById(R.id.im_radar_dian);
        im_radar_loc = (ImageView) rootView.findViewById(R.id.im_radar_loc);
        im_radar_bg = (ImageView) rootView.findViewById(R.id.im_radar_bg);
        imageButton_recored = (ImageButton) rootView.findViewById(R.id.imageButton_recored);
        // This key holds the recording-in-progress flag, read by record and by the voice-message
        // callback.
        imageButton_recored.setTag(R.id.imageButton_recored, false);
        rl_move = (RelativeLayout) rootView.findViewById(R.id.rl_move);
        layout_son = (LinearLayout) context.findViewById(R.id.layout_son_button);

        textView_name = (TextView) context.findViewById(R.id.device_name);
        button_son_slidingmap = (ImageView) context.findViewById(R.id.button_son_slidingmap);

        // Runs before the DEFAULT_MODEL wiring and the track-replay hiding below, so those later
        // settings override the type-based visibility.
        onSwitchDevice();


        if (model == DEFAULT_MODEL) {
            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
            imageButton_bluetooth.setOnClickListener(mOnClickListener);
            imageButton_search.setOnClickListener(mOnClickListener);
            imageButton_trace_replay.setOnClickListener(mOnClickListener);
            imageButton_walk.setOnClickListener(mOnClickListener);
            imageButton_location.setOnClickListener(mOnClickListener);
            imageButton_recored.setOnClickListener(mOnClickListener);
            imageButton_calendar.setOnClickListener(mOnClickListener);
            if (VellezaConfig.getCurDevice() != null) {
                textView_name.setText(VellezaConfig.getCurDevice().DeviceName);
            }

            final RelativeLayout mapTab = (RelativeLayout) context.findViewById(R.id.map_tab);

            ViewHelper.setRotationX(button_son_slidingmap, 0.5f);
            ViewHelper.setRotationY(button_son_slidingmap, 0.5f);
            // The first tap builds the device popup and shows it under the map tab; later taps
            // toggle it. The arrow turns from 0 to 180 degrees on every tap and back when the
            // popup dismisses.
            layout_son.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMeum();
                    ObjectAnimator.ofFloat(button_son_slidingmap, "Rotation", 0f,
                            180f).setDuration(800).start();
                    if (popwindow_son == null) {
                        LayoutInflater inflater3 = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View vPopWindow = inflater3.inflate(
                                R.layout.popwindow_device, null, false);
                        listView = (PullableListView) vPopWindow
                                .findViewById(R.id.listView_device);
                        listView.setFocusable(true);
                        listView.setFocusableInTouchMode(true);

                        popwindow_son = new PopupWindow(vPopWindow,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                context.getScreenPxHeight() / 4);
                        popwindow_son
                                .setAnimationStyle(R.style.popwin_anim_style);
                        popwindow_son.setBackgroundDrawable(new BitmapDrawable());

                        mPullToRefreshLayout = (PullToRefreshLayout) vPopWindow
                                .findViewById(R.id.refresh_view);

                        popwindow_son.setFocusable(true);
                        // 下拉刷新:
                        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                            @Override
                            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                                // Pull-down loads page 1 again. Pull-up reuses the index that load
                                // stored.
                                isLoadMore = false;
                                load(1, 10);// 加载第一页数据
                            }

                            @Override
                            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                                isLoadMore = true;
                                load(index, 10);
                            }
                        });
                        // The adapter is built once from the stored bind list and reused
                        // afterwards. load replaces its list in place.
                        if (mDeviceAdapter == null) {
                            list = VellezaConfig
                                    .getList(VellezaConfig.Config.DeviceBinds
                                            , Device_Bind.class);
                            mDeviceAdapter = new DeviceAdapter(list, context);
                        }
                        listView.setAdapter(mDeviceAdapter);
                        TextView footerView = new TextView(context);
                        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 40)));
                        footerView.setGravity(Gravity.CENTER);
                        footerView.setTextColor(Color.BLACK);
                        footerView.setTextSize(16);
                        footerView.setText(R.string.add_watch);
                        // The footer adds one row after the adapter's rows; the item listener
                        // below uses its position to tell it apart.
                        listView.addFooterView(footerView);

                        popwindow_son.showAsDropDown(mapTab, 0, 0);
                        popwindow_son.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                ObjectAnimator.ofFloat(button_son_slidingmap, "Rotation", 180f,
                                        0f).setDuration(800).start();
                            }
                        });

                        listView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The footer's position equals getCount(). With three bound
                                // devices, rows 0–2 switch device and position 3 opens the
                                // bind-device screen.
                                if (position == mDeviceAdapter.getCount()) {
                                    Intent intent = new Intent(context, ScanningBindDeviceActivity1.class);
                                    context.startNewActivityPageToggle(intent);
                                    popwindow_son.dismiss();
                                } else {
                                    Device_Bind bind = (Device_Bind) mDeviceAdapter.getItem(position);
                                    // Order matters. The old marker is removed and lastLatLng
                                    // cleared so the next poll places a new marker at the new
                                    // device. The timer stops before it starts again so that one
                                    // polling task runs. loadDeviceDetail then refreshes the
                                    // fence, phone numbers and work mode for the new device.
                                    VellezaConfig.switchDevice(context, bind);
                                    onSwitchDevice();
                                    if (marker != null) {
                                        marker.hideInfoWindow();
                                        marker.remove();
                                    }
                                    marker = null;
                                    ((MainActivity) context).addSlideFragment();
                                    textView_name.setText(bind.Dev.DeviceName);
                                    mDeviceAdapter.notifyDataSetChanged();
                                    lastLatLng = null;
                                    stopTimer();
                                    StartTime();
                                    loadDeviceDetail();
                                }
                            }
                        });
                    } else {
                        if (popwindow_son.isShowing()) {
                            popwindow_son.dismiss();
                        } else {
                            popwindow_son.showAsDropDown(mapTab, 0, 0);
                        }
                    }

                }
            });

            // The Boolean tag records whether the one-time layout pass below has run. It starts
            // false and the pass sets it true.
            map_menu.setTag(false);
            map_menu.setButtonsOnClickListener(mOnClickListener);
            map_menu.setCallback(this);
            // Runs before draws, when sizes are measured, and does its work once: it creates the
            // progress text, centers rl_move on the composer control button, and sizes the
            // side-menu icons. Centering example: rl_move center x 540 and control center x 600
            // add 60 to leftMargin; centers y 900 and 880 subtract 20 from topMargin.
            map_menu.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (!(Boolean) map_menu.getTag()) {
                                logger.w("onCreateView()", "重新校正布局!");
                                initProgressTextView();

                                //浮动按钮移动坐标
                                RelativeLayout rv = map_menu.getControlButton();
                                // 设置新location
                                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rl_move
                                        .getLayoutParams();
                                // 得到rl_move(浮动按钮)旧location
                                int[] rl_move_location = new int[2];
                                rl_move.getLocationOnScreen(rl_move_location);
                                // 计算出旧浮动按钮的中心
                                int rl__move_Centre_X = rl_move_location[0]
                                        + rl_move.getMeasuredWidth() / 2;
                                int rl_move_Centre_Y = rl_move_location[1]
                                        + rl_move.getMeasuredHeight() / 2;
                                // 获取到mapmenu 按钮旧location
                                int[] rv_Map_location = new int[2];
                                rv.getLocationOnScreen(rv_Map_location);
                                int rv_Map_Centre_X = rv_Map_location[0] + rv.getMeasuredWidth() / 2;
                                int rv_Map_Centre_Y = rv_Map_location[1] + rv.getMeasuredHeight() / 2;
                                // location框是横向和纵向偏移
                                param.leftMargin += rv_Map_Centre_X
                                        - rl__move_Centre_X;
                                param.topMargin += rv_Map_Centre_Y
                                        - rl_move_Centre_Y;
                                rl_move.setLayoutParams(param);


                                map_menu.setTag(true);
                                // Icon size example: root 1080×1920 px at density 3 (5 dp = 15 px)
                                // gives width 432 and height 1905×824/1334 = 1176. baseSize 56 dp
                                // is 168. Since 168×3 > 432, size becomes min(1176/5, 432/3) − 4 =
                                // min(235, 144) − 4 = 140.
                                int width = rootView.getMeasuredWidth() * 300 / 750;
                                int heigth = (rootView.getMeasuredHeight() - ScreenUtils.dip2px(context, 5)) * 824 / 1334;
                                int baseSize = ScreenUtils.dip2px(context, 56);
                                int size = baseSize;
                                if (size * 5 > heigth || size * 3 > width) {
                                    size = Math.min(heigth / 5, width / 3) - 4;

                                }
                                ly_moder_set.getChildAt(0).getLayoutParams().width = size;
                                ly_moder_set.getChildAt(0).getLayoutParams().height = size;
                                ly_alarm_sleep.getChildAt(0).getLayoutParams().width = size;
                                ly_alarm_sleep.getChildAt(0).getLayoutParams().height = size;
                                ly_power_manager.getChildAt(0).getLayoutParams().width = size;
                                ly_power_manager.getChildAt(0).getLayoutParams().height = size;
                                ly_app_set.getChildAt(0).getLayoutParams().width = size;
                                ly_app_set.getChildAt(0).getLayoutParams().height = size;
                                ly_text_push.getChildAt(0).getLayoutParams().width = size;
                                ly_text_push.getChildAt(0).getLayoutParams().height = size;
                                // The two-column menu icons keep baseSize unless two of them
                                // exceed the width. With width 300 and baseSize 168, baseSize
                                // becomes 300/2 − 4 = 146.
                                if (baseSize * 2 > width) {
                                    baseSize = width / 2 - 4;
                                }//582
                                ly_app_set582.getChildAt(0).getLayoutParams().width = baseSize;
                                ly_app_set582.getChildAt(0).getLayoutParams().height = baseSize;
                                ly_power_manager582.getChildAt(0).getLayoutParams().width = baseSize;
                                ly_power_manager582.getChildAt(0).getLayoutParams().height = baseSize;
                                ly_alarm_sleep582.getChildAt(0).getLayoutParams().width = baseSize;
                                ly_alarm_sleep582.getChildAt(0).getLayoutParams().height = baseSize;

                                // Removing the listener ends the pass. Returning true lets the
                                // frame draw.
                                ViewTreeObserver obs = map_menu.getViewTreeObserver();
                                if (obs.isAlive()) {
                                    obs.removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });

            mLocationAnimation = AnimationUtils
                    .loadAnimation(context, R.anim.rotate_loc);
            mAnimationDrawable = (AnimationDrawable) imageButton_recored
                    .getBackground();
            // The rotation drives the locate scan. cancel() also ends it, and Animation.cancel()
            // notifies onAnimationEnd, so every cancel path resets the radar views and the
            // scan-running flag.
            mLocationAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Fades the radar dot from transparent to opaque every 3000 ms without end,
                    // until onAnimationEnd clears it.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(3000);
                    alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
                    im_radar_dian.startAnimation(alphaAnimation);
                    mProgressTextView.simpleShowText("", false);
                    mProgressTextView.setText(R.string.tips_transfering);
                    mProgressTextView.startWordAinmation(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im_radar_bg.setVisibility(View.GONE);
                    im_radar_scan.clearAnimation();
                    im_radar_scan.setVisibility(View.GONE);
                    im_radar_dian.setVisibility(View.GONE);
                    im_radar_loc.setVisibility(View.VISIBLE);
                    im_radar_dian.clearAnimation();
                    im_radar_scan.setTag(R.id.im_radar_scan, false);
                }
            });
        }
        // Track-replay model hides the command menu and buttons that DEFAULT_MODEL wired above.
        if (model == TRACK_REPLAY_MODEL) { // 如果model是跟踪模式
            map_menu.setVisibility(View.GONE); // 隐藏菜单
            rl_move.setVisibility(View.GONE);
            imageButton_bluetooth.setVisibility(View.GONE);
            imageButton_search.setVisibility(View.GONE);
            imageButton_trace_replay.setVisibility(View.GONE);
            imageButton_walk.setVisibility(View.GONE);
        }
        manager = getFragmentManager();

        // The MapView is created once per instance and fills view_map. Its layout_sliding_map tag
        // records whether the device marker has been placed; initDeviceInMap sets it and the
        // device-loaded callback reads it.
        if (mGoogleMapView == null) {
            mGoogleMapView = new MapView(context);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_map.addView(mGoogleMapView, layout);
            mGoogleMapView.setTag(R.id.layout_sliding_map, false);
        }
        // Errors from map setup or the detail load are logged, and the view is still returned.
        try {
            onGoogleMapViewCreate(savedInstanceState);

            if (VellezaConfig.getCurUser() != null) {
                loadDeviceDetail();
            } else {
                Toast.makeText(context, R.string.tips_no_device, Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            logger.e("onCreate()", e);
        }
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock: onResume acquires it and onPause releases it, so those two calls
        // must stay paired.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");


        return rootView;
    }

    @Override
    public void onLowMemory() {
        logger.w("onLowMemory()", "释放资源");
        super.onLowMemory();
    }

    /**
     * Registers the notification callbacks once the activity exists. With no current device it
     * asks the activity, through NOTIFICATION_INIT_DEVICE, to set one up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configNotification();
        if (VellezaConfig.getCurDevice() == null) {
            mOnNotificationListener.notifyToActivity(NOTIFICATION_INIT_DEVICE, null);
        }

    }

    /**
     * Back-navigation handler. In DEFAULT_MODEL it stops the progress text, resets the search
     * button and closes the Bluetooth and device popups. In other models with a device,
     * track-replay model also closes window and stops polling. It returns false only when the
     * model is not DEFAULT_MODEL and no device exists.
     */
    @Override
    protected boolean onScrollToMenu() {
        if (model == DEFAULT_MODEL) {
            if (mProgressTextView != null && mProgressTextView.isVisible()) {
                mProgressTextView.stopWordAinmation(null, 0, null, true);
                imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
            }
            if (mBluetoothPopupWindow != null && mBluetoothPopupWindow.isShowing()) {
                mBluetoothPopupWindow.dismiss();
            }
            if (popwindow_son != null && popwindow_son.isShowing()) {
                popwindow_son.dismiss();
            }
            return true;
        } else if (VellezaConfig.getCurDevice() != null) {
            if (model == TRACK_REPLAY_MODEL) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                stopTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a single-address query for the current device. Success requires the base check and a
     * result of exactly "0"; the only feedback is a toast.
     */
    private void positionByPower_SavingMode() {
        mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
            @Override
            public String request(int retryCount) {
                Map<String, Object> map = new HashMap<>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(retryCount, map, String.class, context);
            }

            @Override
            public boolean isSuccessed(String result) {
                return super.isSuccessed(result) && "0".equals(result);
            }

            @Override
            public void response(ReturnValue value) {
                if (value.isSuccess) {
                    ToastUtil.show(context, R.string.tips_position_success);
                } else {
                    ToastUtil.show(context, R.string.tips_position_fail);
                }
            }
        }, null);
    }


    /**
     * Attaches four callbacks to this fragment's notification ids. Each callback returns at once
     * while the fragment is hidden, so a hidden map does not rebuild views.
     */
    private void configNotification() {
        mOnNotificationListener.configNotification(NOTIFICATION_HIDE_MAPVIEW,this,new BaseFragment.ActionCallBack() {
            @Override
            public boolean call() {
                if (isHidden()) {
                    return true;
                }
                mGoogleMapView.setVisibility(View.INVISIBLE);
                return true;
            }
        });
        mOnNotificationListener.configNotification(NOTIFICATION_DEVICE_HAS_LOADED,this, new BaseFragment.ActionCallBack() {
            @Override
            public boolean call() {
                if (isHidden()) {
                    return true;
                }
                onSwitchDevice();
                if (VellezaConfig.getCurDevice() != null) {
                    textView_name.setText(VellezaConfig.getCurDevice().DeviceName);
                    logger.d("ActionCallBack", "设备加载成功!");
                    // Places the device marker only if it is not placed yet, per the MapView tag
                    // set by initDeviceInMap.
                    if (!(Boolean) mGoogleMapView.getTag(R.id.layout_sliding_map)) {
                        initDeviceInMap();
                    }
                    // Returns false only when no current device exists after the reload.
                    return true;
                } else {
                    return false;
                }
            }
        });

        mOnNotificationListener.configNotification(NOTIFICATION_WHEN_WORK_MODE_CHANGED, this, new ActionCallBack() {

            @Override
            public boolean call() {
                if (model == DEFAULT_MODEL && VellezaConfig.S520WORK_MODE != 1) {
                    int workMode = VellezaConfig.S520WORK_MODE;
                }
                return true;
            }
        });

        mOnNotificationListener.configNotification(NOTIFICATION_RECEIVE_NEW_POPMESSAGE, this, new ActionCallBack() {

            @Override
            public boolean call() {
                // The pushed message is read from the parameters under realTimeUpdatePopMessage.
                // The callback returns false only when that message is missing.
                if (isHidden()) return true;
                MG_UserMsgM msgM = (MG_UserMsgM) getParms().get("realTimeUpdatePopMessage");
                if (msgM != null) {
                    if (model == DEFAULT_MODEL) {
                        // The Bluetooth-disconnect message shows the lost alarm. The location
                        // message is only logged.
                        if ("[SHX520_0088_Bluetooth_disconnect]".equals(msgM.getDesc())) {
                            mProgressTextView.stopWordAinmation(R.string.bluetooth_lost_alarm, 0, null, true);
                        }
                        if ("[SHX520_004_Location]".equals(msgM.getDesc())) {
                            logger.d(TAG, "宝贝定位成功!");
                        } else if ("[SHX520_434B_Voice]".equals(msgM.getDesc())) {//设备录音
                            logger.d(TAG, "设备录音成功!");
                            // Only a voice message that arrives while a recording is pending leads
                            // to download and playback.
                            if ((Boolean) imageButton_recored.getTag(R.id.imageButton_recored)) {
                                mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 0, null, false);
                                if (httpUtils == null) {
                                    httpUtils = new HttpUtils();
                                }
                                // The remote URL and the local file name both come from the
                                // message's context text.
                                final String url = VellezaConfig.getVariableDOMAIN() + VellezaConfig.RECORED_URL_BEFORE + msgM.getContext();
                                voiceUrl = VellezaConfig.RECORED_DIR + msgM.getContext() + ".awr";
                                // The message text becomes part of a local path, so a value with
                                // ../ could point outside RECORED_DIR. Such a path ends the
                                // recording flow: it shows the cannot-play text, stops the
                                // animation, removes the recording timeout and clears the flag.
                                if (!isInsideDir(VellezaConfig.RECORED_DIR, voiceUrl)) {
                                    mProgressTextView.stopWordAinmation(R.string.tips_can_not_play_tape, 0, null, true);
                                    mAnimationDrawable.stop();
                                    mAnimationDrawable.selectDrawable(0);
                                    mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                                    imageButton_recored.setTag(R.id.imageButton_recored, false);
                                    canPlay = false;
                                    return true;
                                }
                                // The download runs on a new thread; its outcome is handled back
                                // on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final File file = downLoad(url, voiceUrl);
                                        context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        // canPlay is set before stopPlaying, which releases any
                                        // earlier player. startPlaying then consumes canPlay, so a
                                        // second voice message cannot start a second player until
                                        // the next stopPlaying.
                                        if (file != null) {
                                            canPlay = true;
                                            voiceUrl = file.getAbsolutePath();
                                            mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                                            mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 1000, null, false);
                                            mProgressTextView.stopWordAinmation(R.string.tips_recored_success, 1000, null, false);
                                            mAnimationDrawable.stop();
                                            mAnimationDrawable.selectDrawable(0);
                                            imageButton_recored.setTag(R.id.imageButton_recored, false);
                                            stopPlaying();
                                            startPlaying(voiceUrl);
                                        } else {
                                            // A failed download may leave a partial file, which is
                                            // deleted so that it is not played later.
                                            File f = new File(voiceUrl);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                            mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 1000, null, false);
                                            mProgressTextView.stopWordAinmation(R.string.tips_can_not_play_tape, 0, null, true);
                                            mAnimationDrawable.stop();
                                            mAnimationDrawable.selectDrawable(0);
                                            mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                                            imageButton_recored.setTag(R.id.imageButton_recored, false);
                                            canPlay = false;
                                        }
                                        }
                                        });
                                    }
                                }).start();
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Example: dir /sdcard/rec
     * accepts /sdcard/rec/a.awr, rejects /sdcard/rec/../x.awr (canonical /sdcard/x.awr), and
     * rejects /sdcard/record/a.awr, because the appended separator stops a prefix match on
     * /sdcard/rec. An IOException yields false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the selected background on the given button and unselected ones on the others. The
     * Bluetooth case checks the online state first and shows a toast when the device is offline.
     */
    private void selectedButton(ImageButton btn) {
        switch (btn.getId()) {
            case R.id.imageButton_bluetooth:
                if (!VellezaConfig.isCurDeviceOnLine()) {
                    imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                    ToastUtil.showToastCenter(context, R.string.device_isonline);
                } else {
                    imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                    imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                    imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                }
                break;
            case R.id.imageButton_search:
                imageButton_search.setBackgroundResource(R.drawable.find_btn_1);
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                break;
            case R.id.imageButton_walk:
                imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_1);
                break;
        }
    }

    // 初始化各种点击事件侦听器
    private OnClickListener mOnClickListener = new OnClickListener() {
        // Dispatches by view id. A fresh Intent is made per click and is used only by the cases
        // that start an activity.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.pop_mode_set:
                case R.id.imageButton_Modesetting:
                    // The listener is detached while check() runs and attached after it, so no
                    // listener reacts to this programmatic selection.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(rootView, Gravity.CENTER,
                                0, 0);
                        radioGroup.setOnCheckedChangeListener(null);
                        // -1 (unset, or no config from the server) selects the default mode.
                        if (model == DEFAULT_MODEL || model == -1) {
                            radioGroup.check(R.id.mode_defaut);
                        } else if (model == MONITOR_MODEL) {
                            radioGroup.check(R.id.mode_trajectory);
                        }
                        radioGroup
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(
                                            RadioGroup group, int checkedId) {
                                        // Any other checked id leaves MODEL at DEFAULT_MODEL.
                                        int MODEL = DEFAULT_MODEL;
                                        switch (checkedId) {
                                            case R.id.mode_defaut:
                                                MODEL = DEFAULT_MODEL;
                                                break;
                                            case R.id.mode_trajectory:
                                                MODEL = MONITOR_MODEL;
                                                break;
                                        }
                                        final Map<String, Object> map = new HashMap<>();
                                        map.put("Serialnumber",
                                                VellezaConfig
                                                        .getCurDeviceSerialnumber());

                                        map.put("Mode", MODEL);
                                        // The map is passed both to the request body and as the
                                        // executor's last argument. After success, the device
                                        // detail reloads so model and the config follow the new
                                        // mode.
                                        mApiExcutor.excuteOnNewThread(
                                                Api.SHX520SetWorkMode,
                                                new ApiAction<String>() {

                                                    @Override
                                                    public String request(
                                                            int retryCount) {
                                                        String result = mNetHelper
                                                                .invoke(retryCount,
                                                                        map,
                                                                        String.class, context);
                                                        return result;
                                                    }

                                                    @Override
                                                    public void response(
                                                            ReturnValue value) {

                                                        if (value.isSuccess == true) {
                                                            ToastUtil
                                                                    .show(context,
                                                                            R.string.tips_data_operation_success);
                                                            loadDeviceDetail();
                                                        }
                                                    }
                                                }, map);

                                        // The popup closes as soon as the request is queued,
                                        // before the response.
                                        mPopupWindow.dismiss();
                                    }
                                });
                    }
                    break;

                // config is the one loadDeviceDetail stored, so it is null until the first detail
                // load succeeds.
                case R.id.ly_alarm_sleep582:
                case R.id.ly_alarm_sleep:
                    intent.setClass(context,
                            TimingPowerManageActivity.class);
                    intent.putExtra("config", config);
                    context.startNewActivityPageToggle(intent);
                    break;
                case R.id.ly_power_manager582:
                case R.id.ly_power_manager:
                case R.id.pop_power_manage:
                    // Three-button dialog: the positive button sends power 1 and the negative
                    // sends power 0, each only while the device is online. The neutral button only
                    // closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(R.string.telemanagement)
                            .setMessage(
                                    context.getResources().getString(
                                            R.string.telemanagement_tip))
                            .setPositiveButton(
                                    context.getResources().getString(R.string.state_on),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            if (VellezaConfig.isCurDeviceOnLine()) {
                                                power_switch(1);
                                            } else {
                                                ToastUtil.showToastCenter(context, R.string.tips_device_no_online, 1);
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    context.getResources().getString(R.string.state_off),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            if (VellezaConfig.isCurDeviceOnLine()) {
                                                power_switch(0);
                                            } else {
                                                ToastUtil.showToastCenter(context, R.string.tips_device_no_online, 1);
                                            }
                                        }
                                    })
                            .setNeutralButton(
                                    context.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                        }

                                    });

                    builder.show();
                    break;
                // The app-settings entries start DeviceActivity with startActivity, not with the
                // activity's page-toggle helper.
                case R.id.pop_app_set:
                case R.id.ly_app_set:
                case R.id.ly_app_set582:
                    intent.setClass(context, DeviceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ly_text_push:
                    context.startNewActivityPageToggle(new Intent(context, TextPushActivity.class));
                    break;
                // Side-menu route to the same work-mode popup flow as the case above.
                case R.id.ly_moder_set:

                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(rootView, Gravity.CENTER,
                                0, 0);
                        radioGroup.setOnCheckedChangeListener(null);
                        if (model == DEFAULT_MODEL || model == -1) {
                            radioGroup.check(R.id.mode_defaut);
                        } else if (model == MONITOR_MODEL) {
                            radioGroup.check(R.id.mode_trajectory);
                        }
                        radioGroup
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(
                                            RadioGroup group, int checkedId) {
                                        int MODEL = DEFAULT_MODEL;
                                        switch (checkedId) {
                                            case R.id.mode_defaut:
                                                MODEL = DEFAULT_MODEL;
                                                break;
                                            case R.id.mode_trajectory:
                                                MODEL = MONITOR_MODEL;
                                                break;
                                        }
                                        final Map<String, Object> map = new HashMap<>();
                                        map.put("Serialnumber",
                                                VellezaConfig
                                                        .getCurDeviceSerialnumber());

                                        map.put("Mode", MODEL);
                                        mApiExcutor.excuteOnNewThread(
                                                Api.SHX520SetWorkMode,
                                                new ApiAction<String>() {

                                                    @Override
                                                    public String request(
                                                            int retryCount) {
                                                        String result = mNetHelper
                                                                .invoke(retryCount,
                                                                        map,
                                                                        String.class, context);
                                                        return result;
                                                    }

                                                    @Override
                                                    public void response(
                                                            ReturnValue value) {
                                                        if (value.isSuccess == true) {
                                                            ToastUtil
                                                                    .show(context,
                                                                            R.string.tips_data_operation_success);
                                                            loadDeviceDetail();

                                                        }
                                                    }
                                                }, map);

                                        mPopupWindow.dismiss();
                                    }
                                });
                    }
                    break;
                // Opens the menu that fits the device type. Without a current device or type,
                // nothing happens.
                case R.id.button_calendar_slidingmap:
                    SupportDeviceType type = null;
                    Device curDevice = VellezaConfig.getCurDevice();
                    if (curDevice != null) {
                        type = curDevice.getSupportDeviceType();
                    }
                    if (type != null) {
                        switch (type) {
                            case S4GWatch:
                            case S521Watch:
                            case S582Watch:
                                // is_unfold tracks whether the side menu is open. Opening it
                                // collapses the composer menu so the two do not overlap.
                                if (!is_unfold) {
                                    is_unfold = true;
                                    menu_left582.setVisibility(View.VISIBLE);
                                    if (map_menu.isShow()) {
                                        map_menu.collapse();
                                    }
                                } else {
                                    menu_left582.setVisibility(View.GONE);
                                    is_unfold = false;
                                }
                                break;
                            case S520Watch:
                                // Returns while the drop-down is already showing, so a repeat tap
                                // does not show it twice.
                                if (menu_pop != null && menu_pop.isShowing()) {
                                    return;
                                }
                                pop_mode_set.setVisibility(View.VISIBLE);
                                pop_power_manage.setVisibility(View.GONE);
                                menu_pop.showAsDropDown(imageButton_calendar, 50, 0);
                                break;
                            case S520WatchWithWiFi:
                            case S520Watch2:
                                if (!is_unfold) {
                                    // Same size calculation as the one-time layout pass, repeated
                                    // on each open so icons follow the current root size.
                                    int width = rootView.getMeasuredWidth() * 300 / 750;
                                    int heigth = (rootView.getMeasuredHeight() - ScreenUtils.dip2px(context, 5)) * 824 / 1334;

                                    int baseSize = ScreenUtils.dip2px(context, 56);
                                    int size = baseSize;
                                    if (size * 5 > heigth || size * 3 > width) {
                                        size = Math.min(heigth / 5, width / 3) - 4;

                                    }
                                    ly_moder_set.getChildAt(0).getLayoutParams().width = size;
                                    ly_moder_set.getChildAt(0).getLayoutParams().height = size;
                                    ly_alarm_sleep.getChildAt(0).getLayoutParams().width = size;
                                    ly_alarm_sleep.getChildAt(0).getLayoutParams().height = size;
                                    ly_power_manager.getChildAt(0).getLayoutParams().width = size;
                                    ly_power_manager.getChildAt(0).getLayoutParams().height = size;
                                    ly_app_set.getChildAt(0).getLayoutParams().width = size;
                                    ly_app_set.getChildAt(0).getLayoutParams().height = size;
                                    ly_text_push.getChildAt(0).getLayoutParams().width = size;
                                    ly_text_push.getChildAt(0).getLayoutParams().height = size;
                                    if (baseSize * 2 > width) {
                                        baseSize = width / 2 - 4;

                                    }//582
                                    ly_app_set582.getChildAt(0).getLayoutParams().width = baseSize;
                                    ly_app_set582.getChildAt(0).getLayoutParams().height = baseSize;
                                    ly_power_manager582.getChildAt(0).getLayoutParams().width = baseSize;
                                    ly_power_manager582.getChildAt(0).getLayoutParams().height = baseSize;
                                    ly_alarm_sleep582.getChildAt(0).getLayoutParams().width = baseSize;
                                    ly_alarm_sleep582.getChildAt(0).getLayoutParams().height = baseSize;

                                    is_unfold = true;
                                    menu_left.setVisibility(View.VISIBLE);
                                    if (map_menu.isShow()) {
                                        map_menu.collapse();
                                    }
                                } else {
                                    menu_left.setVisibility(View.GONE);
                                    is_unfold = false;
                                }
                                break;

                            case S206Watch:
                                intent.setClass(context,
                                        DeviceActivity.class);
                                context.startNewActivityPageToggle(intent);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.imageButton_trace_replay:
                    // The map is hidden before the delayed transaction. The history fragment
                    // replaces this one 100 ms later and gets this class as its previous page.
                    mGoogleMapView.setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentTransaction transaction
                                    = context.getSupportFragmentManager().beginTransaction();
                            BaseFragment historyFragment = new GoogleHistoryRouteFragment();
                            historyFragment.setPreviousPage(GoogleMapFragment.class);
                            transaction.remove(GoogleMapFragment.this);
                            showFragmnet(historyFragment, transaction, R.id.layout_fragment_listitem, true);
                            context.addFragment(historyFragment);
                        }
                    }, 100);
                    break;
                case R.id.imageButton_walk:
                    imageButton_walk.setBackgroundResource(R.drawable.walk_btn_1);

                    // Hides the map, then 100 ms later adds the interaction fragment on the back
                    // stack and resets the walk button's icon.
                    mGoogleMapView.setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentTransaction transaction
                                    = context.getSupportFragmentManager().beginTransaction();
                            ParentChildrenInteractionFragment convoyFragment
                                    = new ParentChildrenInteractionFragment();
                            convoyFragment.setPreviousPage(MapFragment.class);
                            if (!convoyFragment.isAdded()) {
                                transaction.add(R.id.layout_fragment_listitem, convoyFragment);
                            }
                            transaction.show(convoyFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                            context.addFragment(convoyFragment);
                            imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                        }
                    }, 100);
                    break;
                // Starts or cancels the radar locate, which needs a current device.
                case R.id.imageButton_location:
                    if (VellezaConfig.getCurDevice() == null) {
                        ToastUtil.showToastCenter(context, R.string.tips_no_device);
                        return;
                    }
                    babyPosition();
                    break;
                case R.id.imageButton_recored:
                    record();
                    break;
                case R.id.img_location:
                    if (VellezaConfig.getCurDevice() == null) {
                        ToastUtil.showToastCenter(context, R.string.tips_no_device);
                        return;
                    }

                    // Single-address query for the locator-type button. Success requires a result
                    // of exactly "0".
                    mApiExcutor.excuteOnNewThread(
                        Api.SHX520SigleAddressQuery, new ApiAction<String>() {

                            /**
                             * 将会在非主线程中执行
                             */
                            @Override
                            public String request(int retryCount) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                                String result;
                                result = mNetHelper.invoke(retryCount, map, String.class, context);
                                return result;
                            }

                            @Override
                            public boolean isSuccessed(String result) {
                                return super.isSuccessed(result) && "0".equals(result);
                            }

                            @Override
                            public void response(ReturnValue value) {
                                String result = (String) value.result;

                                // Canceling the scan animation resets the radar views through
                                // onAnimationEnd.
                                mLocationAnimation.cancel();
                                if (value.isSuccess == true) {
                                    // After an auto-login, polling was stopped for the first
                                    // locate, so the first response restarts it on success or
                                    // failure.
                                    if (isFirstLogin == true) {
                                        isFirstLogin = false;
                                        StartTime();
                                    }
                                    mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 0, null, false);
                                    mProgressTextView.stopWordAinmation(R.string.tips_position_success, 1000, null, true);
                                    // The info window is rendered once as an image, so it is
                                    // hidden and shown again to rebuild it with the latest address
                                    // and battery.
                                    if (marker.isInfoWindowShown()) {
                                        marker.hideInfoWindow();
                                    }
                                    marker.showInfoWindow();
                                } else {
                                    if (isFirstLogin == true) {
                                        isFirstLogin = false;
                                        StartTime();
                                    }
                                    // A null result counts as device offline and "1" as operation
                                    // failed. Any other failed result leaves the text as it was.
                                    if (value.result == null) {
                                        mProgressTextView.stopWordAinmation(R.string.tips_device_no_online, 0, null, false);
                                        mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                                    } else if ("1".equals(result)) {
                                        mProgressTextView.stopWordAinmation(R.string.tips_data_operation_fail, 0, null, false);
                                        mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                                    }
                                }

                            }

                        }, null);
                    break;
                case R.id.imageButton_bluetooth:
                    // An offline device resets the button to its off icon and shows a toast,
                    // without contacting the server.
                    if (!VellezaConfig.isCurDeviceOnLine()) {
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                        ToastUtil.show(context, R.string.device_isonline);
                        return;
                    }
                    callSystemBluetooth();
                    break;
                case R.id.imageButton_search:

                    // The online check comes before the device check, so the offline toast shows
                    // first when both fail.
                    if (!VellezaConfig.isCurDeviceOnLine()) {
                        ToastUtil.showToastCenter(context, R.string.device_isonline);
                        return;
                    }

                    if (VellezaConfig.getCurDevice() == null) {
                        ToastUtil.showToastCenter(context, R.string.tips_no_device);
                        return;
                    }
                    selectedButton(imageButton_search);
                    searchDevice();
                    break;

                default:
                    // Composer buttons use the drawable ids passed to map_menu.init, so these four
                    // ids open the phone-number editor for their slot.
                    if (v.getId() == R.drawable.dad
                            || v.getId() == R.drawable.mum
                            || v.getId() == R.drawable.sos
                            || v.getId() == R.drawable.listen) {
                        setPhoneNO(v.getId());
                    }
                    break;
            }
        }
    };

    // 收起左侧菜单
    @Override
    public void function() {
        // Composer-menu callback: it closes both side menus so they do not stay open under the
        // expanded menu.
        if (menu_left.isShown() || menu_left582.isShown()) {
            menu_left582.setVisibility(View.GONE);
            menu_left.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the remote power setting, 1 from the dialog's positive button or 0 from its negative
     * one, and reports success or failure with a toast.
     */
    private void power_switch(final int power) {
        mApiExcutor.excuteOnNewThread(
                Api.SHX520RemotePowerSet,
                new ApiAction<String>() {
                    @Override
                    public String request(int retryCount) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("Serialnumber",
                                VellezaConfig
                                        .getCurDeviceSerialnumber());

                        map.put("power", power);

                        String result = mNetHelper.invoke(
                                retryCount, map,
                                String.class, context);
                        return result;
                    }

                    @Override
                    public void response(ReturnValue value) {
                        if (value.isSuccess) {
                            ToastUtil
                                    .show(context,
                                            context.getResources().getString(R.string.tips_data_operation_success));
                        } else {
                            ToastUtil
                                    .show(context,
                                            context
                                                    .getResources()
                                                    .getString(
                                                            R.string.tips_data_operation_fail));
                        }
                    }
                }, null);
    }

    /**
     * Sends the factory-reset request for the current device. Only success shows a toast; a
     * failure gives no feedback.
     */
    public void resetFactory() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("Serialnumber",
                VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.SHX520Factory,
                new ApiAction<String>() {
                    @Override
                    public String request(int retryCount) {
                        return NetHelper.getInstance()
                                .invoke(retryCount, map,
                                        String.class, context);
                    }

                    @Override
                    public void response(ReturnValue value) {
                        if (value.isSuccess) {
                            Toast.makeText(
                                    context,
                                    context.getResources()
                                            .getString(
                                                    R.string.update_success),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public boolean isSuccessed(String result) {
                        return super.isSuccessed(result);
                    }
                }, null);
    }

    /**
     * Text for the phone-number editor. The UI thread writes it and the request threads read it
     * when they send.
     */
    private String nameString;
    private LayoutInflater layoutInflater;
    private View popView;
    private PopupWindow popupWindow;
    private TextView textView_phone;
    private EditText editText;
    private Button button_cancel;
    private Button button_sure;
    /**
     * Latest device config from loadDeviceDetail, passed to the alarm-sleep screen.
     */
    private SHX520Device_Config config;
    /**
     * Phone-number slots: 0 ButtonNo1, 1 ButtonNo2, 2 SOSNo, 3 ListenNo. loadDeviceDetail fills
     * them; an edit overwrites one slot just before sending.
     */
    private final String[] array = {
            "", "", "", "",};
    /**
     * True only after configBluetooth found an adapter and registered the receiver; onDetach
     * relies on this.
     */
    private boolean isSupportBlueTooth = false;
    private List<String> lstDevices = new ArrayList<String>();
    private List<String> lstPairDev = new ArrayList<String>();
    /**
     * Set by the delete listener from the cancel-bond result. The next bond-state broadcast that
     * finds the device still bonded consumes it.
     */
    private boolean isDeviceWantToDelete = false;
    /**
     * Request code for the system Bluetooth settings screen. Returning from it reloads the device
     * detail.
     */
    private final static int REQUEST_ENABLE_BT_BY_SYS = 3822;

    /**
     * Opens the number editor for one composer button. It returns while the editor is showing, so
     * one edit runs at a time. The current number comes from the field device's config. With no
     * device it starts a detail load and opens with an empty value; when the load completes while
     * the editor is open, the text is refreshed.
     */
    private void setPhoneNO(int i) {

        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        boolean flag = false;
        SHX520Device_Config config = null;
        if (device == null) {
            loadDeviceDetail();
        } else {
            config = device.getSHX520Device_Config();
            flag = config != null;
        }
        String title = null;
        int index = 0;
        // Maps the button's drawable id to the title, current number and slot index; e.g. the
        // listen button uses slot 3 and getListenNo.
        if (i == R.drawable.dad) {
            title = context.getResources().getString(R.string.father);
            nameString = (flag ? config.getButtonNo1() : "");
            index = 0;
        } else if (i == R.drawable.mum) {
            title = context.getResources().getString(
                    R.string.mother);
            nameString = (flag ? config.getButtonNo2() : "");
            index = 1;
        } else if (i == R.drawable.sos) {
            title = context.getResources().getString(R.string.sos);
            nameString = (flag ? config.getSOSNo() : "");
            index = 2;
        } else if (i == R.drawable.listen) {
            title = context.getResources().getString(R.string.listen);
            nameString = (flag ? config.getListenNo() : "");
            index = 3;
        }
        // The editor popup and its listeners are built once. Later calls only retitle it and
        // update its tags.
        if (popupWindow == null) {
            popView = layoutInflater.inflate(
                    R.layout.layout_step_rewards, null);
            textView_phone = (TextView) popView
                    .findViewById(R.id.id_tvZoneTitle);
            editText = (EditText) popView
                    .findViewById(R.id.id_edRewardName);
            editText.setHint(R.string.phone_num);
            popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            button_cancel = (Button) popView
                    .findViewById(R.id.id_buttonCancel);
            button_sure = (Button) popView
                    .findViewById(R.id.id_buttonSend);
            button_sure.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entered text replaces nameString, and the field is cleared before the
                    // request goes out.
                    nameString = editText.getText().toString();
                    nameString = nameString == null ? ""
                            : nameString;
                    editText.setText("");
                    // The slot index comes from the button tag set on each open, not from the
                    // index captured when the listener was made.
                    int index = (Integer) button_sure.getTag();
                    // Slot 3 uses its own ListenNo request. The other slots send all four numbers
                    // together, so the unchanged slots keep their loaded values.
                    if (index == 3) {

                        mApiExcutor.excuteOnNewThread(
                                Api.SHX520SetListenNo,
                                new ApiAction<String>() {

                                    @Override
                                    public String request(int retryCount) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        array[3] = nameString;
                                        map.put("Serialnumber",
                                                VellezaConfig
                                                        .getCurDeviceSerialnumber());

                                        map.put("ListenNo",
                                                array[3]);
                                        String result = mNetHelper
                                                .invoke(retryCount,
                                                        map,
                                                        String.class, context);
                                        return result;
                                    }


                                    @Override
                                    public void response(
                                            ReturnValue value) {
                                        if (value.isSuccess) {
                                            ToastUtil
                                                    .show(context,
                                                            R.string.tips_data_operation_success);
                                            loadDeviceDetail();
                                        } else {
                                            ToastUtil
                                                    .show(context,
                                                            R.string.tips_data_operation_fail);
                                        }
                                        // The editor closes after the response, whether it reports
                                        // success or failure.
                                        popupWindow.dismiss();
                                    }
                                }, null);
                    } else {
                        mApiExcutor.excuteOnNewThread(
                                Api.SHX520SetManyPhoneConfig,
                                new ApiAction<String>() {

                                    @Override
                                    public String request(int retryCount) {
                                        // Reads the slot again on the worker thread and writes the
                                        // new number into the shared array before building the
                                        // full set.
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        int index = (Integer) button_sure.getTag();
                                        array[index] = nameString;
                                        map.put("Serialnumber",
                                                VellezaConfig
                                                        .getCurDeviceSerialnumber());

                                        map.put("ButtonNo1",
                                                array[0]);

                                        map.put("ButtonNo2",
                                                array[1]);

                                        map.put("SOSNo",
                                                array[2]);

                                        map.put("ListenNo",
                                                array[3]);
                                        String result = mNetHelper
                                                .invoke(retryCount,
                                                        map,
                                                        String.class, context);
                                        return result;
                                    }

                                    @Override
                                    public void response(
                                            ReturnValue value) {
                                        if (value.isSuccess) {
                                            ToastUtil
                                                    .show(context,
                                                            R.string.tips_data_operation_success);
                                            loadDeviceDetail();
                                        } else {
                                            ToastUtil
                                                    .show(context,
                                                            R.string.tips_data_operation_fail);
                                        }
                                        popupWindow.dismiss();
                                    }
                                }, null);
                    }
                }
            });
            button_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                    popupWindow.dismiss();
                }
            });
        }
        // The editText tag keeps the drawable id, which loadDeviceDetail uses to refresh an open
        // editor. The button tag keeps the slot index that the send handler reads.
        textView_phone.setText(title);
        editText.setTag(i);
        button_sure.setTag(index);
        editText.setText(nameString);
        Editable etext = editText.getText();
        // Puts the cursor after the existing number so typing appends.
        int position = etext.length();
        editText.setSelection(position);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0,
                0);
    }

    //----------地图


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs once the map exists: hides the zoom buttons, routes marker clicks and info windows to
     * this fragment, then places the device marker.
     */
    private void initMapView() {
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setInfoWindowAdapter(this);
        // A map tap hides the device info window and closes the side and composer menus.
        mGoogleMap
                .setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (marker != null && marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        }
                        hideMeum();
                    }

                });

        // Stores each new zoom so later polls keep the zoom level the user chose.
        mGoogleMap
                .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        zoom = position.zoom;
                    }
                });
        initDeviceInMap();
    }

    /**
     * Places the device marker at the stored last location and moves the camera there at the
     * current zoom. A device without LastLocation throws inside the try; the error is logged and
     * the MapView tag stays false.
     */
    private void initDeviceInMap() {
        logger.i("initDeviceInMap()", "生成地图");
        Device device = VellezaConfig.getCurDevice();
        if (VellezaConfig.getCurDevice() != null) {
            try {
                LatLng latLng = new LatLng(
                        device.LastLocation.OffsetLat,
                        device.LastLocation.OffsetLng);
                MarkerOptions mOverlayOption = new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .title(device.DeviceName)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .draggable(true);
                marker = mGoogleMap.addMarker(mOverlayOption);
                marker.setPosition(latLng);
                marker.setTitle(device.DeviceName);

                //移动显示范围
                mGoogleMap
                        .animateCamera(CameraUpdateFactory
                                .newLatLngZoom(latLng, zoom));

                mGoogleMapView.setTag(R.id.layout_sliding_map, true);
            } catch (Exception e) {
                logger.e("initDeviceInMap()", e);
            }
        }
    }

    /**
     * Fetches the current device's detail on a worker thread and applies it on response: geofence,
     * phone-number slots, Bluetooth button state and work mode. It runs at start, on device
     * switch, after mode and number edits, and after returning from the system Bluetooth settings.
     */
    void loadDeviceDetail() {
        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
            @Override
            public Device request(int retryCount) {
                logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");
                Map<String, Object> map = new HashMap<>();
                map.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());
                // The field device is assigned on the worker thread; setPhoneNO and the response
                // read it.
                device = NetHelper.getInstance()
                        .invoke(retryCount, map, Device.class, context);
                return device;
            }

            @Override
            public void response(ReturnValue value) {
                Device device = (Device) value.result;
                logger.i("loadDeviceDetail()", "获取完毕！result: " + device);
                if (value.isSuccess == true) {
                    // The fence is drawn only when the response's GF_Width is above 0; otherwise
                    // any drawn fence is removed.
                    LatLng lLatLng = new LatLng(device.getGF_Offset_Lat(), device.getGF_Offset_Lng());
                    //绘制电子围栏
                    if (device.getGF_Width() > 0) {
                        // The radius comes from the field device's GF_Width, or 500 m when that
                        // field is null.
                        int radios = 500;
                        if (GoogleMapFragment.this.device != null) {
                            radios = GoogleMapFragment.this.device.getGF_Width();
                        }
                        addCircle(lLatLng, radios);
                    } else if (fenceCircle != null) {
                        fenceCircle.remove();
                        fenceCircle = null;
                    }
                    config = GoogleMapFragment.this.device.getSHX520Device_Config();
                    boolean hasConfig = config != null;

                    if (hasConfig == true) {
                        VellezaConfig.switchWorkMode(context, config.getWorkMode());
                    }
                    array[0] = (hasConfig && config.getButtonNo1() != null ? config.getButtonNo1() : "");
                    array[1] = (hasConfig && config.getButtonNo2() != null ? config.getButtonNo2() : "");
                    array[2] = (hasConfig && config.getSOSNo() != null ? config.getSOSNo() : "");
                    array[3] = (hasConfig && config.getListenNo() != null ? config.getListenNo() : "");
                    // An editor that is already open shows the reloaded number for its slot,
                    // chosen by the drawable id in its tag.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        int tag = (Integer) editText.getTag();
                        if (tag == R.drawable.dad) {
                            nameString = array[0];
                        } else if (tag == R.drawable.mum) {
                            nameString = array[1];
                        } else if (tag == R.drawable.sos) {
                            nameString = array[2];
                        } else if (tag == R.drawable.listen) {
                            nameString = array[3];
                        }
                        editText.setText(nameString);
                    }
                    // In DEFAULT_MODEL the Bluetooth button shows on only when the config reports
                    // "true" and the device is online; both the icon and the tag follow.
                    if (model == DEFAULT_MODEL && hasConfig == true) {
                        if ("true".equals(config.getBluetoothState()) && VellezaConfig.isCurDeviceOnLine()) {
                            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, true);
                        } else {
                            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                        }
                    }
                    int workMode = config != null ? config.getWorkMode() : -1;
                    VellezaConfig.switchWorkMode(context, workMode);
                    // model takes the server work mode, so a mode change made elsewhere shows up
                    // here. It becomes -1 when no config was returned.
                    model = workMode;
                    switch (workMode) {
                        case 1:
                            selected = R.id.mode_defaut;
                            break;
                        case 2:
                            selected = R.id.mode_trajectory;
                            break;
                    }
                }
            }
        }, null);
    }

    /**
     * Adds a start-point marker with the start icon and returns it, or null when the map is not
     * ready.
     */
    final Marker addMarker(LatLng latLng) {
        String str = null;
        if (mGoogleMap != null) {
            Resources r = context.getResources();
            str = r.getString(R.string.start_point);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(str)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.nav_route_result_start_point))));
            return marker;
        }
        return null;
    }

    /**
     * Removes every overlay and drops the references to them, then stops polling. Resume and the
     * next poll rebuild the marker and track line.
     */
    void ClearMap() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        marker = null;
        Startmarker = null;
        lineCs = null;
        latlngList.clear();
        stopTimer();
    }

    /**
     * 取消定时器任务
     */
    private void stopTimer() {
        // Cancelling the Timer ends its thread. updateUI waits for that thread to terminate before
        // the first-login locate.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            logger.w("stopTimer()" , "*******************stopTimer*********************");
        } catch (Exception e) {
            logger.e("ClearMap()", e);
        }
    }

    /**
     * Starts polling at once and every 30000 ms after. It does nothing in track-replay model and
     * does not cancel a running timer, so callers that restart call stopTimer first. Each run
     * fetches position and device data on the timer thread, reverse-geocodes there, then draws on
     * the UI thread.
     */
    void StartTime() {
        logger.i("StartTime()", "定时任务开始");
        if (model == TRACK_REPLAY_MODEL) {
            return;
        }

        timer = new Timer(true);// 如果timer不是守护线程，那么即使退出了Activity，它仍然会每隔一段时间执行一次任务。
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Records the timer's thread so updateUI can see when a cancelled timer has
                // finished its current run.
                mTimerThread = Thread.currentThread();
                Map<String, Object> parm = new HashMap<String, Object>();
                parm.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                try {
                    // If invoke throws, mMobileDevice keeps the previous poll's value, and the
                    // steps below run with it.
                    mMobileDevice = GoogleMapFragment.this.mNetHelper.invoke(Api.GetMobileDevicAndLocation,
                            parm, MobileDevicAndLocation.class, context);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (mMobileDevice != null) {
                    // The shared device is updated and the address looked up on the timer thread,
                    // because the lookup is a network call.
                    VellezaConfig.updateCurDevice(mMobileDevice);
                    getAddressByGoogle(0, 0);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mMobileDevice != null) {
                                    logger.i("画" , "绘制界面:"+model);
                                    // In track-replay model the plotted position is taken only
                                    // when none exists yet; the other models follow every poll.
                                    if (model == DEFAULT_MODEL || model == MONITOR_MODEL
                                            || lastLatLng == null) {
                                        count++;
                                        if (count > 5) {
                                            count = 0;
                                            ToastUtil.show(context, context.getResources().getString(R.string.data_has_update));
                                        }

                                        if (mMobileDevice == null) {
                                            return;
                                        }
                                        lastLatLng = new LatLng(mMobileDevice.getOffsetLat(), mMobileDevice.getOffsetLng());

                                    }

                                    // A missing marker is created at the polled position; an
                                    // existing one is moved and renamed.
                                    if (marker == null) {
                                        MarkerOptions mOverlayOption = new MarkerOptions()
                                                .position(lastLatLng)
                                                .anchor(0.5f, 0.5f)
                                                .title(mMobileDevice.getDeviecName())
                                                .icon(BitmapDescriptorFactory
                                                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                                .draggable(true);
                                        marker = mGoogleMap.addMarker(mOverlayOption);
                                    } else {
                                        //刷新marker位置
                                        marker.setPosition(lastLatLng);
                                        marker.setTitle(mMobileDevice.getDeviecName());
                                    }
                                    if (isFirstSetting == true) {
                                        zoom = 16;
                                        isFirstSetting = false;
                                    }

                                    // Every poll recenters the camera on the device at the stored
                                    // zoom.
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom));
                                    // im_radar_loc is GONE only while a single-address query scan
                                    // is showing. The first poll after the query succeeded ends
                                    // the scan animation and shows the success text and info
                                    // window.
                                    if (im_radar_loc.getVisibility() == View.GONE) {
                                        if ((Boolean) im_radar_scan.getTag(R.id.im_radar_dian)) {
                                            mLocationAnimation.cancel();
                                            mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
                                            im_radar_scan.setTag(R.id.im_radar_dian, false);
                                            mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed,
                                                    0, null, false);
                                            mProgressTextView.stopWordAinmation(R.string.tips_position_success,
                                                    1000, null, true);
                                            if (marker.isInfoWindowShown()) {
                                                marker.hideInfoWindow();
                                            }
                                            marker.showInfoWindow();// 显示信息窗口
                                        }
                                    }
                                    if (model == MONITOR_MODEL) {
                                        // Once two or more points exist, a point is appended only
                                        // when it differs from the last one. The first two polls
                                        // always append, so a watch that stays still gives two
                                        // equal points and then no more.
                                        if (latlngList.size() > 1) {
                                            LatLng lastNumber = latlngList.get(latlngList.size() - 1);
                                            if (!lastLatLng.equals(lastNumber)) {
                                                latlngList.add(lastLatLng);
                                            }
                                        } else {
                                            latlngList.add(lastLatLng);
                                        }

                                        // The line is created once two points exist. Points are
                                        // reset on it only after the third, since addAll already
                                        // drew the first two.
                                        if (lineCs == null && latlngList.size() > 1) {
                                            PolylineOptions polylineOptions = new PolylineOptions();
                                            polylineOptions.color(0xFF0000FF).width(6)
                                                    .addAll(latlngList);
                                            lineCs = mGoogleMap.addPolyline(polylineOptions);
                                        }
                                        if (latlngList.size() > 2) {
                                            lineCs.setPoints(latlngList);
                                        }
                                    }
                                } else {
                                    // Reached only when another poll stored a null result before
                                    // this runnable ran; the camera then moves to a fixed
                                    // coordinate.
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.5423073294293, 114.08391416072845), zoom));
                                }
                            } catch (Exception e) {
                                logger.e("StartTime()", e.getMessage());
                                // After a drawing error, polling stops when the activity is gone
                                // or reports a different fragment as current.
                                if (context == null || GoogleMapFragment.this != context.getmFragment()) {
                                    stopTimer();
                                }
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 30000);
    }

    private void positionByTraceMode(){

    }
    private void showCalendarPopupwidow() {

    }
    /**
     * Shows a cancelable progress dialog and checks on a new thread for a current serial number.
     * With none it shows the no-device toast; otherwise it creates totlaLatlngList if needed and
     * shows the no-data toast. The finally block dismisses the dialog on the UI thread in every
     * case.
     */
    void StartTrace(final String deviceName, final String dateNow) {
        String title = context.getResources().getString(R.string.load_trace_data);
        String msg = context.getResources().getString(R.string.load_trace_data_wait);
        pd = ProgressDialog.show(context, title, msg, true);
        pd.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetHelper.getInstance();
                    final String serialNumber = VellezaConfig.getCurDeviceSerialnumber();
                    if (serialNumber == null || "".equals(serialNumber)) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = context.getResources()
                                        .getString(R.string.tips_no_device);
                                ToastUtil.show(context, message);
                            }
                        });
                        return;
                    }
                    if (totlaLatlngList == null) {
                        totlaLatlngList = new LinkedList<LatLng>();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = context.getResources().getString(
                                    R.string.no_data_current_time);
                            ToastUtil.show(context, message);
                        }
                    });
                } catch (Exception e) {
                    logger.e("StartTrace()", e);
                } finally {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    });
                }
            }
        }).start(); // 这里是一个新的线程（子线程）
    }

    /**
     * 电子围栏
     *
     * @param lLatLng
     * @param centerDistance
     */
    private void addCircle(LatLng lLatLng, double centerDistance) {
        // The radius is in meters, as CircleOptions takes it, and a fill alpha of 0x7f is about
        // half opaque. Nothing happens until the map is ready.
        if (mGoogleMap != null) {
            CircleOptions options = new CircleOptions();
            options.center(lLatLng);
            options.radius(centerDistance);
            options.strokeColor(Color.RED);
            options.fillColor(Color.argb(0x7f, 0xff, 0xcc, 0x99));
            options.strokeWidth(3);
            if (fenceCircle != null) {
                fenceCircle.remove();
            }
            fenceCircle = mGoogleMap.addCircle(options);
        }
    }

    /**
     * Clears every overlay, including marker, track line and fence, then adds the device marker
     * again from the stored location.
     */
    public void clearCircle() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            initDeviceInMap();
        }
    }

    //停止跟踪
    private void stopTrace() {
        // Same cancellation as stopTimer, used when leaving track-replay model.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            logger.e("stopTrace()", e);
        }
    }


    /**
     * getInfoWindow always returns a view, so this default-frame hook is not used for the window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returning false keeps the map's default behavior, which moves the camera to the marker and
     * opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Releases the wake lock that onResume acquired, then clears the map and stops polling. The
     * next resume starts polling again, and the first poll recreates the marker.
     */
    @Override
    public void onPause() {
        mWakeLock.release();
        super.onPause();
        ClearMap();
    }

    /**
     * A null token removes every callback and message on the Handler: the locate and recording
     * timeouts and the first-login retry.
     */
    @Override
    public void onStop() {
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onResume() {


        // The main-looper Handler is made on the first resume and kept, so updateUI always runs on
        // the UI thread and a timeout queued before a pause can still be removed. onStop removes
        // everything queued on it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    updateUI(msg);
                }
            };
        }

        initAddressSearch();

        // Acquired here and released in onPause, so the screen stays dim-on only while the
        // fragment is resumed.
        mWakeLock.acquire();
        // Polling starts here only when the map is ready; otherwise onMapReady starts it once the
        // fragment is resumed.
        if (mGoogleMap != null) {
            StartTime();
        }
        // The watch may have been renamed on another screen (settings) meanwhile.
        if (model == DEFAULT_MODEL && VellezaConfig.getCurDevice() != null)
            textView_name.setText(VellezaConfig.getCurDevice().DeviceName);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // rootView is kept for reuse, so it is removed from its parent here before the view tree
        // goes away.
        super.onDestroyView();
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        viewGroup.removeView(rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreateView, where -1 falls back to the argument value.
        outState.putInt("model", model);
    }

    @Override
    public void onDestroy() {
        logger.i("onDestroy()", "GaodeMapActivity has been destoryed");
        // Removing the map view and releasing the player frees them when the fragment is
        // destroyed. The player is set to null so stopPlaying and startPlaying see no old
        // instance.
        if (view_map != null) {
            view_map.removeAllViews();
        }
        mGaodeMapView = null;
        mTimerThread = null;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }


    //通过Marker展示
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is built on every call, and it is a snapshot until the window is shown again.
        // Values come from the latest poll when mMobileDevice exists and from the stored device
        // otherwise. With neither, the view is returned with its layout defaults.
        View infoWindow = null;
        if (infoWindow == null) {
            infoWindow = layoutInflater.inflate(R.layout.popupwindow_deviceinfo, null);
            TextView device_address = (TextView) infoWindow.findViewById(R.id.pop_device_address);
            TextView device_power = (TextView) infoWindow.findViewById(R.id.pop_device_power);
            TextView device_loc_time = (TextView) infoWindow.findViewById(R.id.pop_device_loc_time);
            ImageView pop_device_power_state = (ImageView) infoWindow.findViewById(R.id.pop_device_power_state);
            ImageView device_loc_type = (ImageView) infoWindow.findViewById(R.id.pop_device_loc_type);

            if (VellezaConfig.getCurDevice() != null || mMobileDevice != null) {
                // The address is the shared geocode result; empty text or the word null shows
                // nothing.
                if (TextUtils.isEmpty(str_point) || "null".equalsIgnoreCase(str_point)) {
                    device_address.setText("");
                } else {
                    device_address.setText(str_point);
                }
                int lty = 0;
                if (mMobileDevice != null) {
                    lty = mMobileDevice.getLty();
                } else {
                    lty = VellezaConfig.getCurDevice().LastLocation.getLocationType();
                }

                logger.w(TAG, "定位类型:" + lty);
                // Values 1, 2 and 3 select one of three location icons. Any other value leaves the
                // layout's icon.
                switch (lty) {
                    case 1:
                        device_loc_type.setImageResource(R.drawable.gps_dw);
                        break;
                    case 2:
                        device_loc_type.setImageResource(R.drawable.jz_dw);
                        break;
                    case 3:
                        device_loc_type.setImageResource(R.drawable.wifi_on);
                        break;
                }
                String time = mMobileDevice != null ? mMobileDevice.getGpsTime() : DateUtil.getDateString(VellezaConfig.getCurDevice().LastLocation.GpsTime);
                device_loc_time.setText(time);


                // Battery percentage from the poll, or from the stored device cast to short.
                short power = mMobileDevice != null ? mMobileDevice.getElectricity() : (short) VellezaConfig.getCurDevice().LastLocation.getElectricity();

                device_power.setText(power + "%");
                // Bucketed icons: 0; 1–10; 11–20; 21–40; 41–60; 61–80; 81–100. For example, 35
                // falls in 21–40 and uses power_2. A negative value or one above 100 sets no icon.
                if (power == 0) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_dw);
                } else if (0 < power && power <= 10) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_0);
                } else if (10 < power && power <= 20) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_1);
                } else if (20 < power && power <= 40) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_2);
                } else if (40 < power && power <= 60) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_3);
                } else if (60 < power && power <= 80) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_4);
                } else if (80 < power && power <= 100) {
                    pop_device_power_state.setBackgroundResource(R.drawable.power_5);
                }

            }

        }
        return infoWindow;
    }


    /**
     * The back key first closes this fragment's overlays through onScrollToMenu; its result is
     * ignored, and the key still goes to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onScrollToMenu();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called from the one-time layout pass, so the Bluetooth button is already measured. The
     * progress text is created once: 80 % of the screen width, left margin 10 %, centered. On 1080
     * px that gives width 864 and margins 108. Its height is 80 % of the button's height. rootView
     * must be a FrameLayout for the cast.
     */
    private void initProgressTextView() {
        if (mProgressTextView == null) {
            mProgressTextView = new ProgressTextView(context);
            int width = (int) (context.getScreenPxWidth() * 0.8);
            int height = (int) (0.8 * imageButton_bluetooth.getHeight());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            int[] location = new int[2];
            imageButton_bluetooth.getLocationOnScreen(location);
            int x = location[0];
            lp.leftMargin = (int) (context.getScreenPxWidth() * 0.1);
            lp.topMargin = ScreenUtils.dip2px(context, 10);
            mProgressTextView.setTextColor(Color.WHITE);
            ((FrameLayout) rootView).addView(mProgressTextView, lp);
        }
        // The auto-login check is skipped in TRACK_REPLAY_MODEL.
        if (model != TRACK_REPLAY_MODEL && isFirstLogin == false) {
            // After an automatic login the first view locates at once. The Boolean[] argument
            // supplies false when the setting is absent.
            isFirstLogin = VellezaConfig.get(VellezaConfig.Config.IsAutoLogin, Boolean.class, new Boolean[]{false});
            if (isFirstLogin == true) {
                stopTimer();
                // Polling stopped just above; message 1 makes updateUI wait for the timer thread
                // to finish before the automatic locate.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * Sends the find-device command and shows the searching text for at least 3000 ms from the
     * tap, whether or not the request succeeds.
     */
    private void searchDevice() {
        mProgressTextView.setText(R.string.device_on_search);
        mProgressTextView.startWordAinmation(true);
        final long startTime = System.currentTimeMillis();
        mApiExcutor.excuteOnNewThread(
                Api.SHX520FindDevice, new ApiAction<String>() {

                    @Override
                    public String request(int retryCount) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                        String result = null;
                        result = mNetHelper.invoke(retryCount, map, String.class, context);
                        return result;
                    }

                    @Override
                    public void response(ReturnValue value) {
                        if (value.isSuccess) {
                            ToastUtil.show(context,
                                    context.getResources().getString(R.string.tips_data_operation_success));
                        }
                    // The closing text and the search button reset run when 3000 ms have passed
                    // since the tap; postDelayed subtracts the request time already spent.
                    postDelayed(startTime, 3000, new Runnable() {
                        @Override
                        public void run() {
                            imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                            mProgressTextView.stopWordAinmation(context.getResources().getString(R.string.device_close_search), 0, null, true);
                        }
                    });
                    }
                }, null);

    }

    /**
     * Waits out whatever remains of duration after startTime, or runs at once. Example: a request
     * that took 1200 ms with a 3000 ms duration posts closeTask after 1800 ms; one that took 3500
     * ms runs it immediately.
     */
    private void postDelayed(long startTime, long duration, Runnable closeTask) {
        long timeCost = System.currentTimeMillis() - startTime;
        if (timeCost < duration) {
            duration -= timeCost;
            mHandler.postDelayed(closeTask, duration);
        } else {
            closeTask.run();
        }
    }

    /**
     * Toggles the radar locate. A tap during a scan cancels it and restarts polling. Otherwise it
     * starts the scan animation, sets the flags and start time, queues a two-minute timeout and
     * sends the single-address query. An accepted query only sets the query-accepted flag; the
     * next poll then ends the scan.
     */
    private void babyPosition() {
        // The address is cleared so the info window shows blank until the new lookup on the thread
        // below stores a result.
        str_point = "";
        //建立线程获取地址信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAddressByGoogle(0, 0);
            }
        }).start();

        // Canceling a running scan stops the query thread and restarts polling. The animation
        // cancel and the timeout removal end the scan in the same way a failure does.
        if ((Boolean) im_radar_scan.getTag(R.id.im_radar_scan)) {
            mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
            mApiExcutor.stopThread(Api.SHX520SigleAddressQuery);
            //重启定时器
            stopTimer();
            StartTime();
            //扫描停止
            mLocationAnimation.cancel();
            mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
            return;
        }
        im_radar_bg.setVisibility(View.VISIBLE);
        im_radar_scan.setVisibility(View.VISIBLE);
        im_radar_dian.setVisibility(View.VISIBLE);
        im_radar_loc.setVisibility(View.GONE);
        //扫描启动
        im_radar_scan.startAnimation(mLocationAnimation);
        im_radar_scan.setTag(R.id.im_radar_scan, true);
        im_radar_scan.setTag(R.id.im_radar_dian, false);
        im_radar_scan.setTag(R.id.imageButton_location, System.currentTimeMillis());

        // The timeout runs as a Handler callback rather than through handleMessage, so updateUI
        // never sees it. obj is set to LOCATE_TIMEOUT, the token that later
        // removeCallbacksAndMessages calls pass. The delay is 120000 ms, two minutes.
        Message obtain = Message.obtain(mHandler, new Runnable() {
            @Override
            public void run() {
                // Acts only when at least 120000 ms have passed since the stored start time; a
                // scan started more recently keeps running.
                long startTime = (Long) im_radar_scan.getTag(R.id.imageButton_location);
                if (System.currentTimeMillis() - startTime >= 120000L) {
                    im_radar_scan.setTag(R.id.im_radar_dian, false);
                    mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 100, null, false);
                    mApiExcutor.stopThread(Api.SHX520SigleAddressQuery);
                    stopTimer();
                    StartTime();
                    mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 0, null, true);
                    mLocationAnimation.cancel();
                }
            }
        });
        obtain.obj = LOCATE_TIMEOUT;
        mHandler.sendMessageDelayed(obtain, 120000L);

        mApiExcutor.excuteOnNewThread(
                Api.SHX520SigleAddressQuery, new ApiAction<String>() {
                    @Override
                    public String request(int retryCount) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                        return mNetHelper.invoke(retryCount, map, String.class, context);
                    }

                    @Override
                    public boolean isSuccessed(String result) {
                        return super.isSuccessed(result) && "0".equals(result);
                    }

                    @Override
                    public void response(ReturnValue value) {
                        String result = (String) value.result;
                        // Success marks the query accepted. After an auto-login it also restarts
                        // the polling that initProgressTextView stopped.
                        if (value.isSuccess) {
                            if (isFirstLogin) {
                                isFirstLogin = false;
                                im_radar_scan.setTag(R.id.im_radar_dian, true);
                                StartTime();
                            } else {
                                im_radar_scan.setTag(R.id.im_radar_dian, true);
                            }
                        } else {
                            // Failure ends the scan at once. A null result shows the
                            // device-offline text and "1" the operation-failed text.
                            if (isFirstLogin) {
                                isFirstLogin = false;
                                StartTime();
                            }
                            mLocationAnimation.cancel();
                            mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
                            im_radar_scan.setTag(R.id.im_radar_dian, false);
                            if (value.result == null) {
                                mProgressTextView.stopWordAinmation(R.string.tips_device_no_online, 0, null, false);
                                mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                            } else if ("1".equals(result)) {
                                mProgressTextView.stopWordAinmation(R.string.tips_data_operation_fail, 0, null, false);
                                mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                            }
                        }
                    }
                }, null);
    }

    /**
     * Every device type except S520Watch opens the voice screen instead. For S520Watch each tap
     * toggles a remote recording: start sets the flag, animation, text and a five-minute timeout,
     * then sends the start request. The recording then arrives as a pushed voice message, handled
     * in configNotification.
     */
    private void record() {
        if (VellezaConfig.getCurDevice() != null && (VellezaConfig.getCurDevice().getSupportDeviceType() != SupportDeviceType.S520Watch)) {
            Intent intent = new Intent(context, VoiceActivity.class);
            intent.putExtra("isLocalMessage", true);
            context.startNewActivityPageToggle(intent);
            return;
        }

        // A tap while recording is pending stops the request thread and clears the flag, animation
        // and timeout.
        if ((Boolean) imageButton_recored.getTag(R.id.imageButton_recored)) {
            mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
            mApiExcutor.stopThread(Api.SHX520StartRecord);
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
            imageButton_recored.setTag(R.id.imageButton_recored, false);
            mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
            return;
        }
        mAnimationDrawable.start();
        imageButton_recored.setTag(R.id.imageButton_recored, true);
        mProgressTextView.setText(R.string.tips_recored_prepare);
        mProgressTextView.startWordAinmation(true);
        // The start time is kept under a string-resource key on the same button, separate from the
        // flag key.
        imageButton_recored.setTag(R.string.tips_recored_prepare, System.currentTimeMillis());
        Message obtain = Message.obtain(mHandler, new Runnable() {
            @Override
            public void run() {
                long startTime = (Long) imageButton_recored.getTag(R.string.tips_recored_prepare);
                // The elapsed check passes whenever the clock has not gone backwards, so in
                // practice the timeout clears the recording state when it fires.
                if (System.currentTimeMillis() - startTime >= 0L) {
                    imageButton_recored.setTag(R.id.imageButton_recored, false);
                    mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
                    mApiExcutor.stopThread(Api.SHX520StartRecord);
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                }
            }
        });
        obtain.obj = RECORD_TIMEOUT;
        // The recording timeout is 300000 ms, five minutes. obj is set to RECORD_TIMEOUT, the
        // token passed to removeCallbacksAndMessages elsewhere.
        mHandler.sendMessageDelayed(obtain, 300000L);

        mApiExcutor.excuteOnNewThread(Api.SHX520StartRecord, new ApiAction<String>() {
            @Override
            public String request(int retryCount) {
                Map<String, Object> map = new HashMap<>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());

                return mNetHelper.invoke(retryCount, map, String.class, context);
            }

            @Override
            public boolean isSuccessed(String result) {
                // Success requires the base check and a result of exactly "0".
                return super.isSuccessed(result) && "0".equals(result);
            }

            @Override
            public void response(ReturnValue value) {
                if (value.isSuccess) {
                    // On success the button stays in recording state and the text switches to
                    // recording, until the voice message or the timeout ends it.
                    imageButton_recored.setTag(R.id.imageButton_recored, true);
                    mProgressTextView.setText(R.string.tips_recoreding);
                    mProgressTextView.startWordAinmation(true);
                } else {
                    mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                    imageButton_recored.setTag(R.id.imageButton_recored, false);
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                    // A failed start clears the timeout and flag. A result of "1" shows device
                    // offline; any other failure shows operation failed.
                    if ("1".equals(value.result)) {
                        mProgressTextView.stopWordAinmation(R.string.tips_device_no_online, 0, null, false);
                        mProgressTextView.stopWordAinmation(R.string.tips_recored_fail, 1000, null, true);
                    } else {
                        mProgressTextView.stopWordAinmation(R.string.tips_data_operation_fail, 0, null, false);
                        mProgressTextView.stopWordAinmation(R.string.tips_recored_fail, 1000, null, true);
                    }
                }
            }
        }, null);
    }

    /**
     * Plays the file only when canPlay allows and consumes the flag, so a second call does nothing
     * until stopPlaying sets it again. prepare() blocks until the file is ready. On any error the
     * cannot-play text shows and the file is deleted so it is not retried.
     */
    private void startPlaying(String voiceUrl) {
        if (!canPlay) {
            return;
        }
        canPlay = false;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mOnPreparedListener);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        try {
            mPlayer.setDataSource(voiceUrl);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            mProgressTextView.stopWordAinmation(R.string.tips_can_not_play_tape, 0, null, true);
            logger.e("startPlaying()", e.getMessage());
            File file = new File(voiceUrl);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Downloads urlPath into path when the server answers 200 and returns the file, creating the
     * parent folders first. Any other status or any exception returns null. The stream and
     * connection are closed in both cases.
     */
    public File downLoad(String urlPath, String path) {
        InputStream in = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            // 声明一个URL
            URL url = new URL(urlPath);
            // 通过URL获得连接对象
            connection = (HttpURLConnection) url.openConnection();
            //设置请求方式
            connection.setRequestMethod("GET");
            //请求延时时间
            connection.setConnectTimeout(5000);
            //判断请求的状态码
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();
                // available() only sizes the buffer at len + 1024 bytes; the loop reads until end
                // of stream whatever it returns.
                int len = in.available();
                File file = new File(path);
                file.getParentFile().mkdirs();

                //通过outputstream 将in 保存到本地
                outputStream = new FileOutputStream(file);
                byte[] data = new byte[len + 1024];
                int tmp;
                while ((tmp = in.read(data)) != -1) {
                    outputStream.write(data, 0, tmp);
                    // Pauses 20 ms after each chunk written, so a download of 50 chunks takes at
                    // least one extra second.
                    Thread.sleep(20);
                }
                outputStream.flush();
                outputStream.close();
                //关闭流
                in.close();
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }


    /**
     * Shows the playing text when the player reports it is prepared.
     */
    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mProgressTextView.setText(R.string.tips_play_tape);
            mProgressTextView.startWordAinmation(true);
        }
    };
    /**
     * Ends the playing text once playback completes.
     */
    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mProgressTextView.stopWordAinmation(R.string.tips_play_tape_completed, 0, null, true);
        }
    };

    /**
     * Handles Bluetooth broadcasts for both modes. With the in-app popup, discovery, bond and
     * service-connection events update its lists and its state view. When the system settings
     * screen is used, mostly adapter on/off is shown, in the map's progress text.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status goes to the popup's state view in in-app mode and to the map's progress text
            // otherwise.
            ProgressTextView stateView = mProgressTextView;
            String action = intent.getAction();
            if (!isCallSystemBluetooth) {
                stateView = mBluetoothPopupWindow.getStateView();
            }
            // Each found device triggers a refresh of the paired list from the adapter's bonded
            // set, so devices paired elsewhere show up too.
            if (BluetoothDevice.ACTION_FOUND.equals(action) && !isCallSystemBluetooth) {
                BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                for (BluetoothDevice bondedDevice : mBluetoothAdapter.getBondedDevices()) {
                    bondedDevice.getAddress().equals(foundDevice.getAddress());
                    mBluetoothPopupWindow.addPairedDevice(bondedDevice);
                }
                // The found message shows only for a device in neither list, so repeated
                // broadcasts for one device give one message.
                if (!mBluetoothPopupWindow.deviceHasFound(foundDevice)
                        && !mBluetoothPopupWindow.deviceHasPaired(foundDevice)) {
                    stateView.simpleShowText(context.getResources().getString(R.string.found_bluetooth_device)
                            + foundDevice.getName(), true);
                }
                mBluetoothPopupWindow.addFoundDevice(foundDevice);
                mBluetoothPopupWindow.notifyDataSetChanged();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                logger.e(TAG, "-----ACTION_ACL_CONNECTED----");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                logger.e(TAG, "-----ACTION_ACL_DISCONNECTED----");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && !isCallSystemBluetooth) {
                logger.i(TAG, "-----ACTION_BOND_STATE_CHANGED----");
                BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = bondDevice.getBondState();
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    logger.d(TAG, "正在配对......");
                    stateView.setText(R.string.pairing);
                    stateView.startWordAinmation(true);
                } else if (bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE) {
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        stateView.simpleShowText(R.string.paired_success, false);
                        mBluetoothPopupWindow.addPairedDevice(bondDevice);
                        mBluetoothPopupWindow.notifyDataSetChanged();
                        logger.d(TAG, "完成配对");
                    }
                    logger.d(TAG, "取消配对：" + bondDevice.getAddress());
                    // For BONDED or NONE, the device is checked against the adapter's bonded set.
                    // A device still bonded is moved to the found list only when the user asked to
                    // delete it; the request flag is then cleared.
                    boolean stillBonded = false;
                    for (BluetoothDevice bondedDevice : mBluetoothAdapter.getBondedDevices()) {
                        if (bondedDevice.getAddress().equals(bondDevice.getAddress())) {
                            stillBonded = true;
                            break;
                        }
                    }
                    if (stillBonded && isDeviceWantToDelete) {
                        stateView.simpleShowText(R.string.cancel_paired_device, true);
                        mBluetoothPopupWindow.cancelPairedDevice(bondDevice);
                        mBluetoothPopupWindow.notifyDataSetChanged();
                        isDeviceWantToDelete = false;
                    }
                }
            }
            // Discovery finished shows the scan-finished text in in-app mode. Discovery started
            // shows the scanning animation in both modes.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !isCallSystemBluetooth) {
                stateView.simpleShowText(R.string.scan_finish, false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                stateView.setText(R.string.scanning);
                stateView.startWordAinmation(true);
            } else if (!BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                if (BluetoothService.ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE.equals(action)) {
                    int state = intent.getIntExtra("state", -1);
                    BluetoothDevice stateDevice = intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    // Only state 3 is handled: it is treated as connected and updates the popup
                    // and texts like a connected broadcast.
                    if (state == 3) {
                        logger.i(TAG, "has connected: " + stateDevice.getName());
                        mBluetoothPopupWindow.setConnectDevice(stateDevice);
                        mBluetoothPopupWindow.notifyDataSetChanged();
                        stateView.setText(R.string.connection_success);
                        stateView.simpleShowText(R.string.connection_success, false);
                        stateView.stopWordAinmation(context.getResources().getString(R.string.has_connected_to)
                                + stateDevice.getName(), 3000, null, false);
                        ToastUtil.show(context, R.string.connection_success);
                    }
                } else if (BluetoothService.ACTION_BLUETOOTH_CONNECTED.equals(action) && !isCallSystemBluetooth) {
                    BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    logger.i(TAG, "has connected: " + connectedDevice.getName());
                    mBluetoothPopupWindow.setConnectDevice(connectedDevice);
                    mBluetoothPopupWindow.notifyDataSetChanged();
                    stateView.setText(R.string.connection_success);
                    stateView.simpleShowText(R.string.connection_success, false);
                    stateView.stopWordAinmation(context.getResources().getString(R.string.has_connected_to)
                            + connectedDevice.getName(), 3000, null, false);
                    ToastUtil.show(context, R.string.connection_success);
                } else if (BluetoothService.ACTION_BLUETOOTH_CONNECT_FAIL.equals(action) && !isCallSystemBluetooth) {
                    BluetoothDevice failedDevice = intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    stateView.simpleShowText(R.string.disConnected_device, true);
                    mBluetoothPopupWindow.cancelConnectedDevice(failedDevice);
                    logger.i(TAG, "setText disconnect bt name: " + failedDevice.getName());
                } else if (BluetoothService.ACTION_BLUETOOTH_DISCONNECT.equals(action) && !isCallSystemBluetooth) {
                    BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    stateView.simpleShowText(R.string.disConnected_device, false);
                    mBluetoothPopupWindow.cancelConnectedDevice(disconnectedDevice);
                    mBluetoothPopupWindow.notifyDataSetChanged();
                    logger.i(TAG, "setText disconnect bt name: " + disconnectedDevice.getName());
                }
            }
            // The adapter is queried for its state instead of reading the intent extra. Off clears
            // both lists in in-app mode; on restarts discovery there.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                logger.i(TAG, "-----ACTION_STATE_CHANGED----");
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    if (!isCallSystemBluetooth) {
                        stateView.simpleShowText(R.string.bluetooth_state_off, false);
                        mBluetoothPopupWindow.clearAllDevice();
                        mBluetoothPopupWindow.notifyDataSetChanged();
                    } else {
                        stateView.stopWordAinmation(R.string.bluetooth_state_off, 2000, null, true);
                    }
                } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    if (!isCallSystemBluetooth) {
                        stateView.simpleShowText(R.string.bluetooth_state_on, false);
                        mBluetoothAdapter.startDiscovery();
                    } else {
                        stateView.stopWordAinmation(R.string.bluetooth_state_on, 2000, null, true);
                    }
                }
            }
        }
    };

    /**
     * Stops and releases any player and allows the next startPlaying. The stopped-playback text
     * shows only when a player existed.
     */
    public void stopPlaying() {
        setUserVisibleHint(true);
        canPlay = true;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mProgressTextView.stopWordAinmation(R.string.tips_stop_play_tape, 0, null, true);
        }
    }

    /**
     * Unbinds and unregisters only if configBluetooth registered the receiver. The unbind depends
     * on isCallSystemBluetooth as it stands at detach time.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (isSupportBlueTooth) {
            if (!isCallSystemBluetooth) {
                context.unbindService(conn);
            }
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Results of the discoverable prompts started by the popup's device rows, and of the system
     * Bluetooth settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BluetoothPopupWindow.DEVICE_START_CONNECTING) {
            // A discoverable request returns the granted duration on accept and 0 when refused, so
            // any nonzero code means accepted.
            if (resultCode != 0) {
                BluetoothDevice targetDevice = mBluetoothPopupWindow.ActionData.get(BluetoothPopupWindow.DEVICE_START_CONNECTING, null);
                // The connect request goes to the service through the messenger, and the popup
                // shows connecting while the service works.
                if (targetDevice != null && mBluetoothServiceMessenger != null) {
                    Message msg = Message.obtain();
                    msg.what = BluetoothService.MSG_CONNECT;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", targetDevice);
                    msg.setData(bundle);
                    try {
                        mBluetoothServiceMessenger.send(msg);
                        ProgressTextView stateView = mBluetoothPopupWindow.getStateView();
                        stateView.setText(R.string.connecting);
                        stateView.startWordAinmation(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == BluetoothPopupWindow.DEVICE_START_PAIRING) {
            if (resultCode != 0) {
                try {
                    BluetoothDevice targetDevice = mBluetoothPopupWindow.ActionData.get(BluetoothPopupWindow.DEVICE_START_PAIRING, null);
                    if (targetDevice != null) {
                        ClsUtils.createBond(targetDevice.getClass(), targetDevice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_ENABLE_BT_BY_SYS) {
            loadDeviceDetail();
        }
    }

    /**
     * Popup listing the connected, paired and found phone Bluetooth devices. Two LinkedHashMaps
     * keyed by address hold the lists, and notifyDataSetChanged rebuilds the row views from them.
     * The fragment's receiver and result handlers keep the maps current; the click listeners come
     * from bluetoothAnti_lost.
     */
    private class BluetoothPopupWindow extends PopupWindow implements SlideView.OnSlideListener {
        /**
         * Request codes for the discoverable prompts; onActivityResult uses them to tell connect
         * from pair.
         */
        public static final int DEVICE_START_CONNECTING = 204;
        public static final int DEVICE_START_PAIRING = 255;
        /**
         * The device a prompt is for, keyed by its request code. append replaces the value of an
         * existing key, so each code holds the latest device.
         */
        public SparseArray<BluetoothDevice> ActionData = new SparseArray<>();
        private LayoutInflater mLayoutInflater;
        private View contentView;
        private TextView tv_connected_device;
        private LinearLayout ll_has_paired_device;
        private LinearLayout ll_has_found_device;
        private BluetoothDeviceListAdapter pairedDeviceAdapter;
        private BluetoothDeviceListAdapter foundDeviceAdapter;
        /**
         * Keyed by address in insertion order, so rows keep the order the devices first appeared.
         * A device is in one list at most.
         */
        private LinkedHashMap<String, BluetoothDevice> pairedDevices = new LinkedHashMap<>();
        private LinkedHashMap<String, BluetoothDevice> foundDevices = new LinkedHashMap<>();
        private ProgressTextView tv_bluetooth_state;
        private LinearLayout ll_connected_device;
        private View.OnClickListener mConnectedDevicOnClickListener;
        private View.OnClickListener mPariedDeviceOnClickListener;
        private View.OnClickListener mPariedDeviceOnDeleteListener;
        private View.OnClickListener mFoundDevicOnClickListener;
        private SlideScrollView bluetooth_slidescrollView;
        private SlideView mFocusedItemView = null;
        private TextView btn_scan;

        /**
         * Inflates the layout, finds the list containers and routes touches inside the scroll view
         * to the row under the finger, so rows can slide open inside the scrolling list.
         */
        public BluetoothPopupWindow(Context context, int width, int height) {

            mLayoutInflater = LayoutInflater.from(context);
            contentView = mLayoutInflater.inflate(R.layout.popupwindow_bluetooth, null);
            setContentView(contentView);
            setWidth(width);
            setHeight(height);
            pairedDeviceAdapter = new BluetoothDeviceListAdapter(context);
            foundDeviceAdapter = new BluetoothDeviceListAdapter(context);
            tv_connected_device = (TextView) contentView.findViewById(R.id.tv_connected_device);
            ll_has_paired_device = (LinearLayout) contentView.findViewById(R.id.ll_has_paired_device);
            ll_has_found_device = (LinearLayout) contentView.findViewById(R.id.ll_has_found_device);
            tv_bluetooth_state = (ProgressTextView) contentView.findViewById(R.id.tv_bluetooth_state);
            ll_connected_device = (LinearLayout) contentView.findViewById(R.id.ll_connected_device);
            bluetooth_slidescrollView = (SlideScrollView) contentView.findViewById(R.id.bluetooth_slidescrollView);
            // On ACTION_DOWN the paired row under the raw touch point becomes the target. Later
            // events go to that row until the next down.
            bluetooth_slidescrollView.setOnChildViewTouchListener(new SlideScrollView.OnChildViewTouchListener() {
                @Override
                public void onChildViewTouchEvent(MotionEvent event) {
                    logger.d("onChildViewTouchEvent", event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        mFocusedItemView = (SlideView) bluetooth_slidescrollView.pointToView(x, y, ll_has_paired_device, 1);
                    }
                    if (mFocusedItemView != null) {
                        mFocusedItemView.onRequireTouchEvent(event);
                    }
                }
            });
            btn_scan = (TextView) contentView.findViewById(R.id.btn_scan);

            // Asks the list's parent not to intercept touches, so sliding a row is not taken as a
            // scroll.
            ll_has_paired_device.getParent().requestDisallowInterceptTouchEvent(true);
        }

        public ProgressTextView getStateView() {
            return tv_bluetooth_state;
        }

        public void clearAllDevice() {
            pairedDevices.clear();
            foundDevices.clear();
        }

        /**
         * Shows the device in the connected row and removes it from both lists, so it appears in
         * one place only. The Bluetooth button shows on.
         */
        public void setConnectDevice(BluetoothDevice device) {
            tv_connected_device.setText(device.getName());
            tv_connected_device.setVisibility(View.VISIBLE);
            tv_connected_device.setTag(device);
            pairedDevices.remove(device.getAddress());
            foundDevices.remove(device.getAddress());
            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
            tv_connected_device.setOnClickListener(mConnectedDevicOnClickListener);
        }

        public void setPariedDeviceOnDeleteListener(View.OnClickListener l) {
            this.mPariedDeviceOnDeleteListener = l;
        }

        public void setConnectedDevicOnClickListener(View.OnClickListener l) {
            this.mConnectedDevicOnClickListener = l;
        }

        public void setPariedDeviceOnClickListener(View.OnClickListener l) {
            this.mPariedDeviceOnClickListener = l;
        }

        public void setFoundDevicOnClickListener(View.OnClickListener l) {
            this.mFoundDevicOnClickListener = l;
        }

        /**
         * The Bluetooth button is reset before the address check, so it shows off even for a
         * device that was not the connected one. A match clears the row and returns the device to
         * the paired list.
         */
        public void cancelConnectedDevice(BluetoothDevice device) {
            BluetoothDevice d = (BluetoothDevice) tv_connected_device.getTag();
            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
            if (d == null || !device.getAddress().equals(d.getAddress())) {
                return;
            }
            tv_connected_device.setText("");
            tv_connected_device.setVisibility(View.GONE);
            addPairedDevice(d);
        }

        /**
         * An unpaired device moves from the paired list to the found list.
         */
        public void cancelPairedDevice(BluetoothDevice device) {
            pairedDevices.remove(device.getAddress());
            foundDevices.put(device.getAddress(), device);
        }

        public void clearFoundDevice(BluetoothDevice device) {
            foundDevices.remove(device);
        }

        public void addPairedDevices(Set<BluetoothDevice> pairedDevices) {
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    addPairedDevice(device);
                }
            }
        }

        public void addFoundDevices(Set<BluetoothDevice> foundDevices) {
            if (foundDevices != null) {
                for (BluetoothDevice device : foundDevices) {
                    addFoundDevice(device);
                }
            }
        }

        public void setOnClickScanButtonListener(View.OnClickListener listenr) {
            btn_scan.setOnClickListener(listenr);
        }

        public boolean deviceHasFound(BluetoothDevice device) {
            return foundDevices.containsKey(device.getAddress());
        }

        public boolean deviceHasPaired(BluetoothDevice device) {
            return pairedDevices.containsKey(device.getAddress());
        }

        /**
         * Paired devices are not listed as found. A device already found is replaced only when its
         * name changed, e.g. a first broadcast without a name followed by one with it.
         */
        public void addFoundDevice(BluetoothDevice device) {
            String address = device.getAddress();
            if (deviceHasPaired(device)) {
                return;
            }
            if (deviceHasFound(device)) {
                if (!TextUtils.equals(foundDevices.get(address).getName(), device.getName())) {
                    foundDevices.put(address, device);
                    return;
                } else {
                    return;
                }
            }
            foundDevices.put(address, device);
        }

        /**
         * Moving to paired removes the device from found. A device already paired is replaced only
         * when its name changed.
         */
        public void addPairedDevice(BluetoothDevice device) {
            String address = device.getAddress();
            if (deviceHasFound(device)) {
                foundDevices.remove(address);
            }
            if (deviceHasPaired(device)) {
                if (!TextUtils.equals(pairedDevices.get(address).getName(), device.getName())) {
                    pairedDevices.put(address, device);
                    return;
                } else {
                    return;
                }
            }

            pairedDevices.put(address, device);
        }

        /**
         * Rebuilds every row from the two maps. Paired rows are wrapped in a SlideView whose
         * holder carries the delete listener; found rows are plain. The device is stored in each
         * row's tag for the listeners.
         */
        public void notifyDataSetChanged() {
            ll_has_paired_device.removeAllViewsInLayout();
            for (String id : pairedDevices.keySet()) {
                BluetoothDevice device = pairedDevices.get(id);
                SlideView slideView = new SlideView(context);
                LinearLayout vItem = (LinearLayout) mLayoutInflater.inflate(R.layout.item_popupwindow_bluetooth_device, null);
                ((TextView) vItem.findViewById(R.id.bluetooth_device_name)).setText(device.getName());
                vItem.setOnClickListener(mPariedDeviceOnClickListener);
                vItem.setTag(device);
                vItem.setBackgroundResource(R.drawable.bluetooth_device_item_selector);
                RelativeLayout mHolder = (RelativeLayout) slideView.findViewById(R.id.holder);
                mHolder.setTag(device);
                slideView.setContentView(vItem);
                slideView.setOnSlideListener(this);
                mHolder.setOnClickListener(mPariedDeviceOnDeleteListener);
                // Each rebuilt row starts closed.
                slideView.shrink();
                ll_has_paired_device.addView(slideView);
            }
            ll_has_found_device.removeAllViewsInLayout();
            for (String id : foundDevices.keySet()) {
                BluetoothDevice device = foundDevices.get(id);

                LinearLayout vItem = (LinearLayout) mLayoutInflater.inflate(R.layout.item_popupwindow_bluetooth_device, null);
                ((TextView) vItem.findViewById(R.id.bluetooth_device_name)).setText(device.getName());
                vItem.setOnClickListener(mFoundDevicOnClickListener);
                vItem.setTag(device);
                vItem.setBackgroundResource(R.drawable.bluetooth_device_item_selector);
                ll_has_found_device.addView(vItem);
            }
            contentView.invalidate();
        }

        private SlideView mLastSlideViewWithStatusOn;

        /**
         * Keeps one row open at most: opening another row closes the previous one.
         */
        @Override
        public void onSlide(View view, int status) {
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            // 2: 滑动展开状态
            if (status == 2) {

                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
    }

    private void initAddressSearch() {

    }

    /**
     * 蓝牙防丢器
     */
    private void bluetoothAnti_lost() {

        // In-app Bluetooth mode. It asks the server to turn on the watch's Bluetooth, then enables
        // the phone's adapter if needed, shows the popup and starts discovery. Without an adapter
        // on the phone, it shows the no-Bluetooth text and stops.
        isCallSystemBluetooth = false;
        if (mBluetoothAdapter == null) {
            configBluetooth();
            if (!isSupportBlueTooth) {
                mProgressTextView.stopWordAinmation(R.string.tips_no_bluetoothdevice, 0, null, true);
                return;
            }
        }

        mApiExcutor.excuteOnNewThread(Api.SHX520BluetoothControl, new ApiAction<String>() {
            @Override
            public String request(int retryCount) {
                Map<String, Object> map = new HashMap<>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                map.put("Flag", true);
                return mNetHelper.invoke(retryCount, map, String.class, context);
            }

            @Override
            public void response(ReturnValue value) {
                if (value.isSuccess) {
                    // If the phone's adapter is off and enable() returns false, a toast shows and
                    // no popup opens.
                    if (!mBluetoothAdapter.isEnabled()) {
                        if (!mBluetoothAdapter.enable()) {
                            ToastUtil.show(context, "蓝牙启动失败!");
                            return;
                        }
                    }

                    // The popup and its listeners are built once and reused on later opens.
                    if (mBluetoothPopupWindow == null) {
                        mBluetoothPopupWindow = new BluetoothPopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mBluetoothPopupWindow.setConnectedDevicOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mBluetoothServiceMessenger != null) {
                                        Message msg = Message.obtain();
                                        msg.what = BluetoothService.MSG_DISCONNECT;
                                        mBluetoothServiceMessenger.send(msg);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mBluetoothPopupWindow.setOnClickScanButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothAdapter.startDiscovery();
                            }
                        });

                        mBluetoothPopupWindow.setPariedDeviceOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BluetoothDevice device = (BluetoothDevice) v.getTag();
                                // A paired row asks for 500 seconds of discoverability, then
                                // connects in onActivityResult. A found row does the same and
                                // pairs instead.
                                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 500);
                                mBluetoothPopupWindow.ActionData.append(BluetoothPopupWindow.DEVICE_START_CONNECTING, device);
                                startActivityForResult(discoverableIntent, BluetoothPopupWindow.DEVICE_START_CONNECTING);
                            }
                        });

                        mBluetoothPopupWindow.setPariedDeviceOnDeleteListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BluetoothDevice device = (BluetoothDevice) v.getTag();
                                try {
                                    // The cancel-bond result is kept so that the next bond-state
                                    // broadcast can move the device out of the paired list.
                                    isDeviceWantToDelete = ClsUtils.cancelBondProcess(BluetoothDevice.class, device);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mBluetoothPopupWindow.setFoundDevicOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BluetoothDevice device = (BluetoothDevice) v.getTag();
                                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 500);
                                mBluetoothPopupWindow.ActionData.append(BluetoothPopupWindow.DEVICE_START_PAIRING, device);
                                startActivityForResult(discoverableIntent, BluetoothPopupWindow.DEVICE_START_PAIRING);
                            }
                        });

                        mBluetoothPopupWindow.setFocusable(true);
                        mBluetoothPopupWindow.setOutsideTouchable(true);
                        mBluetoothPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bluetooth_bg));
                    }
                    // Discovery is cancelled before it starts, so each open begins a fresh scan.
                    mBluetoothPopupWindow.showAtLocation(imageButton_bluetooth, Gravity.CENTER, 0, 0);
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    mBluetoothAdapter.startDiscovery();
                }
            }

            // Any result string counts as success for this command.
            @Override
            public boolean isSuccessed(String result) {
                return true;
            }
        }, null);
    }

    /**
     * Message 1 retries every 1000 ms until the cancelled timer thread has ended, then starts
     * babyPosition. testCount keeps counting across retries, and the retry where it reaches 5
     * starts the locate whatever the thread state.
     */
    private void updateUI(Message msg) {
        if (msg.what == 1) {
            testCount++;
            logger.w("登录成功后尝试第" + testCount + "次定位",
                    "The state of mTimerThread:" + (mTimerThread == null ? "TERMINATED" : mTimerThread.getState()));
            if (mTimerThread != null && mTimerThread.getState().equals(Thread.State.TERMINATED)) {
                mTimerThread = null;
                babyPosition();
            } else if (testCount == 5) {
                mTimerThread = null;
                babyPosition();
            } else {
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * System-settings Bluetooth mode: it toggles the watch's Bluetooth through the server, and
     * when turning it on it opens the system Bluetooth settings.
     */
    private void callSystemBluetooth() {
        isCallSystemBluetooth = true;
        if (mBluetoothAdapter == null) {
            configBluetooth();
            if (!isSupportBlueTooth) {
                mProgressTextView.stopWordAinmation(R.string.tips_no_bluetoothdevice, 0, null, true);
                return;
            }
        }
        // The tag holds the current on/off state and the request sends its opposite: false sends
        // Flag true, true sends Flag false.
        final boolean deviceBluetoothState = (Boolean) imageButton_bluetooth.getTag(R.id.imageButton_bluetooth);
        mApiExcutor.excuteOnNewThread(Api.SHX520BluetoothControl, new ApiAction<String>() {
            @Override
            public String request(int retryCount) {
                Map<String, Object> map = new HashMap<>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                map.put("Flag", !deviceBluetoothState);
                return mNetHelper.invoke(retryCount, map, String.class, context);
            }

            @Override
            public void response(ReturnValue value) {
                if (value.isSuccess) {
                    if (!deviceBluetoothState) {
                        ToastUtil.show(context,
                                context.getResources().getString(R.string.tips_data_operation_success));
                        imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, true);
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                        // Opened only when turning on. The result code REQUEST_ENABLE_BT_BY_SYS
                        // reloads the device detail on return.
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        startActivityForResult(intent, REQUEST_ENABLE_BT_BY_SYS);
                    } else {
                        imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                    }
                } else {
                    // On failure the button shows off, whatever state it had before.
                    imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                    imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                }
            }

            @Override
            public boolean isSuccessed(String result) {
                return true;
            }
        }, null);
    }

    private LinearLayout layout_popwindow;
    private RadioGroup radioGroup;
    private PopupWindow mPopupWindow;

    private PopupWindow menu_pop;
    private LinearLayout pop_mode_set;
    private LinearLayout pop_power_manage;
    private LinearLayout pop_app_set;
    private RelativeLayout menu_popupwindow;
    protected long exitTime = 0;

    private ComposerLayout map_menu;
    private ImageButton imageButton_walk;

    private TextView textView_recored;
    private LinearLayout ly_alarm_sleep;
    private LinearLayout ly_alarm_sleep582;
    private LinearLayout ly_text_push;
    private LinearLayout ly_moder_set;
    private LinearLayout ly_power_manager;
    private LinearLayout ly_app_set;
    private LinearLayout ly_app_set582;
    private LinearLayout ly_power_manager582;
    private RelativeLayout menu_left;
    private RelativeLayout menu_left582;
    private HttpUtils httpUtils;
    private String voiceUrl;
    private boolean canPlay = false;
    /**
     * Model values compared with model; MONITOR_MODEL is the one that draws the track line.
     */
    private static final int DEFAULT_MODEL = 1;
    private static final int TRACK_REPLAY_MODEL = 3;
    private static final int MONITOR_MODEL = 2;

    private AnimationDrawable mAnimationDrawable;
    private LinearLayout view_map;
    private Animation mLocationAnimation;
    private ImageButton imageButton_bluetooth;
    private ImageButton imageButton_search;
    private ImageButton imageButton_calendar;
    private ImageButton imageButton_Modesetting;
    private ImageButton imageButton_trace_replay;
    private ImageButton img_location;
    private FrameLayout imageButton_location;
    private ImageButton imageButton_recored;
    private RelativeLayout rl_move;
    private ImageView im_radar_bg;
    private ImageView im_radar_scan;
    private ImageView im_radar_dian;
    private ImageView im_radar_loc;
    private ImageButton imageButton_home;

    protected String startDateStr;
    protected String endDateStr;
    private Button btn_select_start_time;
    private Button btn_select_end_time;
    private EditText txt_start_time;
    private EditText txt_end_time;
    private Button btn_select_time_ok;

    // 查询位置的定时线程
    private Thread mTimerThread;


    /**
     * Created by StartTrace on its first run with a device; the code shown adds no points to it.
     */
    protected Queue<LatLng> totlaLatlngList;

    private GoogleApiClient mGoogleApiClient;

    private ImageButton btn_download;
    private ImageButton btn_more;
    private ImageButton btn_navigation;
    private ImageView button_son_slidingmap;
    private View calenderView;
    private ImageView header_goback;
    private View layout_fragment_listitem;
    private LinearLayout layout_son;
    private PullableListView listView;
    private Button ll_control;
    private Button ll_monitor;
    private Button ll_playback;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothEventManager mBluetoothEventManager;
    private BluetoothPopupWindow mBluetoothPopupWindow;
    private BluetoothService mBluetoothService;
    private Messenger mBluetoothServiceMessenger;
    private DeviceAdapter mDeviceAdapter;
    /**
     * Main-looper Handler made on the first resume. It carries the retry messages and the locate
     * and recording timeouts.
     */
    private Handler mHandler;
    /** The tokens of the locate and recording timeouts, boxed once: a Handler matches a token by identity. */
    private static final Integer LOCATE_TIMEOUT = R.id.im_radar_loc;
    private static final Integer RECORD_TIMEOUT = R.id.imageButton_recored;
    private MediaPlayer mPlayer;
    private ProgressTextView mProgressTextView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private PowerManager.WakeLock mWakeLock;
    private FragmentManager manager;
    private ProgressDialog pd;
    private PowerManager pm;
    private PopupWindow popupwindow_calendar;
    private PopupWindow popwindow;
    private PopupWindow popwindow_son;
    private View rootView;
    private LinearLayout routeNav;
    private ImageButton routeNext;
    private ImageButton routePre;
    private View tab;
    private TextView textView_name;
    private String time;
    private FragmentTransaction transaction;
    private TextView tv_curent_address;
    private Vibrator vibrator;
    private PopupWindow window;
    private boolean IsNavgationDevice = false;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean pinkflag = false;
    private String date = null;
    /**
     * Set by the device popup's refresh listener; load uses it to finish refresh or load-more.
     */
    private Boolean isLoadMore = false;
    /**
     * Page value kept by load and sent again by onLoadMore.
     */
    private int index = 1;
    /**
     * True after the system-settings route and false after the in-app popup route. It selects the
     * receiver's status view and which broadcasts it handles.
     */
    private boolean isCallSystemBluetooth = false;
    /**
     * Boxed flag set from the auto-login setting. The first locate response clears it and restarts
     * polling.
     */
    private Boolean isFirstLogin = false;
    /**
     * Makes the first poll after creation zoom to 16, once per instance.
     */
    private boolean isFirstSetting = true;
    /**
     * Radio id matching the loaded work mode: mode 1 maps to mode_defaut and mode 2 to
     * mode_trajectory.
     */
    private int selected = -1;
    private RelativeLayout revolvingMenuContainer = null;
    private LinearLayoutCompat listenNumberContainer = null;
    /**
     * Retry counter for the first-login locate in updateUI.
     */
    private int testCount = 0;

    /**
     * Latest device detail, written by loadDeviceDetail's request on a worker thread.
     */
    private Device device;

    /**
     * Runs once the map is ready. It sets up listeners and the marker, and starts polling only if
     * the fragment is resumed, since onResume starts it otherwise. It then reloads the device
     * detail when a user is logged in.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        initMapView();
        if (isResumed()) {
            StartTime();
        }
        if (VellezaConfig.getCurUser() != null) {
            loadDeviceDetail();
        } else {
            Toast.makeText(context, R.string.tips_no_device, Toast.LENGTH_LONG).show();
        }
    }
}
