/*
 * Shows the selected watch on an AMap map and drives its remote commands. A Timer fetches the
 * device's position once a minute and draws it as an animated marker; trajectory mode also draws a
 * trail, and the device details add a fence circle. One click listener dispatches by view id to
 * the locate, record, search, Bluetooth, mode, power, phone-number and navigation actions, most of
 * which send a server request through mApiExcutor and report progress in a ProgressTextView over
 * the map. Locate and record state lives in view tags and is ended by timeout messages on
 * mHandler, by the timer refresh or by pop-message notifications. onResume creates mHandler,
 * starts the timer and sets up the map; onPause and onStop stop the timer, release the wake lock
 * and drop pending messages. Bluetooth discovery, pairing and connection go through a bound
 * service and a broadcast receiver, which update a nested popup listing paired and found devices.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.Constant;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.DeviceActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.ScanningBindDeviceActivity1;
import cc.velleza.zhongxing.s520watch.activity.SimpleGPSNaviActivity;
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
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.MobileDevicAndLocation;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.gaode.Constants;
import cc.velleza.zhongxing.s520watch.utils.DownLoadFileUtil;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ComposerLayout;
import cc.velleza.zhongxing.s520watch.view.ProgressTextView;
import cc.velleza.zhongxing.s520watch.view.SlideScrollView;
import cc.velleza.zhongxing.s520watch.view.SlideView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.lidroid.xutils.HttpUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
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
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * 地图视图的Fragment
 */
@SuppressLint("ResourceAsColor")
public class MapFragment extends BaseMapFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMapLocationListener,
        RouteSearch.OnRouteSearchListener, LocationSource, ComposerLayout.ClickEventCallBack {
    /**
     * Request code for the system Bluetooth settings screen opened by callSystemBluetooth.
     * onActivityResult reloads the device details when that screen returns, whatever the result
     * code, so the button's on/off state is read again from the server. It differs from the
     * popup's two request codes, so the switch in onActivityResult can tell all three apart.
     */
    private static final int REQUEST_ENABLE_BT_BY_SYS = 3822;
    /**
     * Current map zoom. The camera listener set in initMapView keeps it in step with the user's
     * zoom, so the minute refresh recentres the map without undoing that zoom; StartTime forces it
     * back to 16 only on its first drawing.
     */
    float zoom = 16f;
    /**
     * Four animation frames for the device marker, passed to MarkerOptions.icons with period 24.
     * onLowMemory and onDestroyView recycle and empty the list, so the code paths that build a
     * marker refill it first when it is empty.
     */
    ArrayList<BitmapDescriptor> markerList = new ArrayList<BitmapDescriptor>();
    Marker marker;
    Marker Startmarker;
    private Marker regeoMarker;
    /**
     * Last device position drawn by the refresh. Device switching sets it to null, so the next
     * refresh takes the new device's position even outside modes 1 and 2, where it is otherwise
     * read only once.
     */
    LatLng lastLatLng;
    private String voiceUrl;
    private boolean pinkflag = false;
    private String date = null;
    /**
     * Gate for startPlaying: a file is played only while this is true, and startPlaying clears it,
     * so each downloaded recording plays at most once unless stopPlaying sets it again.
     */
    private boolean canPlay = false;
    /**
     * Count of the one-second checks made by updateUI while it waits for the refresh thread after
     * an automatic login. The count stays in the field between checks, so earlier ticks count
     * toward the limit of five.
     */
    private int testCount = 0;
    /**
     * Radio button id matching the work mode last read by loadDeviceDetail: mode 1 maps to
     * mode_defaut and mode 2 to mode_trajectory.
     */
    private int selected = -1;
    private Animation mLocationAnimation;
    private AnimationDrawable mAnimationDrawable;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Map mode. In mode 1 onCreateView wires every control, mode 2 also draws the trail in the
     * refresh, and mode 3 hides the device controls and keeps StartTime from running; -1 means
     * unset. onCreateView reads it from saved state or the arguments, and loadDeviceDetail later
     * overwrites it with the watch's own work mode.
     */
    public int model = -1;
    public Timer nav_timer;
    private View rootView;
    private RelativeLayout layout;
    private LinearLayout layout_popwindow;
    private Vibrator vibrator;
    private long[] pattern;
    private PowerManager pm;
    /**
     * Screen-dim wake lock created in onCreateView, acquired in onResume and released in onPause.
     * The two calls must stay paired, because releasing a reference-counted wake lock that is not
     * held throws.
     */
    private PowerManager.WakeLock mWakeLock;
    private PopupWindow window;
    private ProgressDialog pd;
    private HttpUtils httpUtils;
    /**
     * Thread that ran the latest refresh task, saved by the task itself so updateUI can wait until
     * that thread has terminated before it starts the first locate after an automatic login.
     */
    private Thread mTimerThread;
    /**
     * Handler for the phone-location navigation flow (messages 1, 2 and 3 in MyHandler). It is
     * separate from mHandler, which carries the locate and record timeouts and the login retry
     * ticks.
     */
    private MyHandler hander = null;
    /**
     * Device details from the last GetDeviceDetial request. The request thread writes it, and
     * setPhoneNO and the request's response read it on the UI thread.
     */
    private Device device;
    /**
     * Watch configuration taken from device by loadDeviceDetail; it stays null until a reply has
     * carried one, and the timed power screen receives it as an extra.
     */
    private SHX520Device_Config config;
    private PopupWindow popupWindow;
    private View popView;
    private TextView textView_phone;
    private EditText editText;
    private Button button_cancel;
    private Button button_sure;
    /**
     * Phone number shown in, or typed into, the phone popup. setPhoneNO, the confirm button and
     * loadDeviceDetail all write it; loadDeviceDetail refreshes it only while the popup is
     * showing.
     */
    private String nameString;
    private ImageButton img_location;
    private ImageButton btn_navigation;
    // 导航功能
    private LatLonPoint latLonPoint;
    /**
     * Trail points for trajectory mode. The refresh appends a point only when it differs from the
     * previous one, and ClearMap empties the list together with the polyline reference.
     */
    protected List<LatLng> latlngList = new ArrayList<>();
    private GeocodeSearch geocoderSearch;
    private ProgressDialog location_dialog;
    /**
     * Reverse-geocoded address of the phone. GeocodeSearchListener sets it, falling back to the
     * no-data string when the search fails, and MyHandler passes it to the navigation screen.
     */
    private String addressName;
    /**
     * 高德地图相关
     */
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private RouteSearch routeSearch;
    private ImageButton imageButton_Modesetting;
    private ImageButton imageButton_recored;
    /**
     * 以下 为底部button按钮
     */
    private ImageButton imageButton_calendar, imageButton_home;
    private View tab;


    /*
     * 选择时间的View
     */
    private View calenderView;

    private RadioGroup radioGroup;

    private LinearLayout layout_function;
    private View layout_fragment_listitem;
    /**
     * Notification ids exchanged through mOnNotificationListener. configNotification registers
     * callbacks for the last three of these, and onActivityCreated sends the first one when no
     * device has been selected yet.
     */
    public static final int NOTIFICATION_INIT_DEVICE = 0x01000001;// 初始化设备信息
    public static final int NOTIFICATION_DEVICE_HAS_LOADED = 0x01000002;// 设备初始化成功！
    public static final int NOTIFICATION_RECEIVE_NEW_POPMESSAGE = 0x01000003;// 接收到了消息
    public static final int NOTIFICATION_HIDE_MAPVIEW = 0x01000005;// 隐藏当前地图
    private LinearLayout pop_mode_set, pop_power_manage, pop_app_set;
    private LinearLayout layout_son;
    private TextView textView_name;
    private ImageView button_son_slidingmap;
    /**
     * 设备控制的按钮
     */
    private FrameLayout imageButton_location;
    private ImageButton btn_download;
    private ImageButton imageButton_trace_replay;
    private ImageButton imageButton_search, imageButton_walk;
    private ImageView im_radar_scan, im_radar_loc, im_radar_bg, im_radar_dian;
    private RelativeLayout rl_move;
    private ComposerLayout map_menu;
    private LinearLayout ly_text_push;
    private LinearLayout ly_moder_set, ly_alarm_sleep, ly_power_manager, ly_app_set, ly_alarm_sleep582, ly_power_manager582, ly_app_set582;

    private PopupWindow mPopupWindow, menu_pop;

    private RelativeLayout menu_left, menu_left582, menu_popupwindow;

    /**
     * Single click handler shared by the map controls, the left menus, the settings popup and the
     * revolving menu buttons; it dispatches on the clicked view's id. Cases that act on the watch
     * first check that a device is selected or online, and several open another screen through
     * context.startNewActivityPageToggle or startActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            switch (v.getId()) {
                case R.id.button_calendar_slidingmap:

                    // The top-left button depends on the selected watch type; with no device, or a
                    // device without a supported type, the tap does nothing.
                    VellezaConfig.SupportDeviceType type = null;
                    Device mDevice = VellezaConfig.getCurDevice();
                    if (mDevice != null)
                        type = mDevice.getSupportDeviceType();
                    if (type != null) {
                        switch (type) {
                            case S520Watch:
                                // A second tap while the settings popup is open is ignored;
                                // because the popup is outside-touchable, touching elsewhere
                                // dismisses it instead.
                                if (menu_pop != null && menu_pop.isShowing()) {
                                    return;
                                }
                                // For this watch type the popup offers mode setting and hides
                                // power management.
                                pop_mode_set.setVisibility(View.VISIBLE);
                                pop_power_manage.setVisibility(View.GONE);
                                menu_pop.showAsDropDown(imageButton_calendar, 50, 0);

                                break;
                            case S520WatchWithWiFi:
                            case S520Watch2:
                                // is_unfold toggles the left menu: the first tap shows it and
                                // collapses the revolving menu so the two are not open together,
                                // and the second tap hides it.
                                if (!is_unfold) {
                                    is_unfold = true;
                                    menu_left.setVisibility(View.VISIBLE);
                                    if (map_menu.isShow())
                                        map_menu.collapse();
                                } else {
                                    menu_left.setVisibility(View.GONE);
                                    is_unfold = false;
                                }

                                break;
                            case S582Watch:
                            case S521Watch:
                            case S4GWatch:
                                if (!is_unfold) {
                                    is_unfold = true;
                                    menu_left582.setVisibility(View.VISIBLE);
                                    if (map_menu.isShow())
                                        map_menu.collapse();
                                } else {
                                    menu_left582.setVisibility(View.GONE);
                                    is_unfold = false;
                                }
                                break;
                            // S206 watches have no left menu; the button opens the device settings
                            // screen instead.
                            case S206Watch:
                                mIntent.setClass(context, DeviceActivity.class);
                                context.startNewActivityPageToggle(mIntent);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // record() itself decides between starting and cancelling a recording.
                case R.id.imageButton_recored:
                    record();
                    break;
                case R.id.imageButton_bluetooth:
                    // Bluetooth control needs the watch online; otherwise the button goes back to
                    // its off image and a centred toast explains why.
                    if (VellezaConfig.isCurDeviceOnLine()) {
                        callSystemBluetooth();
                    } else {
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                        ToastUtil.showToastCenter(context, R.string.device_isonline);
                    }
                    break;
                case R.id.imageButton_search:
                    if (VellezaConfig.isCurDeviceOnLine()) {
                        // For the search id, selectedButton only resets the walk button;
                        // searchDevice then shows the progress text and sends the find command.
                        selectedButton((ImageButton) v);
                        searchDevice();
                    } else {
                        ToastUtil.showToastCenter(context, R.string.device_isonline);
                    }
                    break;
                // Locate without the radar animation or a timeout. Only a reply of "0" counts as
                // success. On failure, a null result is reported as the device being offline and
                // "1" as a failed data operation; each outcome is shown as two chained progress
                // messages one second apart.
                case R.id.img_location:
                    if (VellezaConfig.getCurDevice() == null) {
                        ToastUtil.show(context, R.string.tips_no_device);
                        return;
                    }
                    mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
                        @Override
                        public String request(int mTimeoutTime) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                            return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
                        }

                        @Override
                        public boolean isSuccessed(String reply) {
                            return super.isSuccessed(reply) && "0".equals(reply);
                        }

                        @Override
                        public void response(ReturnValue mReturnValue) {
                            String mBraceletReply = (String) mReturnValue.result;
                            // Cancelling the radar animation fires its end listener, which hides
                            // the radar views and clears the scanning tag, so any locate still
                            // shown by babyPosition ends as well.
                            mLocationAnimation.cancel();
                            if (mReturnValue.isSuccess) {
                                // After an automatic login, initProgressTextView stopped the
                                // timer; the first locate reply restarts it whether or not it
                                // succeeded.
                                if (isFirstLogin) {
                                    isFirstLogin = false;
                                    StartTime();
                                }
                                mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 0, null, false);
                                mProgressTextView.stopWordAinmation(R.string.tips_position_success, 1000, null, true);
                                // The window is hidden before it is shown, so getInfoWindow builds
                                // it again with the current mMobileDevice.
                                if (marker.isInfoWindowShown()) {
                                    marker.hideInfoWindow();
                                }
                                marker.showInfoWindow();
                            } else {
                                if (isFirstLogin) {
                                    isFirstLogin = false;
                                    StartTime();
                                }
                                if (mReturnValue.result == null) {
                                    mProgressTextView.stopWordAinmation(R.string.tips_device_no_online, 0, null, false);
                                    mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                                } else if ("1".equals(mBraceletReply)) {
                                    mProgressTextView.stopWordAinmation(R.string.tips_data_operation_fail, 0, null, false);
                                    mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                                }
                            }
                        }
                    }, null);
                    break;
                // The map is hidden at once, and 100 ms later this fragment is hidden and removed
                // while HistoryRouteFragment is shown in the list item container and registered
                // with the activity.
                case R.id.imageButton_trace_replay:// 足迹按钮
                    mGaodeMapView.setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            FragmentManager manager = context.getSupportFragmentManager();
                            FragmentTransaction transaction = manager
                                    .beginTransaction();
                            HistoryRouteFragment fragment = new HistoryRouteFragment();
                            fragment.setPreviousPage(MapFragment.class);
                            transaction.hide(MapFragment.this);
                            transaction.remove(MapFragment.this);
                            // 添加到一级菜单窗口内
                            showFragmnet(fragment, transaction,
                                    R.id.layout_fragment_listitem, true);
                            context.addFragment(fragment);
                        }
                    }, 100);

                    break;
                // Like the trail button, but this fragment stays in the manager and only the map
                // is hidden; the walk button shows its pressed image until the new fragment has
                // been shown.
                case R.id.imageButton_walk:
                    imageButton_walk.setBackgroundResource(R.drawable.walk_btn_1);
                    mGaodeMapView.setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            FragmentManager manager = context.getSupportFragmentManager();
                            FragmentTransaction transaction = manager
                                    .beginTransaction();
                            ParentChildrenInteractionFragment fragment = new ParentChildrenInteractionFragment();
                            fragment.setPreviousPage(MapFragment.class);
                            // 添加到一级菜单窗口内
                            showFragmnet(fragment, transaction,
                                    R.id.layout_fragment_listitem, true);
                            context.addFragment(fragment);
                            imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                        }
                    }, 100);
                    break;
                // Radar locate; babyPosition starts a new locate or cancels the one running.
                case R.id.imageButton_location:
                    if (VellezaConfig.getCurDevice() == null) {
                        ToastUtil.showToastCenter(context, R.string.tips_no_device);
                        return;
                    }
                    babyPosition();
                    break;
                case R.id.imageButton_Modesetting:// 底部模式设置的按钮
                case R.id.ly_moder_set:
                    modeSettingPop();
                    break;
                case R.id.ly_text_push:
                    context.startNewActivityPageToggle(new Intent(context, TextPushActivity.class));
                    break;
                case R.id.ly_alarm_sleep582:
                case R.id.ly_alarm_sleep:
                    mIntent.setClass(context, TimingPowerManageActivity.class);
                    // The timed power screen receives the config loaded by loadDeviceDetail, which
                    // is null until that request has succeeded.
                    mIntent.putExtra("config", config);
                    context.startNewActivityPageToggle(mIntent);
                    break;
                case R.id.ly_app_set:
                case R.id.ly_app_set582:
                    mIntent.setClass(context, DeviceActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.ly_power_manager582:
                case R.id.ly_power_manager:
                    powerManagerDialog();
                    break;
                case R.id.pop_mode_set:
                    modeSettingPop();
                    break;
                case R.id.pop_power_manage:
                    powerManagerDialog();
                    break;
                case R.id.pop_app_set:
                    mIntent.setClass(context, DeviceActivity.class);
                    startActivity(mIntent);
                    break;
                // Revolving menu buttons. map_menu.init is given these drawable ids, and these
                // cases match when the buttons it builds carry them as view ids; setPhoneNO maps
                // each one to a phone slot.
                case R.drawable.mum:
                case R.drawable.dad:
                case R.drawable.sos:
                case R.drawable.listen:
                    setPhoneNO(v.getId());
                    break;
                default:
                    break;
            }
        }
    };
    private PullableListView listView;
    private Handler mHandler;
    /** The tokens of the locate and recording timeouts, boxed once: a Handler matches a token by identity. */
    private static final Integer LOCATE_TIMEOUT = R.id.im_radar_loc;
    private static final Integer RECORD_TIMEOUT = R.id.imageButton_recored;
    /**
     * Refresh timer created by StartTime and cancelled by stopTimer. StartTime does not cancel an
     * existing timer; the shown callers run it after stopTimer, or after onPause or
     * initProgressTextView has stopped the timer.
     */
    public Timer timer;
    private TimerTask timerTask;
    private TextView textView_recored;
    private ProgressTextView mProgressTextView;
    protected Queue<LatLng> totlaLatlngList;

    /**
     * Latest device position and status, fetched by the refresh task on the timer thread and read
     * on the UI thread by the posted drawing runnable and by getInfoWindow.
     */
    private MobileDevicAndLocation mMobileDevice;
    private List<MobileDevicAndLocation> myDevice;

    protected String endDateStr;
    protected String startDateStr;
    private FragmentTransaction transaction;
    private ImageButton imageButton_bluetooth;
    private FragmentManager manager;
    /**
     * Trail polyline: created once two points exist, then updated in place. ClearMap drops the
     * reference after clearing the map, so the next trail starts a new line.
     */
    Polyline lineCs = null;
    /**
     * Fence circle currently on the map. addCircle replaces it, and loadDeviceDetail removes it
     * when the fence width is zero or less.
     */
    private Circle fenceCircle;
    /**
     * 以下为蓝牙设置相关的属性
     */
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isSupportBlueTooth = false;
    private BluetoothService mBluetoothService;
    /**
     * Messenger to BluetoothService, set when the bind completes and cleared when the service
     * disconnects; connect and disconnect requests are skipped while it is null.
     */
    private Messenger mBluetoothServiceMessenger;
    private BluetoothPopupWindow mBluetoothPopupWindow;
    private BluetoothEventManager mBluetoothEventManager;
    /**
     * Phone numbers of the four slots, in the order ButtonNo1, ButtonNo2, SOSNo, ListenNo.
     * loadDeviceDetail fills them, turning missing values into empty strings, and the save request
     * sends all four so only the edited slot changes.
     */
    private final String[] array = {"", "", "", ""};

    private boolean isDeviceWantToDelete = false;

    private LayoutInflater layoutInflater;
    private List<Device_Bind> list = null;
    private PullToRefreshLayout mPullToRefreshLayout;
    private boolean flag = true;

    /**
     * Tells the load reply whether to finish the pull-up (load more) gesture or the pull-down
     * (refresh) gesture.
     */
    private Boolean isLoadMore = false;
    private int index = 1;
    private DeviceAdapter mDeviceAdapter;
    private LinearLayout view_map;
    private PopupWindow popwindow_son;
    private RelativeLayout revolvingMenuContainer = null;
    private LinearLayoutCompat listenNumberContainer = null;
    private DownLoadFileUtil downLoadFileUtil;
    // 控制蓝牙的时候,是否调用的是系统蓝牙设置
    private boolean isCallSystemBluetooth = false;
    /**
     * Holds the Messenger to the bound Bluetooth service for as long as the binding lasts;
     * onDetach unbinds it in popup mode.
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
     * True from the automatic-login check in initProgressTextView until the first locate reply;
     * while it is true, that reply restarts the refresh timer.
     */
    private Boolean isFirstLogin = false;
    /**
     * Makes the first refresh drawing reset the zoom to 16; later refreshes keep whatever zoom the
     * user has set.
     */
    private boolean isFirstSetting = true;
    /**
     * Counter for the data-updated toast. Refreshes that take a new position raise it, and the
     * toast shows when it passes 5: refreshes 1 to 5 bring it to 5, and the sixth brings it to 6,
     * shows the toast and resets it to 0.
     */
    private int count = 0;
    private PopupWindow popupwindow_calendar;

    /**
     * Selects the AMap map service in the base class before any lifecycle callback runs.
     */
    public MapFragment() {
        mapServiceType = Constant.MapServiceType_Gaode;
    }

    /**
     * Called on the first Bluetooth action, after the caller has set isCallSystemBluetooth. In the
     * app's own popup mode the Bluetooth service is started and bound; in system-settings mode it
     * is not. Either way the receiver is registered for the adapter, device and service actions,
     * and onDetach undoes both using the same two flags.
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
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intent.addAction(BluetoothService.ACTION_BLUETOOTH_CONNECTED);
            intent.addAction(BluetoothService.ACTION_BLUETOOTH_DISCONNECT);
            intent.addAction(BluetoothService.ACTION_BLUETOOTH_CONNECT_FAIL);
            context.registerReceiver(mReceiver, intent);
        }
    }

    /**
     * Builds the watch's Bluetooth name from its serial number. Integer.decode reads the number (a
     * 0x or # prefix as hex, a leading 0 as octal), it is written in lower-case hex, and the last
     * five digits follow the prefix. For example "1234567" is 0x12d687, which gives "BT520_2d687".
     */
    private String deviceFilter(String serialnumber) {
        String devicesN = Integer.toHexString(Integer.decode(serialnumber));
        return "BT520_" + devicesN.substring(devicesN.length() - 5);
    }

    /**
     * True when a discovered Bluetooth name equals the name derived from any device in myDevice; a
     * missing or empty list gives false.
     */
    private boolean isMyS520Watch(String deviceName) {
        if (myDevice == null || myDevice.size() == 0)
            return false;
        for (MobileDevicAndLocation mDevice : myDevice) {
            String filterName = deviceFilter(mDevice.getSerialnumber());
            if (deviceName.equals(filterName))
                return true;
        }
        return false;
    }

    private List<String> lstDevices = new ArrayList<>();
    private List<String> lstPairDev = new ArrayList<>();

    /**
     * A tap on the empty map closes the device info window and any open menu.
     */
    @Override
    public void onMapClick(LatLng paramLatLng) {
        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
        hideMeum();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * hander is created by whichever of initNavBar and onCreateView runs first, and neither
     * replaces it afterwards.
     */
    @Override
    public void initNavBar(View parent) {
        super.initNavBar(parent);
        if (hander == null) {
            hander = new MyHandler();
        }
    }

    /**
     * 加载绑定的设备列表
     */
    private void load(int index, int pageSize) {
        // Loads the bound devices for the device popup's pull-to-refresh. A reply counts only if
        // canAllowUserControlDevice picks a binding from the list; that binding is stored as the
        // current one, together with the whole list, and handed to the adapter. Every failure,
        // including a good reply with no usable binding, goes through onError, which finishes the
        // gesture with code 1 instead of 0.
        this.index = index;
        mApiExcutor.excuteWithRetrofit(Api.R_GetBindDevicesByLoginName_V3, new ApiAction() {
            @Override
            public Call request(String method, Class clazz, HttpCallback callback) {
                // The reply is parsed as a list of Device_Bind; the body carries the login name
                // and the ids of all supported device types.
                callback.setResultParseSetting(true, Device_Bind.class);
                VellezaUser user = VellezaConfig.getCurUser();
                return mNetHelper.invoke(method, false,
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}", user.LoginName,
                                VellezaConfig.SupportDeviceType.getAllSupportDeviceTypeStr()), clazz, callback);
            }

            @Override
            public void onError(Throwable e) {
                if (isLoadMore) {
                    mPullToRefreshLayout.loadmoreFinish(1);
                } else {
                    mPullToRefreshLayout.refreshFinish(1);
                }
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.isSuccess) {
                    List result = (List) mReturnValue.result;
                    Device_Bind bind = VellezaConfig.canAllowUserControlDevice(context, result);
                    if (bind != null) {
                        VellezaConfig.put(VellezaConfig.Config.CurDeviceBind, bind);
                        VellezaConfig.put(VellezaConfig.Config.DeviceBinds, result);
                        if (isLoadMore) {
                            mPullToRefreshLayout.loadmoreFinish(0);
                        } else {
                            mPullToRefreshLayout.refreshFinish(0);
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
     * 根据当前设备类型切换菜单和按钮
     */
    private void onSwitchDevice() {
        // Rebuilds the revolving menu and the visible buttons for the selected watch type.
        // S4GWatch gets two menu buttons (sos, listen), S582Watch and S521Watch get three (mum,
        // dad, sos), and every other type gets four; with no device the menu stays as it was.
        // Buttons are only shown or hidden here, never rewired.
        Device curDevice = VellezaConfig.getCurDevice();
        VellezaConfig.SupportDeviceType type = null;
        if (curDevice != null) {
            type = curDevice.getSupportDeviceType();
            if (type == VellezaConfig.SupportDeviceType.S4GWatch) {
                map_menu.init(new int[]{R.drawable.sos, R.drawable.listen}, R.drawable.nub_bd_1, R.drawable.nub_bd_0,
                        ComposerLayout.CENTERBOTTOM, ScreenUtils.dip2px(context, 120), 400);
            } else if (type == VellezaConfig.SupportDeviceType.S582Watch
                    || type == VellezaConfig.SupportDeviceType.S521Watch) {
                map_menu.init(new int[]{R.drawable.mum, R.drawable.dad, R.drawable.sos}, R.drawable.nub_bd_1,
                        R.drawable.nub_bd_0, ComposerLayout.CENTERBOTTOM, ScreenUtils.dip2px(context, 120), 400);
            } else {
                map_menu.init(new int[]{R.drawable.mum, R.drawable.dad, R.drawable.sos, R.drawable.listen},
                        R.drawable.nub_bd_1, R.drawable.nub_bd_0, ComposerLayout.CENTERBOTTOM,
                        ScreenUtils.dip2px(context, 120), 400);
            }
        }
        Log.e(TAG, "onSwitchDevice type :" + type);
        if (type != null) {
            // A DDType of 84 or more shows the download button.
            if (curDevice.getDDType() >= 84) {
                btn_download.setVisibility(View.VISIBLE);
            }
            switch (type) {
                case S520Watch:
                    textView_recored.setText(R.string.watch_recored);
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.VISIBLE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    break;
                case S520WatchWithWiFi:
                case S520Watch2:
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.VISIBLE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    textView_recored.setText(R.string.voice_talkback);
                    break;
                // For S206 the walk button, move panel, home button and revolving menu are hidden,
                // and the locate, mode, Bluetooth, search, navigation and trail buttons end up
                // visible.
                case S206Watch:
                    imageButton_bluetooth.setVisibility(View.GONE);
                    imageButton_search.setVisibility(View.GONE);
                    imageButton_walk.setVisibility(View.GONE);
                    rl_move.setVisibility(View.GONE);
                    imageButton_home.setVisibility(View.GONE);
                    map_menu.setVisibility(View.GONE);
                    img_location.setVisibility(View.VISIBLE);
                    imageButton_Modesetting.setVisibility(View.VISIBLE);
                    imageButton_bluetooth.setVisibility(View.VISIBLE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.VISIBLE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    break;
                case S4GWatch:
                case S582Watch:
                case S521Watch:
                    textView_recored.setText(R.string.voice_talkback);
                    imageButton_bluetooth.setVisibility(View.GONE);
                    imageButton_search.setVisibility(View.VISIBLE);
                    btn_navigation.setVisibility(View.VISIBLE);
                    imageButton_trace_replay.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Builds or reuses the root view, finds the controls and sets up the two settings popups; in
     * mode 1 it also wires the buttons, the device-list popup, a one-time layout pass and the
     * radar animation. The root view is inflated only once and kept; onDestroyView detaches it so
     * it can be returned again. It ends by creating the map view if needed, loading details when a
     * user is logged in, and creating the wake lock.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (hander == null) {
            hander = new MyHandler();
        }
        initPreviousPage();
        // 恢复保存的模式，没有时取参数中的模式
        Bundle bl = getArguments();
        // A saved model of -1 counts as unset and falls back to the argument, whose own default is
        // 1.
        if (savedInstanceState != null){
            model = savedInstanceState.getInt("model", -1);
            if (model == -1)
                model = bl.getInt("model", 1);
        } else {
            model = bl.getInt("model", 1);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sliding_map1, null);
        }

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        pattern = new long[]{100, 400, 100, 400};
        btn_navigation = (ImageButton) rootView.findViewById(R.id.btn_navigation);
        // Starts a one-shot phone location. The fix reaches MyHandler, which opens navigation from
        // the phone to the watch; if no fix arrives, message 3 closes the dialog after 30 s.
        btn_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showProgressDialog("正在定位手机位置");
                init();
            }
        });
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
        // The mode popup and the settings popup are rebuilt on each view creation, both focusable
        // and outside-touchable. A background drawable is set because PopupWindow dismisses on an
        // outside touch only when it has a background.
        layout_popwindow = (LinearLayout) inflater.inflate(R.layout.popwindow_modesetting, null);
        mPopupWindow = new PopupWindow(layout_popwindow);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);

        //手表设置弹窗
        menu_popupwindow = (RelativeLayout) inflater.inflate(R.layout.menu_popupwindow, null);
        pop_mode_set = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_mode_set);
        pop_power_manage = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_power_manage);
        pop_app_set = (LinearLayout) menu_popupwindow.findViewById(R.id.pop_app_set);
        pop_app_set.setOnClickListener(mOnClickListener);
        pop_mode_set.setOnClickListener(mOnClickListener);
        pop_power_manage.setOnClickListener(mOnClickListener);
        menu_pop = new PopupWindow(menu_popupwindow);
        menu_pop.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menu_pop.setOutsideTouchable(true);
        menu_pop.setFocusable(true);
        menu_pop.setBackgroundDrawable(new BitmapDrawable());
        radioGroup = (RadioGroup) layout_popwindow.findViewById(R.id.radiogroup);
        menu_left = (RelativeLayout) rootView.findViewById(R.id.menu_left);
        menu_left582 = (RelativeLayout) rootView.findViewById(R.id.menu_left582);
        layout_function = (LinearLayout) rootView.findViewById(R.id.layout_function);
        layout_fragment_listitem = context.findViewById(R.id.layout_fragment_listitem);
        layoutInflater = inflater;
        tab = context.findViewById(R.id.tab);
        textView_recored = (TextView) rootView.findViewById(R.id.textView_recored);
        view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
        map_menu = (ComposerLayout) rootView.findViewById(R.id.map_menu);
        // The revolving menu's parent layout is kept for later access.
        revolvingMenuContainer = (RelativeLayout) map_menu.getParent();
        imageButton_bluetooth = (ImageButton) rootView.findViewById(R.id.imageButton_bluetooth);
        imageButton_search = (ImageButton) rootView.findViewById(R.id.imageButton_search);
        btn_download = (ImageButton) rootView.findViewById(R.id.btn_download);
        imageButton_trace_replay = (ImageButton) rootView.findViewById(R.id.imageButton_trace_replay);
        imageButton_Modesetting = (ImageButton) rootView.findViewById(R.id.imageButton_Modesetting);
        imageButton_walk = (ImageButton) rootView.findViewById(R.id.imageButton_walk);
        imageButton_location = (FrameLayout) rootView.findViewById(R.id.imageButton_location);
        img_location = (ImageButton) rootView.findViewById(R.id.img_location);
        img_location.setOnClickListener(mOnClickListener);
        im_radar_scan = (ImageView) rootView.findViewById(R.id.im_radar_scan);
        // The tag under im_radar_scan's own id marks whether a locate is running; babyPosition
        // reads it to choose between starting and cancelling.
        im_radar_scan.setTag(R.id.im_radar_scan, false);
        im_radar_dian = (ImageView) rootView.findViewById(R.id.im_radar_dian);
        im_radar_loc = (ImageView) rootView.findViewById(R.id.im_radar_loc);
        im_radar_bg = (ImageView) rootView.findViewById(R.id.im_radar_bg);
        imageButton_recored = (ImageButton) rootView.findViewById(R.id.imageButton_recored);
        // The tag marks whether a recording is pending; record() and the voice pop message read
        // it.
        imageButton_recored.setTag(R.id.imageButton_recored, false);
        rl_move = (RelativeLayout) rootView.findViewById(R.id.rl_move);
        layout_son = (LinearLayout) context.findViewById(R.id.layout_son_button);
        textView_name = (TextView) context.findViewById(R.id.device_name);
        button_son_slidingmap = (ImageView) context.findViewById(R.id.button_son_slidingmap);
        onSwitchDevice();
        logger.e(TAG, "oncreateView model=" + model);
        // Only mode 1 gets click handlers; in other modes the buttons are shown or hidden but do
        // nothing.
        if (model == 1) {// 默认模式,按键初始化事件
            // The Bluetooth button's tag holds the watch's Bluetooth state, as last reported by
            // loadDeviceDetail or toggled by callSystemBluetooth; it starts false.
            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
            imageButton_bluetooth.setOnClickListener(mOnClickListener);
            imageButton_search.setOnClickListener(mOnClickListener);
            imageButton_trace_replay.setOnClickListener(mOnClickListener);
            imageButton_Modesetting.setOnClickListener(mOnClickListener);
            imageButton_walk.setOnClickListener(mOnClickListener);
            imageButton_location.setOnClickListener(mOnClickListener);
            imageButton_recored.setOnClickListener(mOnClickListener);
            imageButton_calendar.setOnClickListener(mOnClickListener);
            if (VellezaConfig.getCurDevice() != null)
                textView_name.setText(VellezaConfig.getCurDevice().DeviceName);
            layout = (RelativeLayout) context.findViewById(R.id.map_tab);
            ViewHelper.setRotationX(button_son_slidingmap, 0.5f);
            ViewHelper.setRotationY(button_son_slidingmap, 0.5f);
            // Tapping the device name toggles the device-list popup. The first tap builds it at
            // full width and a quarter of the screen height, with pull-to-refresh paging, the
            // stored bindings and an "add watch" footer; later taps only show or dismiss it. The
            // arrow turns 180° as the popup opens and back when it closes.
            layout_son.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideMeum();
                    ObjectAnimator anim = ObjectAnimator.ofFloat(button_son_slidingmap, "Rotation", 0F, 180f);
                    anim.setDuration(800).start();
                    if (popwindow_son == null) {
                        // 获取设备列表弹窗的视图
                        View popupView = ((LayoutInflater) context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                R.layout.popwindow_device, null);
                        listView = (PullableListView) popupView.findViewById(R.id.listView_device);
                        listView.setFocusable(true);
                        listView.setFocusableInTouchMode(true);
                        // 宽度铺满,高度为屏幕的四分之一
                        popwindow_son = new PopupWindow(popupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                context.getScreenPxHeight() / 4);

                        popwindow_son.setAnimationStyle(R.style.popwin_anim_style);
                        popwindow_son.setBackgroundDrawable(new BitmapDrawable());
                        mPullToRefreshLayout = (PullToRefreshLayout) popupView.findViewById(R.id.refresh_view);
                        popwindow_son.setFocusable(true);
                        // 设置监听
                        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                            @Override
                            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                                isLoadMore = false;
                                load(1, 10);

                            }

                            @Override
                            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                                isLoadMore = true;
                                load(index, 10);
                            }
                        });

                        // The adapter is created once from the stored DeviceBinds list; later,
                        // load() replaces its list.
                        if (mDeviceAdapter == null) {
                            list = VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
                            mDeviceAdapter = new DeviceAdapter(list, context);
                        }
                        listView.setAdapter(mDeviceAdapter);
                        // 添加最后的Item
                        TextView footer = new TextView(context);
                        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                ScreenUtils.dip2px(context, 40)
                        );
                        footer.setLayoutParams(param);

                        footer.setGravity(Gravity.CENTER);
                        footer.setTextColor(Color.BLACK);
                        footer.setTextSize(16);
                        footer.setText(R.string.add_watch);
                        listView.addFooterView(footer);
                        popwindow_son.showAsDropDown(layout, 0, 0);
                        popwindow_son.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ObjectAnimator anim = ObjectAnimator.ofFloat(button_son_slidingmap, "Rotation", 180F, 0f);
                                anim.setDuration(800).start();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // The footer comes right after the last item, so its position
                                // equals the item count: with three devices, positions 0 to 2 are
                                // devices and position 3 opens the binding scanner.
                                if (position == mDeviceAdapter.getCount()) {
                                    Intent intent = new Intent(context, ScanningBindDeviceActivity1.class);
                                    context.startNewActivityPageToggle(intent);
                                    popwindow_son.dismiss();
                                    return;
                                }

                                Device_Bind temp = (Device_Bind) mDeviceAdapter.getItem(position);
                                // Switching device resets everything tied to the old one: the
                                // marker is removed, the frames are refilled if they were
                                // recycled, the slide fragment is rebuilt and lastLatLng is
                                // cleared. The timer is then restarted, which refreshes at once,
                                // and the new device's details are loaded.
                                VellezaConfig.switchDevice(context, temp);
                                onSwitchDevice();
                                if (marker != null) {
                                    marker.hideInfoWindow();
                                    marker.remove();
                                }
                                marker = null;
                                if (markerList.size() == 0 && model == 1) {
                                    markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_1));
                                    markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_2));
                                    markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_3));
                                    markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_4));
                                }
                                ((MainActivity) context).addSlideFragment();
                                textView_name.setText(temp.Dev.DeviceName);
                                mDeviceAdapter.notifyDataSetChanged();
                                lastLatLng = null;
                                stopTimer();
                                StartTime();
                                loadDeviceDetail();
                            }
                        });

                    } else if (popwindow_son.isShowing()) {
                        popwindow_son.dismiss();
                    } else {
                        popwindow_son.showAsDropDown(layout, 0, 0);
                    }

                }
            });

            // The tag records whether the one-time layout correction below has already run.
            map_menu.setTag(false);
            map_menu.setButtonsOnClickListener(mOnClickListener);
            map_menu.setCallback(this);
            // Runs on the first measured layout: it creates the progress text, lines rl_move up
            // with the revolving menu's centre button, sizes the left menu buttons and then
            // removes itself. Returning true lets every draw go ahead.
            map_menu.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // 防止Fragment重复绘制
                    if (!(Boolean) map_menu.getTag()) {
                        logger.w("onCreateView()", "重新校正布局!");
                        initProgressTextView();
                        // 找到绘制按钮控件
                        RelativeLayout mRedrawButton = map_menu.getControlButton();
                        // Both centres are measured on screen, and rl_move's top margin moves by
                        // their difference: if rl_move's centre is at y 900 and the button's at
                        // 960, the margin grows by 60 px.
                        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) rl_move.getLayoutParams();
                        int[] mLocation = new int[2];
                        // 获取rl_move位置
                        rl_move.getLocationOnScreen(mLocation);
                        final int asX = mLocation[0];
                        final int asHalfWidth = rl_move.getMeasuredWidth() / 2;
                        final int asHalfHeight = rl_move.getMeasuredHeight() / 2;
                        final int asY = mLocation[1] + asHalfHeight;
                        // 获取绘制按钮的位置
                        mRedrawButton.getLocationOnScreen(mLocation);
                        final int esX = mLocation[0];
                        final int esHalfWith = mRedrawButton.getMeasuredWidth() / 2;
                        final int esHalfHeight = mRedrawButton.getMeasuredHeight() / 2;
                        final int esY = mLocation[1] + esHalfHeight;
                        mLayoutParams.topMargin = mLayoutParams.topMargin + esY - asY;
                        rl_move.setLayoutParams(mLayoutParams);
                        map_menu.setTag(true);
                        // Button size for the left menu: five buttons must fit in 824/1334 of the
                        // root height (minus 5 dp) and three in 300/750 of its width. For a 1080 x
                        // 1920 root where 5 dp is 15 px and 56 dp is 168 px, the height allows
                        // 1176 and the width 432; 168 × 3 exceeds 432, so each button becomes
                        // min(1176/5, 432/3) − 4 = 140 px.
                        int temp_layout_width = (int) (rootView.getMeasuredWidth()) * 300 / 750;
                        int temp_layout_height = (int) (rootView.getMeasuredHeight() - ScreenUtils.dip2px(context, 5)) * 824 / 1334;
                        int temp_button_size = ScreenUtils.dip2px(context, 56);
                        int button_size = temp_button_size;
                        if (temp_button_size * 5 <= temp_layout_height
                                && temp_button_size * 3 <= temp_layout_width) {
                            button_size = temp_button_size;
                        } else {
                            button_size = Math.min(temp_layout_height / 5, temp_layout_width / 3) - 4;
                        }
                        ly_moder_set.getChildAt(0).getLayoutParams().width = button_size;
                        ly_moder_set.getChildAt(0).getLayoutParams().height = button_size;

                        ly_alarm_sleep.getChildAt(0).getLayoutParams().width = button_size;
                        ly_alarm_sleep.getChildAt(0).getLayoutParams().height = button_size;

                        ly_power_manager.getChildAt(0).getLayoutParams().width = button_size;
                        ly_power_manager.getChildAt(0).getLayoutParams().height = button_size;

                        ly_app_set.getChildAt(0).getLayoutParams().width = button_size;
                        ly_app_set.getChildAt(0).getLayoutParams().height = button_size;

                        ly_text_push.getChildAt(0).getLayoutParams().width = button_size;
                        ly_text_push.getChildAt(0).getLayoutParams().height = button_size;
                        // The 582 menu needs only two buttons across: in the same example 168 × 2
                        // = 336 fits in 432, so those buttons keep 168 px; otherwise each would
                        // take half the width minus 4.
                        button_size = temp_button_size * 2 > temp_layout_width ? (temp_layout_width / 2 - 4) : temp_button_size;
                        ly_app_set582.getChildAt(0).getLayoutParams().width = button_size;
                        ly_app_set582.getChildAt(0).getLayoutParams().height = button_size;

                        ly_power_manager582.getChildAt(0).getLayoutParams().width = button_size;
                        ly_power_manager582.getChildAt(0).getLayoutParams().height = button_size;

                        ly_alarm_sleep582.getChildAt(0).getLayoutParams().width = button_size;
                        ly_alarm_sleep582.getChildAt(0).getLayoutParams().height = button_size;

                        // The observer is fetched again and checked for being alive, because
                        // removing a listener from a dead observer throws.
                        ViewTreeObserver mViewTreeObserver = map_menu.getViewTreeObserver();
                        if (mViewTreeObserver.isAlive()) {
                            mViewTreeObserver.removeOnPreDrawListener(this);
                        }

                    }
                    return true;
                }
            });
            // Radar animation listener. When the animation starts, the dot blinks (fading in over
            // 3 s, repeating without end) and the progress text announces the transfer. When it
            // ends, including through cancel(), the radar views are hidden, the idle locate icon
            // comes back and the scanning tag is cleared, which lets the next tap start a new
            // locate.
            mLocationAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_loc);
            mAnimationDrawable = (AnimationDrawable) imageButton_recored.getBackground();
            mLocationAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AlphaAnimation loadAnim = new AlphaAnimation(0.0f, 1.0f);
                    loadAnim.setDuration(3000);
                    loadAnim.setRepeatCount(-1);
                    im_radar_dian.startAnimation(loadAnim);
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
        // Mode 3 hides the device controls; their buttons were never wired, since only mode 1
        // wires them.
        if (model == 3) {
            map_menu.setVisibility(View.GONE);
            rl_move.setVisibility(View.GONE);
            imageButton_bluetooth.setVisibility(View.GONE);
            imageButton_search.setVisibility(View.GONE);
            imageButton_trace_replay.setVisibility(View.GONE);
            imageButton_walk.setVisibility(View.GONE);
        }
        manager = getFragmentManager();
        logger.e(TAG, "oncreateView1 " + mGaodeMapView);
        // The map view is created only once per fragment instance and added to view_map; onDestroy
        // removes it and drops it. Its tag under layout_sliding_map records whether
        // initDeviceInMap has placed the device marker.
        if (mGaodeMapView == null) {
            mGaodeMapView = new MapView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_map.addView(mGaodeMapView, param);
            mGaodeMapView.setTag(R.id.layout_sliding_map, false);
            logger.e(TAG, "oncreateView2 " + markerList.size() + ";" + model);
            // The marker frames are loaded only in mode 1 here; other paths refill them when they
            // are needed.
            if (markerList.size() == 0 && model == 1) {
                markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_1));
                markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_2));
                markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_3));
                markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_4));
            }
        }
        onGaodeMapViewCreate(savedInstanceState);
        // Loading details needs a logged-in user; exceptions thrown while starting the request are
        // logged and ignored.
        try {
            if (VellezaConfig.getCurUser() != null)
                loadDeviceDetail();
            else {
                Toast.makeText(context, R.string.tips_no_device, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            logger.e("onCreate()", ex);
        }
        // The wake lock is only created here; onResume acquires it.
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        return rootView;
    }

    /**
     * Closes both left menus and collapses the revolving menu; calling it when they are already
     * closed changes nothing.
     */
    private void hideMeum() {
        if (menu_left.isShown() || menu_left582.isShown()) {
            menu_left582.setVisibility(View.GONE);
            menu_left.setVisibility(View.GONE);
        }
        if (map_menu.isShow())
            map_menu.collapse();
    }

    /**
     * Frees the marker frame bitmaps; every path that builds a marker first refills the list when
     * it is empty.
     */
    @Override
    public void onLowMemory() {
        logger.w("onLowMemory()", "释放资源");
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).recycle();
        }
        markerList.clear();
        super.onLowMemory();
    }

    /**
     * Registers the notification callbacks. With no current device it asks the activity to load
     * one, and the NOTIFICATION_DEVICE_HAS_LOADED callback later places that device on the map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.e(TAG, "onActivityCreated");
        configNotification();
        if (VellezaConfig.getCurDevice() == null) {
            mOnNotificationListener.notifyToActivity(NOTIFICATION_INIT_DEVICE, null);
        }
    }

    /**
     * Cleans up before the view scrolls to the menu. In mode 1 it ends any progress text and
     * closes the Bluetooth and device popups; in mode 3 it closes the popup window and stops the
     * timer. It returns false only when the mode is not 1 and no device is selected.
     */
    @Override
    protected boolean onScrollToMenu() {
        if (model == 1) {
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
            if (model == 3) {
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
     * Sends a single locate request and only toasts the outcome, with no radar animation or
     * timeout; a reply of "0" counts as success.
     */
    private void positionByPower_SavingMode() {
        mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public boolean isSuccessed(String reply) {
                return super.isSuccessed(reply) && "0".equals(reply);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                String mBraceletReply = (String) mReturnValue.result;
                if (mReturnValue.isSuccess) {
                    ToastUtil.show(context, R.string.tips_position_success);
                } else {
                    ToastUtil.show(context, R.string.tips_position_fail);
                }
            }
        }, null);
    }

    /**
     * Registers callbacks for four notifications. The last three return true at once while the
     * fragment is hidden, so a hidden instance does not react; otherwise they return false only
     * when the device or message they need is missing.
     */
    private void configNotification() {
        mOnNotificationListener.configNotification(NOTIFICATION_WHEN_WORK_MODE_CHANGED, this, new ActionCallBack() {
            @Override
            public boolean call() {
                if (model == 1 && VellezaConfig.S520WORK_MODE != 1) {
                    int workMode = VellezaConfig.S520WORK_MODE;
                }
                return true;
            }
        });

        // When a device has loaded, the buttons and name follow its type, and its marker is placed
        // unless the map already holds one.
        mOnNotificationListener.configNotification(NOTIFICATION_DEVICE_HAS_LOADED, this, new ActionCallBack() {

            @Override
            public boolean call() {
                // 跳过以前从二级菜单转换的碎片
                if (isHidden())
                    return true;
                onSwitchDevice();
                if (VellezaConfig.getCurDevice() != null) {
                    textView_name.setText(VellezaConfig.getCurDevice().getDeviceName());
                    logger.d("ActionCallBack", "设备加载成功!");
                    // A true tag means initDeviceInMap has already placed the marker, so repeated
                    // load notifications do not add a second one.
                    if ((Boolean) mGaodeMapView.getTag(R.id.layout_sliding_map)) {
                        return true;
                    }
                    if (markerList.size() == 0) {
                        markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_1));
                        markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_2));
                        markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_3));
                        markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_4));
                    }
                    initDeviceInMap();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Hides the map view of the visible instance only.
        mOnNotificationListener.configNotification(NOTIFICATION_HIDE_MAPVIEW, this, new ActionCallBack() {

            @Override
            public boolean call() {
                // 跳过以前从二级菜单转换的碎片
                if (isHidden())
                    return true;

                mGaodeMapView.setVisibility(View.INVISIBLE);
                return true;

            }

        });
        mOnNotificationListener.configNotification(NOTIFICATION_RECEIVE_NEW_POPMESSAGE, this, new ActionCallBack() {
            @Override
            public boolean call() {
                // 跳过以前从二级菜单转换的碎片
                if (isHidden())
                    return true;
                // The message comes from getParms under "realTimeUpdatePopMessage". Only mode 1
                // reacts, according to the message description: a Bluetooth disconnect alarm, a
                // location (only logged), a recorded voice file, or a picture to download.
                MG_UserMsgM _SerializableMG_UserMsgM = (MG_UserMsgM) getParms().get("realTimeUpdatePopMessage");
                if (_SerializableMG_UserMsgM != null) {
                    if (model == 1) {
                        if ("[SHX520_0088_Bluetooth_disconnect]".equals(_SerializableMG_UserMsgM.getDesc())) {
                            mProgressTextView.stopWordAinmation(R.string.bluetooth_lost_alarm, 0, null, true);
                        }
                        if ("[SHX520_004_Location]".equals(_SerializableMG_UserMsgM.getDesc())) {
                            logger.d(TAG, "宝贝定位成功!");
                        } else if ("[SHX520_434B_Voice]".equals(_SerializableMG_UserMsgM.getDesc())) {
                            logger.d(TAG, "设备录音成功!");
                            // The voice file is fetched only while a recording started by record()
                            // is pending.
                            if ((Boolean) imageButton_recored.getTag(R.id.imageButton_recored)) {
                                mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 0, null, false);
                                if (httpUtils == null)
                                    httpUtils = new HttpUtils();
                                // The download URL is the server domain, the recording path prefix
                                // and the message context; the file is saved under RECORED_DIR
                                // with an .awr extension. The network read runs on a new thread,
                                // and the outcome is handled back on the UI thread.
                                final String url = VellezaConfig.getVariableDOMAIN() + VellezaConfig.RECORED_URL_BEFORE + _SerializableMG_UserMsgM.getContext();
                                voiceUrl = VellezaConfig.RECORED_DIR
                                        + _SerializableMG_UserMsgM.getContext() + ".awr";
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final File downLoadFile = downLoad(url, voiceUrl);
                                        context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        // On success the record timeout is removed, the button
                                        // animation is reset and the file is played. Playing needs
                                        // canPlay to be true, which both this branch and
                                        // stopPlaying set.
                                        if (downLoadFile != null) {
                                            canPlay = true;
                                            voiceUrl = downLoadFile.getAbsolutePath();
                                            mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                                            mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 1000, null, false);
                                            mProgressTextView.stopWordAinmation(R.string.tips_recored_success, 1000, null, false);
                                            mAnimationDrawable.stop();
                                            mAnimationDrawable.selectDrawable(0);
                                            imageButton_recored.setTag(R.id.imageButton_recored, false);
                                            stopPlaying();
                                            startPlaying(voiceUrl);
                                        } else {
                                            // On failure a partly written file is deleted, so a
                                            // later play cannot pick it up; the timeout and the
                                            // recording flag are cleared as on success.
                                            File mFileDelete = new File(voiceUrl);
                                            if (mFileDelete.exists())
                                                mFileDelete.delete();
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

                        } else if ("[SHX520_434D_Picture]".equals(_SerializableMG_UserMsgM.getDesc())) {
                            // Pictures use the same URL prefix as recordings and are saved by a
                            // new DownLoadFileUtil under the message context plus ".png".
                            String photoUrl = VellezaConfig.getVariableDOMAIN() + VellezaConfig.RECORED_URL_BEFORE + _SerializableMG_UserMsgM.getContext();
                            String photoName = _SerializableMG_UserMsgM.getContext() + ".png";
                            downLoadFileUtil = new DownLoadFileUtil(context);
                            downLoadFileUtil.DownLoad_file(photoUrl, photoName);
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
     * Sets the pressed and released images of the Bluetooth, search and walk buttons for the
     * tapped button; an id outside the four cases changes nothing.
     */
    private void selectedButton(ImageButton v) {
        switch (v.getId()) {

            case R.id.imageButton_tem:
                imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                break;
            case R.id.imageButton_bluetooth:
                imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                break;
            case R.id.imageButton_walk:
                imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_1);
                break;
            case R.id.imageButton_search:
                imageButton_walk.setBackgroundResource(R.drawable.walk_btn_0);
                break;
            default:
                break;
        }
    }

    /**
     * 模式选择弹出框
     */
    private void modeSettingPop() {
        // Toggles the mode popup. The check listener is removed before the current mode's button
        // is checked, so that programmatic check does not send a request; only a user's choice
        // sends SHX520SetWorkMode, with trajectory as mode 2 and anything else as mode 1. On
        // success the details are reloaded, which updates model from the watch.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            radioGroup.setOnCheckedChangeListener(null);
            if (model == 1 || model == -1) {
                radioGroup.check(R.id.mode_defaut);
            } else if (model == 2) {
                radioGroup.check(R.id.mode_trajectory);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Mode numbers sent to the server: 2 for trajectory, and 1 for default or any
                    // unexpected id.
                    int mode = 1;
                    switch (checkedId) {
                        case R.id.mode_trajectory:
                            mode = 2;
                            break;
                        case R.id.mode_defaut:
                        default:
                            mode = 1;
                            break;
                    }
                    final Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    params.put("Mode", mode);
                    mApiExcutor.excuteOnNewThread(Api.SHX520SetWorkMode, new ApiAction<String>() {
                        @Override
                        public String request(int mTimeoutTime) {
                            return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
                        }

                        @Override
                        public void response(ReturnValue mReturnValue) {
                            if (mReturnValue.isSuccess) {
                                ToastUtil.show(context, mReturnValue.result.toString());
                                loadDeviceDetail();
                            }
                        }
                    }, params);
                    mPopupWindow.dismiss();

                }
            });
        }
    }

    /**
     * 电量管理弹出对话框
     */
    private void powerManagerDialog() {
        // Offers remote power on (1) and off (0); each choice checks first that the watch is
        // online. The neutral button only closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.telemanagement);
        builder.setMessage(context.getResources().getString(R.string.telemanagement_tip));
        builder.setPositiveButton(context.getResources().getString(R.string.state_on),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        if (VellezaConfig.isCurDeviceOnLine()) {
                            power_switch(1);
                        } else {
                            ToastUtil.showToastCenter(context, R.string.tips_device_no_online, 1);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.state_off),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (VellezaConfig.isCurDeviceOnLine()) {
                                    power_switch(0);
                                } else {
                                    ToastUtil.showToastCenter(context, R.string.tips_device_no_online, 1);
                                }
                            }
                        })
                .setNeutralButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        builder.show();
    }

    /**
     * S520 手表远程开机关机
     *
     * @param status 1,开机,0,关机
     */
    private void power_switch(final int status) {
        // The server's reply text is toasted whenever there is one, since this action does not
        // override isSuccessed; a null result shows the generic failure string.
        mApiExcutor.excuteOnNewThread(Api.SHX520RemotePowerSet, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                params.put("power", status);
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.result != null) {
                    ToastUtil.show(context, mReturnValue.result.toString());
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }
        }, null);
    }

    /**
     * 恢复出厂设置
     */
    public void resetFactory() {
        // Public entry for a factory reset of the current watch; only a successful reply is
        // reported, and failures stay silent.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
        mApiExcutor.excuteOnNewThread(Api.SHX520Factory, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                return NetHelper.getInstance().invoke(mTimeoutTime, map, String.class, context);
            }

            @Override
            public boolean isSuccessed(String reply) {
                return super.isSuccessed(reply);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.isSuccess)
                    Toast.makeText(context, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Opens the phone-number editor for a revolving menu button. The drawable id picks the label
     * and slot: dad → ButtonNo1 (0), mum → ButtonNo2 (1), sos → SOSNo (2), listen → ListenNo (3).
     * The popup is built once and reused, with the slot index kept in the confirm button's tag; a
     * second call while it is showing is ignored.
     */
    @SuppressLint("InflateParams")
    private void setPhoneNO(int id) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        SHX520Device_Config mTemp = null;
        boolean isLoad = false;
        // With no details loaded yet, a load is started and the field starts empty;
        // loadDeviceDetail fills the field if the popup is still open when the reply arrives.
        if (device == null) {
            loadDeviceDetail();
        } else {
            mTemp = device.getSHX520Device_Config();
            if (mTemp != null)
                isLoad = true;
        }
        int index = 0;
        String name = null;
        switch (id) {
            case R.drawable.dad:
                name = context.getResources().getString(R.string.father);
                nameString = isLoad ? mTemp.getButtonNo1() : "";
                index = 0;
                break;
            case R.drawable.mum:
                name = context.getResources().getString(R.string.mother);
                nameString = isLoad ? mTemp.getButtonNo2() : "";
                index = 1;
                break;

            case R.drawable.sos:
                name = context.getResources().getString(R.string.sos);
                nameString = isLoad ? mTemp.getSOSNo() : "";
                index = 2;
                break;
            case R.drawable.listen:
                name = context.getResources().getString(R.string.listen);
                nameString = isLoad ? mTemp.getListenNo() : "";
                index = 3;
                break;
            default:
                break;
        }
        if (popupWindow == null) {
            popView = layoutInflater.inflate(R.layout.layout_step_rewards, null);
            textView_phone = (TextView) popView.findViewById(R.id.id_tvZoneTitle);
            editText = (EditText) popView.findViewById(R.id.id_edRewardName);
            editText.setHint(R.string.phone_num);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            button_cancel = (Button) popView.findViewById(R.id.id_buttonCancel);
            button_sure = (Button) popView.findViewById(R.id.id_buttonSend);
            button_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slot 3 is sent on its own through SHX520SetListenNo; any other slot sends
                    // all four numbers with the edited one replaced first. For example, editing
                    // sos (slot 2) keeps slots 0, 1 and 3 as last loaded.
                    nameString = editText.getText().toString();
                    nameString = (nameString == null) ? "" : nameString;
                    editText.setText("");
                    if ((Integer) button_sure.getTag() == 3) {
                        mApiExcutor.excuteOnNewThread(Api.SHX520SetListenNo, new ApiAction<String>() {
                            @Override
                            public String request(int mTimeoutTime) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                Integer index = (Integer) button_sure.getTag();
                                array[3] = nameString;
                                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                                params.put("ListenNo", array[3]);
                                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
                            }

                            @Override
                            public void response(ReturnValue mReturnValue) {
                                if (mReturnValue.isSuccess) {
                                    ToastUtil.show(context, mReturnValue.result.toString());
                                    loadDeviceDetail();
                                } else {
                                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                                }
                                // The popup closes after the reply, whether or not the save
                                // succeeded; on success the details are reloaded so the slots
                                // match the watch.
                                popupWindow.dismiss();
                            }
                        }, null);
                    } else {
                        mApiExcutor.excuteOnNewThread(Api.SHX520SetManyPhoneConfig, new ApiAction<String>() {
                            @Override
                            public String request(int mTimeoutTime) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                Integer index = (Integer) button_sure.getTag();
                                array[index] = nameString;
                                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                                params.put("ButtonNo1", array[0]);
                                params.put("ButtonNo2", array[1]);
                                params.put("SOSNo", array[2]);
                                params.put("ListenNo", array[3]);
                                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
                            }

                            @Override
                            public void response(ReturnValue mReturnValue) {
                                if (mReturnValue.isSuccess) {
                                    ToastUtil.show(context, mReturnValue.result.toString());
                                    loadDeviceDetail();
                                } else {
                                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                                }
                                popupWindow.dismiss();
                            }
                        }, null);
                    }
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                    popupWindow.dismiss();
                }
            });
        }
        // Per-call state: the label, the drawable id in the field's tag (read by
        // loadDeviceDetail), the slot index in the confirm tag, and the current number with the
        // cursor placed after it.
        textView_phone.setText(name);
        editText.setTag(id);
        button_sure.setTag(index);
        editText.setText(nameString);
        Editable etext = editText.getText();
        editText.setSelection(etext.length());
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            logger.e(TAG, "onHiddenChanged" + mGoogleMapView + ";" + mGoogleMap);
            logger.e(TAG, "onHiddenChanged" + mGaodeMapView + ";" + mGaodeMap);
            if (mGoogleMapView != null) {
                logger.e(TAG, "onHiddenChanged" + mGoogleMapView.getParent() + ";" + mGoogleMap);
            }
        }
    }

    /**
     * Configures the AMap instance on each resume. The built-in location button, zoom controls and
     * my-location layer are switched off; this fragment handles markers, map clicks, info windows
     * and location; the camera listener keeps zoom current; and the reverse geocoder is created.
     * It ends by placing the current device at its last known position.
     */
    private void initMapView() {
        mGaodeMap = mGaodeMapView.getMap();
        Log.e(TAG, "initMapView()" + mGaodeMap);
        mGaodeMap.setLocationSource(this);
        mGaodeMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGaodeMap.getUiSettings().setZoomControlsEnabled(false);
        mGaodeMap.setMyLocationEnabled(false);
        mGaodeMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mGaodeMap.setOnMarkerClickListener(this);
        mGaodeMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                Log.e(TAG, "mapview ontouch:" + motionEvent);
            }
        });
        mGaodeMap.setInfoWindowAdapter(this);
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(GeocodeSearchListener);
        mGaodeMap.setOnMapClickListener(this);
        AMap.OnCameraChangeListener listenerCamera = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }
        };
        mGaodeMap.setOnCameraChangeListener(listenerCamera);
        initDeviceInMap();

    }

    /**
     * Adds the animated device marker at the device's LastLocation and moves the camera there at
     * the current zoom. With no device it does nothing; any exception is logged and leaves the map
     * tag unchanged, so a later load notification tries again.
     */
    private void initDeviceInMap() {
        Device temp = null;
        logger.i("initDeviceInMap()", "生成地图");
        temp = VellezaConfig.getCurDevice();
        if (temp == null)
            return;
        try {
            LatLng sp = new LatLng(temp.LastLocation.OffsetLat, temp.LastLocation.OffsetLng);
            MarkerOptions markerOption = new MarkerOptions().position(sp).anchor(0.5f, 0.5f).title(temp.DeviceName).icons(markerList).draggable(true)
                    .period(24);
            marker = mGaodeMap.addMarker(markerOption);
            marker.setPosition(sp);
            marker.setTitle(temp.DeviceName);
            mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sp, zoom));
            mGaodeMapView.setTag(R.id.layout_sliding_map, true);
        } catch (Exception e) {
            logger.e("initDeviceInMap()", e);
        }
    }

    /**
     * 获取设备详细信息的异步任务
     *
     */
    void loadDeviceDetail() {
        // Fetches the watch details and applies them: the fence circle, the work mode, the four
        // phone slots, the Bluetooth button state and finally model. The request stores the reply
        // in device as well as returning it, and the response reads both.
        mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
            @Override
            public Device request(int mTimeoutTime) {
                logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());
                device = NetHelper.getInstance().invoke(mTimeoutTime, params, Device.class, context);
                return device;
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                Device result = (Device) mReturnValue.result;
                Log.e("loadDeviceDetail()", "获取完毕！result: " + mReturnValue.isSuccess);
                Log.e("loadDeviceDetail()", "获取完毕！result1: " + result);
                // 判断设备详细信息是否获取成功
                if (mReturnValue.isSuccess) {// 设备详细信息获取成功
                    // The fence centre comes from the reply and the radius from device, or 500
                    // when device is null; a width of zero or less removes any circle shown.
                    LatLng sp = new LatLng(result.getGF_Offset_Lat(), result.getGF_Offset_Lng());
                    // 判断圈的半径是否大于零
                    if (result.getGF_Width() > 0) {
                        int gf_width = device != null ? device.getGF_Width() : 500;
                        addCircle(sp, gf_width);
                    } else if (fenceCircle != null) {
                        fenceCircle.remove();
                        fenceCircle = null;
                    }
                    boolean isLoad = false;
                    config = device.getSHX520Device_Config();
                    if (config != null)
                        isLoad = true;
                    if (isLoad) {
                        VellezaConfig.switchWorkMode(context, config.getWorkMode());
                    }
                    // Missing numbers become empty strings, so neither the popup nor the save
                    // request carries null.
                    array[0] = isLoad && config.getButtonNo1() != null ? config.getButtonNo1() : "";
                    array[1] = isLoad && config.getButtonNo2() != null ? config.getButtonNo2() : "";
                    array[2] = isLoad && config.getSOSNo() != null ? config.getSOSNo() : "";
                    array[3] = isLoad && config.getListenNo() != null ? config.getListenNo() : "";
                    // An open phone popup shows the freshly loaded number for the slot whose
                    // drawable id is in the field's tag.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        switch ((Integer) editText.getTag()) {
                            case R.drawable.dad:
                                nameString = array[0];
                                break;
                            case R.drawable.mum:
                                nameString = array[1];
                                break;
                            case R.drawable.sos:
                                nameString = array[2];
                                break;
                            case R.drawable.listen:
                                nameString = array[3];
                                break;
                            default:
                                break;
                        }
                        editText.setText(nameString);
                    }
                    // The Bluetooth button shows as on only when the config reports "true" and the
                    // watch is online.
                    if (model == 1 && isLoad) {
                        if ("true".equals(config.getBluetoothState()) && VellezaConfig.isCurDeviceOnLine()) {//AlreadyConnect
                            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, true);
                        } else {
                            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                            imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                        }
                    }
                    // model follows the watch's work mode; without a config it becomes -1, which
                    // modeSettingPop treats like the default mode.
                    int work_mode = -1;
                    if (config != null) {
                        work_mode = config.getWorkMode();
                    }
                    VellezaConfig.switchWorkMode(context, work_mode);
                    model = work_mode;
                    switch (work_mode) {
                        case 1: // 默认模式
                            selected = R.id.mode_defaut;
                            break;
                        case 2: // 轨迹模式
                            selected = R.id.mode_trajectory;
                            break;
                        default:
                            break;
                    }
                }
            }
        }, null);
    }

    /**
     * Adds a start-point marker with the route start icon; before the map exists it returns null.
     */
    final Marker addMarker(LatLng sp) {
        if (mGaodeMap != null) {
            String title = context.getResources().getString(R.string.start_point);
            return mGaodeMap.addMarker((new MarkerOptions()).position(sp).title(title).anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_route_result_start_point))));
        } else
            return null;
    }


    /**
     * Removes every overlay on the map, drops the references that pointed to them so later code
     * recreates them, empties the trail and stops the refresh timer; onPause calls it.
     */
    void ClearMap() {
        if (mGaodeMap != null) {
            mGaodeMap.clear();
        }
        marker = null;
        Startmarker = null;
        lineCs = null;
        latlngList.clear();
        stopTimer();
    }

    /**
     * Cancels the refresh timer and its task and drops both; with no timer running it only logs.
     * Exceptions are logged, not thrown.
     */
    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            logger.w("stopTimer()", "*******************stopTimer*********************");
        } catch (Exception e) {
            logger.e("ClearMap()", e);
        }
    }

    /**
     * Starts the once-a-minute refresh, except in mode 3. The task runs on the timer's daemon
     * thread and starts at once: it fetches GetMobileDevicAndLocation, stores the result in
     * VellezaConfig and posts the drawing to the UI thread. A fetch that throws skips that round,
     * and a null reply draws nothing.
     */
    void StartTime() {
        logger.i("StartTime()", "定时任务开始");
        if (model != 3) {
            timer = new Timer(true);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Saved so updateUI can tell when this refresh thread has finished.
                    mTimerThread = Thread.currentThread();
                    logger.i("StartTime()", "刷新数据......");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    try {
                        mMobileDevice = mNetHelper.invoke(Api.GetMobileDevicAndLocation, params,
                                MobileDevicAndLocation.class, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // 单设备的取回
                    if (mMobileDevice != null) {
                        VellezaConfig.updateCurDevice(mMobileDevice);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mMobileDevice != null) {
                                        logger.i("画", "绘制界面:" + model);
                                        // Outside modes 1 and 2 the position is taken only while
                                        // lastLatLng is null, so later refreshes redraw the same
                                        // point.
                                        if (model == 1 || model == 2 || lastLatLng == null) {
                                            count++;
                                            if (count > 5) {
                                                count = 0;
                                                ToastUtil.show(context, context.getResources().getString(R.string.data_has_update));
                                            }
                                            if (mMobileDevice == null)
                                                return;
                                            lastLatLng = new LatLng(mMobileDevice.getOffsetLat(),
                                                    mMobileDevice.getOffsetLng());
                                        }
                                        // A marker that has been removed from the map is replaced
                                        // by a new one instead of being moved.
                                        if (marker != null && marker.isRemoved())
                                            marker = null;
                                        if (marker == null) {
                                            MarkerOptions markerOption = new MarkerOptions().position(lastLatLng)
                                                    .anchor(0.5f, 0.5f).title(mMobileDevice.getDeviecName()).icons(markerList)
                                                    .draggable(true).period(24);
                                            marker = mGaodeMap.addMarker(markerOption);
                                        } else {
                                            marker.setPosition(lastLatLng);
                                            marker.setTitle(mMobileDevice.getDeviecName());
                                        }
                                        // The first drawing after this fragment is created resets
                                        // the zoom to 16; later refreshes keep the user's zoom.
                                        if (isFirstSetting) {
                                            zoom = 16;
                                            isFirstSetting = false;
                                        }
                                        mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom));
                                        // While a locate is running (the idle icon hidden) and the
                                        // server has accepted the request (the tag under
                                        // im_radar_dian is true), this refresh counts as the
                                        // located position: the animation and the timeout end, and
                                        // the info window opens.
                                        if (im_radar_loc.getVisibility() == View.GONE) {
                                            if ((Boolean) im_radar_scan.getTag(R.id.im_radar_dian)) {
                                                mLocationAnimation.cancel();
                                                mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
                                                im_radar_scan.setTag(R.id.im_radar_dian, false);
                                                mProgressTextView.stopWordAinmation(R.string.tips_transmission_completed, 0, null, false);
                                                mProgressTextView.stopWordAinmation(R.string.tips_position_success, 1000, null, true);
                                                if (marker.isInfoWindowShown()) {
                                                    marker.hideInfoWindow();
                                                }
                                                marker.showInfoWindow();
                                            }
                                        }
                                        // Trail mode: the first two points are added
                                        // unconditionally and later ones only when they differ
                                        // from the last. The polyline is created once there are
                                        // two points, and from three points on its points are
                                        // replaced; so the second refresh creates the line and the
                                        // third updates it.
                                        if (model == 2) {// 轨迹模式
                                            if (latlngList.size() > 1) {
                                                LatLng last = latlngList.get(latlngList.size() - 1);
                                                if (!lastLatLng.equals(last)) {
                                                    latlngList.add(lastLatLng);
                                                }
                                            } else {
                                                latlngList.add(lastLatLng);
                                            }

                                            // 绘制轨迹线
                                            if (lineCs == null) {
                                                if (latlngList.size() > 1) {
                                                    PolylineOptions op = new PolylineOptions();
                                                    op.color(Color.BLUE).width(6).addAll(latlngList);
                                                    lineCs = mGaodeMap.addPolyline(op);
                                                }
                                            }
                                            if (latlngList.size() > 2) {
                                                lineCs.setPoints(latlngList);
                                            }

                                        }

                                    } else {
                                        mGaodeMap.animateCamera(CameraUpdateFactory
                                                .newLatLngZoom(new LatLng(22.5423073294293, 114.08391416072845), zoom));
                                    }
                                } catch (Exception e) {
                                    // A drawing failure stops the timer only when this fragment is
                                    // no longer the activity's current one.
                                    logger.e("StartTime()", e.getMessage());
                                    if (context == null || MapFragment.this != context.getmFragment()) {
                                        stopTimer();
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // 定时器启动，每60s刷新一次
            timer.schedule(timerTask, 0, 1000 * 60);
        }

    }

    /**
     * Shows a cancelable progress dialog while a background thread checks the serial number.
     * Without one it shows the no-device toast; otherwise it prepares totlaLatlngList and shows
     * the no-data toast. The finally block dismisses the dialog on the UI thread in both cases.
     */
    void StartTrace(String startDate, final String endDate) {
        final String mTitle = context.getResources().getString(R.string.load_trace_data);
        String mKey = context.getResources().getString(R.string.load_trace_data_wait);
        pd = ProgressDialog.show(context, mTitle, mKey, true);
        pd.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetHelper service = NetHelper.getInstance();
                    String snumber = VellezaConfig.getCurDeviceSerialnumber();
                    if (snumber == null || "".equals(snumber)) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String string = context.getResources().getString(R.string.tips_no_device);
                                ToastUtil.show(context, string);
                            }
                        });
                    } else {
                        if (totlaLatlngList == null) {
                            totlaLatlngList = new LinkedList<LatLng>();
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String string = context.getResources().getString(R.string.no_data_current_time);
                                ToastUtil.show(context, string);
                            }
                        });
                    }
                } catch (Exception e) {
                    logger.e("StartTrace()", e);
                } finally {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null)
                                pd.dismiss();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Draws the fence with a red outline and a fill at alpha 127 of 255, replacing the previous
     * circle; before the map exists nothing is drawn.
     */
    private void addCircle(LatLng center, double radius) {
        Log.e(TAG, "addCircle" + center.toString() + ";" + radius);
        if (mGaodeMap != null) {
            CircleOptions options = new CircleOptions();
            options.center(center);
            options.radius(radius);
            options.strokeColor(Color.RED);
            options.fillColor(Color.argb(127, 255, 204, 153));
            options.strokeWidth(3);

            if (fenceCircle != null) {
                fenceCircle.remove();
            }
            fenceCircle = mGaodeMap.addCircle(options);
        }
    }

    /**
     * Clears every overlay on the map, not only the fence, and then puts the device marker back
     * through initDeviceInMap.
     */
    public void clearCircle() {
        if (mGaodeMap != null) {
            mGaodeMap.clear();
            initDeviceInMap();
        }

    }

    /**
     * Cancels the timer and its task just as stopTimer does, logging only exceptions;
     * onScrollToMenu calls it in mode 3.
     */
    private void stopTrace() {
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
     * Releases the wake lock acquired in onResume, clears the map and stops the timer through
     * ClearMap, stops any phone location client through deactivate, and closes the progress
     * dialog.
     */
    @Override
    public void onPause() {
        mWakeLock.release();
        ClearMap();
        super.onPause();
        deactivate();

        context.stopProgressDialog();
    }


    /**
     * Cancels vibration and the timer, then removes every pending mHandler message and runnable (a
     * null token matches all of them), including the locate and record timeouts and the login
     * retry ticks.
     */
    @Override
    public void onStop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * The main-looper handler is made on the first resume and kept, so a timeout queued before a
     * pause can still be removed. It must exist before StartTime and the click handlers, which
     * post to mHandler.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume()");
        //创建实例对象
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    updateUI(msg);
                }
            };
        }
        logger.d("onResume_map", "onResume");
        mWakeLock.acquire();
        // The timer refreshes at once, so the marker is drawn soon after resuming; onPause had
        // already stopped the previous timer.
        StartTime();
        // The watch may have been renamed on another screen (settings) meanwhile.
        if (model == 1 && VellezaConfig.getCurDevice() != null)
            textView_name.setText(VellezaConfig.getCurDevice().DeviceName);
        super.onResume();
        // initMapView and initDeviceInMap run on every resume after the base class's resume.
        initMapView();
        enableMyLocation();
    }

    /**
     * Detaches the kept rootView from its parent so onCreateView can hand it back later, and
     * recycles the marker frames, which the marker paths refill before use.
     */
    @Override
    public void onDestroyView() {
        deactivate();
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).recycle();
        }
        markerList.clear();

    }

    /**
     * Saves model so onCreateView can restore the mode after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("model", model);
    }

    /**
     * Empties view_map and drops the map view so the next view creation builds a new one, and
     * releases any media player.
     */
    @Override
    public void onDestroy() {

        if (view_map != null) {
            view_map.removeAllViews();
        }
        mGaodeMapView = null;
        logger.i("onDestroy()", "GaodeMapActivity has been destoryed");
        mTimerThread = null;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Receives the one-shot phone fix requested by init. A null fix or error code 7 shows the
     * key-error toast; any other non-zero code shows the unknown-error toast; both close the
     * dialog. On code 0 the position and city code go into Constants, a reverse geocode starts,
     * and message 1 goes to hander, which opens navigation. The geocode answers asynchronously, so
     * the intent carries whatever addressName holds when message 1 is handled.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        logger.e(TAG, "onLocationChanged error=" + (amapLocation == null ? null : amapLocation.getErrorCode() + ";" + amapLocation.getErrorInfo()));
        if (amapLocation == null || amapLocation.getErrorCode() == 7) {
            context.dismissProgressDialog();
            Toast.makeText(getActivity(), "高德地图KEY错误，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();
            String cityCode = "";
            String str = amapLocation.getProvider() + amapLocation.getAddress();//定位信息
            Constants.CurrentLatLng = new LatLng(geoLat, geoLng);
            latLonPoint = new LatLonPoint(geoLat, geoLng);
            // The reverse geocode searches within 200 m of the fix in AMap coordinates; the result
            // reaches GeocodeSearchListener.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
            Bundle locBundle = amapLocation.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                Constants.CurrentCityCode = cityCode;
            }
            // Message 1 carries the phone position under "mypoint" for MyHandler.
            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putParcelable("mypoint", Constants.CurrentLatLng);
            msg.setData(data);
            hander.sendMessage(msg);
        } else {
            context.dismissProgressDialog();
            Toast.makeText(getActivity(), "高德地图未知错误，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    // 定位
    @Override
    public void activate(OnLocationChangedListener listener) {

    }

    /**
     * Stops and destroys the location client and forgets it, so each call to init builds a new
     * client.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    public void disableMyLocation() {

    }


    public void enableMyLocation() {

    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Builds a new info view each time from mMobileDevice: the address, a location-type icon
     * (types 1 to 3 each have one, others keep the layout default), the fix time, and the battery
     * percentage with one of seven icons. Before the first refresh only the empty layout is shown.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View popupView = layoutInflater.inflate(R.layout.popupwindow_deviceinfo, null);
        TextView pop_device_address = (TextView) popupView.findViewById(R.id.pop_device_address);
        TextView pop_device_power = (TextView) popupView.findViewById(R.id.pop_device_power);
        TextView pop_device_loc_time = (TextView) popupView.findViewById(R.id.pop_device_loc_time);
        ImageView pop_device_power_state = (ImageView) popupView.findViewById(R.id.pop_device_power_state);
        ImageView pop_device_loc_type = (ImageView) popupView.findViewById(R.id.pop_device_loc_type);
        if (mMobileDevice != null) {
            pop_device_address.setText(mMobileDevice.getAddress());
            logger.w(TAG, "定位类型:" + mMobileDevice.getLty());
            switch (mMobileDevice.getLty()) {
                case 1:
                    pop_device_loc_type.setImageResource(R.drawable.gps_dw);
                    break;
                case 2:
                    pop_device_loc_type.setImageResource(R.drawable.jz_dw);
                    break;
                case 3:
                    pop_device_loc_type.setImageResource(R.drawable.wifi_on);
                    break;
            }
            pop_device_loc_time.setText(mMobileDevice.getGpsTime());
            // Battery bands: 0, 1–10, 11–20, 21–40, 41–60, 61–80 and 81–100; for example 15
            // selects power_1. Values below 0 or above 100 keep the layout's image.
            short power = mMobileDevice.getElectricity();
            pop_device_power.setText((int) power + "%");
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
        // For 100 ms after the window is built, map clicks skip onMapClick, which would otherwise
        // hide the window that was just shown.
        mGaodeMap.setOnMapClickListener(null);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGaodeMap.setOnMapClickListener(MapFragment.this);
            }
        }, 100);
        return popupView;
    }

    /**
     * Returning false leaves AMap's default marker handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    /**
     * Back also runs onScrollToMenu's cleanup; the key event is still passed on afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onScrollToMenu();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 初始化地图上方的提示文本框
     */
    private void initProgressTextView() {
        // Adds the progress text over the map once: 80% of the screen wide, 80% of the navigation
        // button's height, 10% from the left and 10 dp from the top. It is called from the first
        // layout pass, so the button already has a measured height.
        if (mProgressTextView == null) {
            mProgressTextView = new ProgressTextView(context);
            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams((int) (context.getScreenPxWidth() * 0.8), (int) (btn_navigation.getHeight() * 0.8));
            int[] location = new int[2];
            btn_navigation.getLocationOnScreen(location);
            int id_tem_w = location[0];
            mLayoutParams.leftMargin = (int) (context.getScreenPxWidth() * 0.1);
            mLayoutParams.topMargin = ScreenUtils.dip2px(context, 10);
            mProgressTextView.setTextColor(Color.WHITE);
            ((FrameLayout) rootView).addView(mProgressTextView, mLayoutParams);
        }
        // 第一次登陆
        if (model != 3 && !isFirstLogin) {
            // After an automatic login the first view locates at once. It stops the refresh timer,
            // and updateUI restarts locating one second later.
            isFirstLogin = VellezaConfig.get(VellezaConfig.Config.IsAutoLogin, Boolean.class, false);
            if (isFirstLogin) {
                stopTimer();
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }

        }
    }

    /**
     * Sends the find-device command and keeps the search text up for at least 3 s: postDelayed
     * waits out whatever remains of those 3 s after the reply. A network error resets the button
     * and the text at once on the UI thread.
     */
    private void searchDevice() {
        mProgressTextView.setText(R.string.device_on_search);
        mProgressTextView.startWordAinmation(true);
        final long startTime = System.currentTimeMillis();
        mApiExcutor.excuteOnNewThread(Api.SHX520FindDevice, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                context.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                        String mString = context.getResources().getString(R.string.device_close_search);
                        mProgressTextView.stopWordAinmation(mString, 0, null, true);
                    }
                });
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.isSuccess) {
                    ToastUtil.show(context, mReturnValue.result.toString());
                }
                // The search ends no earlier than 3 s after it started, whatever the reply was.
                postDelayed(startTime, 3000, new Runnable() {

                    @Override
                    public void run() {
                        imageButton_search.setBackgroundResource(R.drawable.find_btn_0);
                        String mString = context.getResources().getString(R.string.device_close_search);
                        mProgressTextView.stopWordAinmation(mString, 0, null, true);
                    }
                });
            }
        }, null);

    }

    /**
     * Runs task once maxRunningTime has passed since startTime. With 3000 ms and a reply after
     * 1200 ms, the task is posted with a delay of 1800 ms; after 3500 ms it runs at once, on the
     * calling thread.
     */
    private void postDelayed(long startTime, long maxRunningTime, Runnable task) {
        long delayedTime = System.currentTimeMillis() - startTime;
        if (delayedTime < maxRunningTime) {
            mHandler.postDelayed(task, maxRunningTime - delayedTime);
        } else {
            task.run();
        }
    }

    /**
     * Starts or cancels a locate. A tap while scanning cancels it: the request thread is stopped,
     * the timer restarted, and the animation and timeout ended. A new locate shows the radar,
     * marks it as scanning, clears the accepted flag and sends SHX520SigleAddressQuery. A reply of
     * "0" sets the accepted flag, and the position itself arrives with a later refresh, which ends
     * the locate.
     */
    private void babyPosition() {
        if ((Boolean) im_radar_scan.getTag(R.id.im_radar_scan)) {
            mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
            mApiExcutor.stopThread(Api.SHX520SigleAddressQuery);
            stopTimer();
            StartTime();
            mLocationAnimation.cancel();
            mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
            return;

        } else {
            // The radar views replace the idle locate icon until the animation's end listener
            // swaps them back.
            im_radar_bg.setVisibility(View.VISIBLE);
            im_radar_scan.setVisibility(View.VISIBLE);
            im_radar_dian.setVisibility(View.VISIBLE);
            im_radar_loc.setVisibility(View.GONE);
            im_radar_scan.startAnimation(mLocationAnimation);
            im_radar_scan.setTag(R.id.im_radar_scan, true);
            im_radar_scan.setTag(R.id.im_radar_dian, false);
        }
        // The start time is kept in a tag so the timeout can compare against it; the message
        // carries LOCATE_TIMEOUT in obj so removeCallbacksAndMessages can cancel it.
        im_radar_scan.setTag(R.id.imageButton_location, System.currentTimeMillis());
        Message mMessage = Message.obtain(mHandler, new Runnable() {
            @Override
            public void run() {
                long mLastTime = (Long) im_radar_scan.getTag(R.id.imageButton_location);
                // After 120000 ms without a position, the locate is reported as failed and the
                // timer restarted, so the refresh is not left stopped.
                if (System.currentTimeMillis() - mLastTime >= 120 * 1000) {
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
        mMessage.obj = LOCATE_TIMEOUT;
        mHandler.sendMessageDelayed(mMessage, 120 * 1000);
        // The reply decides only whether the server accepted the request; the position is left to
        // the refresh.
        mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public boolean isSuccessed(String reply) {
                return super.isSuccessed(reply) && "0".equals(reply);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                context.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);

                    }
                });
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                String mBraceletReply = (String) mReturnValue.result;
                if (mReturnValue.isSuccess) {// ok,isSuccess
                    // On the first locate after an automatic login, StartTime restarts the timer
                    // stopped earlier, and its immediate first run delivers the position.
                    if (isFirstLogin) {
                        isFirstLogin = false;
                        im_radar_scan.setTag(R.id.im_radar_dian, true);
                        StartTime();
                    } else {
                        im_radar_scan.setTag(R.id.im_radar_dian, true);
                    }
                } else {// Failed，!isSuccess
                    if (isFirstLogin) {
                        isFirstLogin = false;
                        StartTime();
                    }
                    // A refused request ends the locate at once: null means the device is offline
                    // and "1" a failed operation; any other reply ends it without a message.
                    mLocationAnimation.cancel();
                    mHandler.removeCallbacksAndMessages(LOCATE_TIMEOUT);
                    im_radar_scan.setTag(R.id.im_radar_dian, false);
                    if (mReturnValue.result == null) {
                        mProgressTextView.stopWordAinmation(R.string.tips_device_no_online, 0, null, false);
                        mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                    } else if ("1".equals(mBraceletReply)) {
                        mProgressTextView.stopWordAinmation(R.string.tips_data_operation_fail, 0, null, false);
                        mProgressTextView.stopWordAinmation(R.string.tips_position_fail, 1000, null, true);
                    }
                }
            }
        }, null);

    }


    /**
     * Only the S520Watch records through the server; other types open the voice screen, while
     * S520Watch or no device falls through to the server recording. A tap while recording cancels
     * it. Otherwise the animation starts, a 300000 ms timeout is queued with RECORD_TIMEOUT and
     * SHX520StartRecord is sent; the recording itself arrives later as a voice pop message handled
     * in configNotification.
     */
    private void record() {
        if (VellezaConfig.getCurDevice() != null && VellezaConfig.getCurDevice().getSupportDeviceType() != VellezaConfig.SupportDeviceType.S520Watch) {
            Intent intent = new Intent(context, VoiceActivity.class);
            intent.putExtra("isLocalMessage", true);
            context.startNewActivityPageToggle(intent);
            return;
        }
        // Cancelling stops the request thread, resets the button animation to its first frame,
        // clears the flag and removes the timeout.
        if ((Boolean) imageButton_recored.getTag(R.id.imageButton_recored)) {
            mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
            mApiExcutor.stopThread(Api.SHX520StartRecord);
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
            imageButton_recored.setTag(R.id.imageButton_recored, false);
            mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
            return;
        }
        // The recording flag set here is what the voice pop message checks before downloading.
        mAnimationDrawable.start();
        imageButton_recored.setTag(R.id.imageButton_recored, true);
        mProgressTextView.setText(R.string.tips_recored_prepare);
        mProgressTextView.startWordAinmation(true);
        imageButton_recored.setTag(R.string.tips_recored_prepare, System.currentTimeMillis());
        Message mMessage = Message.obtain(mHandler, new Runnable() {
            @Override
            public void run() {
                long mLastTime = (Long) imageButton_recored.getTag(R.string.tips_recored_prepare);
                if (System.currentTimeMillis() - mLastTime >= 0) {
                    imageButton_recored.setTag(R.id.imageButton_recored, false);
                    mProgressTextView.stopWordAinmation(R.string.tips_transmission_interrupted, 0, null, true);
                    mApiExcutor.stopThread(Api.SHX520StartRecord);
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                }
            }
        });
        mMessage.obj = RECORD_TIMEOUT;
        mHandler.sendMessageDelayed(mMessage, 300 * 1000);
        mApiExcutor.excuteOnNewThread(Api.SHX520StartRecord, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public boolean isSuccessed(String reply) {
                return super.isSuccessed(reply) && "0".equals(reply);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                // Acceptance keeps the recording flag and switches the text to recording; the
                // timeout stays queued until the voice file arrives.
                if (mReturnValue.isSuccess) {
                    imageButton_recored.setTag(R.id.imageButton_recored, true);
                    mProgressTextView.setText(R.string.tips_recoreding);
                    mProgressTextView.startWordAinmation(true);
                } else {
                    // A refused start clears everything at once; "1" is shown as the device being
                    // offline and any other reply as a failed operation.
                    mHandler.removeCallbacksAndMessages(RECORD_TIMEOUT);
                    imageButton_recored.setTag(R.id.imageButton_recored, false);
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                    if ("1".equals(mReturnValue.result)) {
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

    private MediaPlayer mPlayer;
    /**
     * Once the player is prepared, the text announces playback; when playback completes, the text
     * is closed with the completed message.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer arg0) {
            mProgressTextView.setText(R.string.tips_play_tape);
            mProgressTextView.startWordAinmation(true);
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mProgressTextView.stopWordAinmation(R.string.tips_play_tape_completed, 0, null, true);
        }
    };

    /**
     * Plays a local file once: canPlay is cleared before use, prepare runs synchronously and start
     * follows. Any failure shows the cannot-play text and deletes the file.
     */
    private void startPlaying(String path) {
        if (canPlay) {
            canPlay = false;
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(mOnPreparedListener);
            mPlayer.setOnCompletionListener(mOnCompletionListener);
            try {
                // 1、setDataSource
                mPlayer.setDataSource(path);
                // 2、prepare
                mPlayer.prepare();
                // 3、start
                mPlayer.start();
            } catch (Exception ex) {
                mProgressTextView.stopWordAinmation(R.string.tips_can_not_play_tape, 0, null, true);
                logger.e("startPlaying()", ex.getMessage());
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Stops and releases any player and sets canPlay again, so the next startPlaying is allowed to
     * run.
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
     * Undoes configBluetooth: unbinds the service in popup mode and unregisters the receiver
     * whenever Bluetooth is supported.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (isSupportBlueTooth) {
            if (!isCallSystemBluetooth)
                context.unbindService(conn);
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Results of the three requests started here. Both popup requests first ask the system to make
     * the phone discoverable; unless the user cancels, the device saved in ActionData under the
     * same code is then connected through the service or bonded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The connect request goes to the service as MSG_CONNECT with the device in the
            // bundle; the popup's state text shows connecting until a broadcast reports the
            // outcome.
            case BluetoothPopupWindow.DEVICE_START_CONNECTING:
                if (resultCode != Activity.RESULT_CANCELED) {
                    BluetoothDevice device = mBluetoothPopupWindow.ActionData.get(BluetoothPopupWindow.DEVICE_START_CONNECTING, null);
                    if (device != null && mBluetoothServiceMessenger != null) {
                        Message startCounnectMessage = Message.obtain();
                        // 通知蓝牙服务开始连接设备
                        startCounnectMessage.what = BluetoothService.MSG_CONNECT;
                        Bundle b = new Bundle();
                        b.putParcelable("device", device);
                        startCounnectMessage.setData(b);
                        try {
                            mBluetoothServiceMessenger.send(startCounnectMessage);
                            ProgressTextView tv_state = mBluetoothPopupWindow.getStateView();
                            tv_state.setText(R.string.connecting);
                            tv_state.startWordAinmation(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Bonding goes through ClsUtils; the resulting bond change arrives as
            // ACTION_BOND_STATE_CHANGED.
            case BluetoothPopupWindow.DEVICE_START_PAIRING:
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        BluetoothDevice pairingDevice = mBluetoothPopupWindow.ActionData.get(BluetoothPopupWindow.DEVICE_START_PAIRING, null);
                        if (pairingDevice != null) {
                            ClsUtils.createBond(pairingDevice.getClass(), pairingDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Returning from the system Bluetooth settings reloads the details, so the Bluetooth
            // button follows the watch's state.
            case REQUEST_ENABLE_BT_BY_SYS:
                loadDeviceDetail();
                break;
        }
    }

    /**
     * Opens the app's own Bluetooth popup: it asks the server to turn the watch's Bluetooth on,
     * enables the phone's adapter if needed, shows the popup and restarts discovery. The popup and
     * its listeners are built only once. Without Bluetooth hardware, the progress text says so and
     * nothing is sent.
     */
    private void bluetoothAnti_lost() {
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
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                params.put("Flag", true);
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.isSuccess) {
                    // If the adapter is off and cannot be enabled, a toast reports it and the
                    // popup is not shown.
                    if (!mBluetoothAdapter.isEnabled()) {
                        if (!mBluetoothAdapter.enable()) {
                            ToastUtil.show(context, "蓝牙启动失败!");
                            return;
                        }
                    }
                    if (mBluetoothPopupWindow == null) {
                        // 构建弹出框
                        mBluetoothPopupWindow = new BluetoothPopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mBluetoothPopupWindow.setConnectedDevicOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Try to cancel current connected BT Device
                                try {
                                    if (mBluetoothServiceMessenger != null) {
                                        Message mMessage = Message.obtain();
                                        mMessage.what = BluetoothService.MSG_DISCONNECT;
                                        mBluetoothServiceMessenger.send(mMessage);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mBluetoothPopupWindow.setOnClickScanButtonListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The scan button restarts discovery, cancelling any scan already
                                // running first.
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothAdapter.startDiscovery();
                            }
                        });
                        mBluetoothPopupWindow.setPariedDeviceOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BluetoothDevice pairedDevice = (BluetoothDevice) v.getTag();
                                // Tapping a paired device first requests discoverability for 500
                                // s; the device waits in ActionData under DEVICE_START_CONNECTING
                                // until onActivityResult.
                                Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 500);
                                mBluetoothPopupWindow.ActionData.append(BluetoothPopupWindow.DEVICE_START_CONNECTING, pairedDevice);
                                startActivityForResult(i, BluetoothPopupWindow.DEVICE_START_CONNECTING);
                            }
                        });
                        mBluetoothPopupWindow.setPariedDeviceOnDeleteListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Swipe-delete removes the bond through ClsUtils; the outcome is
                                // kept in isDeviceWantToDelete.
                                BluetoothDevice pairedDevice = (BluetoothDevice) v.getTag();
                                try {
                                    isDeviceWantToDelete = ClsUtils.cancelBondProcess(BluetoothDevice.class, pairedDevice);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mBluetoothPopupWindow.setFoundDevicOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping a found device does the same as a paired one, but under
                                // DEVICE_START_PAIRING, so onActivityResult bonds instead of
                                // connecting.
                                BluetoothDevice foundDevice = (BluetoothDevice) v.getTag();
                                Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 500);
                                mBluetoothPopupWindow.ActionData.append(BluetoothPopupWindow.DEVICE_START_PAIRING, foundDevice);
                                startActivityForResult(i, BluetoothPopupWindow.DEVICE_START_PAIRING);
                            }
                        });
                        mBluetoothPopupWindow.setFocusable(true);
                        mBluetoothPopupWindow.setOutsideTouchable(true);
                        mBluetoothPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bluetooth_bg));
                    }
                    // The popup is centred over the Bluetooth button, and any running scan is
                    // cancelled before a new one starts.
                    mBluetoothPopupWindow.showAtLocation(imageButton_bluetooth, Gravity.CENTER, 0, 0);
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    // 开启扫描
                    mBluetoothAdapter.startDiscovery();

                }
            }

            @Override
            public boolean isSuccessed(String reply) {
                return true;
            }
        }, null);
    }

    /**
     * Handles the one-second ticks started after an automatic login. Once the refresh thread has
     * terminated, or on the fifth tick, it starts babyPosition; otherwise it ticks again.
     * mTimerThread is set only after a refresh has run, so while it is null the ticks continue
     * until the fifth.
     */
    private void updateUI(Message msg) {
        switch (msg.what) {
            case 1:
                testCount++;
                logger.w("登录成功后尝试第"+testCount+"次定位", "The state of mTimerThread:" + (mTimerThread == null ? "TERMINATED" : mTimerThread.getState()));
                if (mTimerThread != null && mTimerThread.getState().equals(Thread.State.TERMINATED)) {
                    mTimerThread = null;
                    babyPosition();
                } else if (testCount == 5) {
                    mTimerThread = null;
                    babyPosition();
                } else {
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the watch's Bluetooth through the server, reading the current state from the button
     * tag and sending its opposite. When switching on succeeds, the button shows as on and the
     * system Bluetooth settings open, and onActivityResult reloads the details on return. Any
     * reply text is toasted.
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
        // The state is read before the request, so the reply is applied against the state at the
        // time of the tap.
        final boolean deviceBluetoothState = (Boolean) imageButton_bluetooth.getTag(R.id.imageButton_bluetooth);
        mApiExcutor.excuteOnNewThread(Api.SHX520BluetoothControl, new ApiAction<String>() {
            @Override
            public String request(int mTimeoutTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                params.put("Flag", !deviceBluetoothState);
                return mNetHelper.invoke(mTimeoutTime, params, String.class, context);
            }

            @Override
            public void response(ReturnValue mReturnValue) {
                if (mReturnValue.result != null)
                    ToastUtil.show(context, mReturnValue.result.toString());
                // Switching off, or any failure, leaves the button off.
                if (mReturnValue.isSuccess) {
                    if (!deviceBluetoothState) {
                        imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, true);
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(intent, REQUEST_ENABLE_BT_BY_SYS);
                    } else {
                        imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                        imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                    }
                } else {
                    imageButton_bluetooth.setTag(R.id.imageButton_bluetooth, false);
                    imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
                }
            }

            @Override
            public boolean isSuccessed(String reply) {
                return true;
            }
        }, null);
    }

    /**
     * Popup listing the connected, paired and found Bluetooth devices. Paired and found devices
     * sit in insertion-ordered maps keyed by address, and a device is in at most one of them:
     * adding it as paired removes it from found, and a paired address is never added as found.
     * Changes show only after notifyDataSetChanged rebuilds the rows.
     */
    private class BluetoothPopupWindow extends PopupWindow implements SlideView.OnSlideListener {

        /**
         * Devices waiting for an activity result, keyed by the request code that started it.
         */
        public SparseArray<BluetoothDevice> ActionData = new SparseArray<BluetoothDevice>();
        private LayoutInflater mLayoutInflater;
        private View contentView;
        private TextView tv_connected_device;
        private LinearLayout ll_has_paired_device;
        private LinearLayout ll_has_found_device;
        private LinearLayout ll_connected_device;
        private BluetoothDeviceListAdapter pairedDeviceAdapter;
        private BluetoothDeviceListAdapter foundDeviceAdapter;
        /**
         * Keyed by MAC address, so a device seen twice replaces its entry instead of being listed
         * twice.
         */
        private LinkedHashMap<String, BluetoothDevice> pairedDevices = new LinkedHashMap<String, BluetoothDevice>();
        private LinkedHashMap<String, BluetoothDevice> foundDevices = new LinkedHashMap<String, BluetoothDevice>();
        /**
         * Request codes for the discoverability requests; onActivityResult uses them to choose
         * between pairing and connecting.
         */
        public static final int DEVICE_START_PAIRING = 0xff;
        public static final int DEVICE_START_CONNECTING = 0xcc;
        private View.OnClickListener mPariedDeviceOnClickListener;
        private View.OnClickListener mFoundDevicOnClickListener;
        private View.OnClickListener mPariedDeviceOnDeleteListener;
        private View.OnClickListener mConnectedDevicOnClickListener;
        private ProgressTextView tv_bluetooth_state;
        /**
         * The one paired row currently slid open; onSlide closes it when another row opens.
         */
        private SlideView mLastSlideViewWithStatusOn;
        private SlideScrollView bluetooth_slidescrollView;
        /**
         * Paired row under the last touch-down; it receives the rest of that gesture.
         */
        private SlideView mFocusedItemView = null;

        private TextView btn_scan;


        public ProgressTextView getStateView() {
            return tv_bluetooth_state;
        }

        public void clearAllDevice() {
            pairedDevices.clear();
            foundDevices.clear();
        }

        /**
         * Shows the device as connected and removes it from both lists; the Bluetooth button
         * switches to its on image.
         */
        public void setConnectDevice(BluetoothDevice p) {
            tv_connected_device.setText(p.getName());
            tv_connected_device.setVisibility(View.VISIBLE);
            tv_connected_device.setTag(p);
            pairedDevices.remove(p.getAddress());
            foundDevices.remove(p.getAddress());
            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_1);
            tv_connected_device.setOnClickListener(mConnectedDevicOnClickListener);
        }

        public void setPariedDeviceOnDeleteListener(View.OnClickListener l) {
            mPariedDeviceOnDeleteListener = l;
        }

        public void setConnectedDevicOnClickListener(View.OnClickListener l) {
            mConnectedDevicOnClickListener = l;
        }

        public void setPariedDeviceOnClickListener(View.OnClickListener l) {
            mPariedDeviceOnClickListener = l;
        }

        public void setFoundDevicOnClickListener(View.OnClickListener l) {
            mFoundDevicOnClickListener = l;
        }

        /**
         * 断开连接的设备移回已配对列表
         */
        public void cancelConnectedDevice(BluetoothDevice p) {
            // Only the currently shown connected device is moved back to paired; for a different
            // address, only the button image is reset.
            BluetoothDevice connected = (BluetoothDevice) tv_connected_device.getTag();
            imageButton_bluetooth.setBackgroundResource(R.drawable.bluetee_btn_0);
            if (connected != null && p.getAddress().equals(connected.getAddress())) {
                tv_connected_device.setText("");
                tv_connected_device.setVisibility(View.GONE);
                addPairedDevice(connected);
            }
        }

        /**
         * Moves a device whose bond was removed from paired to found.
         */
        public void cancelPairedDevice(BluetoothDevice p) {
            pairedDevices.remove(p.getAddress());
            foundDevices.put(p.getAddress(), p);
        }

        public void clearFoundDevice(BluetoothDevice p) {
            foundDevices.remove(p.getAddress());
        }

        /**
         * Adds each device through addPairedDevice, so the same address rules apply; a null set is
         * ignored.
         */
        public void addPairedDevices(Set<BluetoothDevice> devices) {
            if (devices != null) {
                for (BluetoothDevice p : devices) {
                    addPairedDevice(p);
                }
            }
        }

        public void addFoundDevices(Set<BluetoothDevice> devices) {
            if (devices != null) {
                for (BluetoothDevice p : devices) {
                    addFoundDevice(p);
                }
            }
        }

        /**
         * Inflates the layout and finds the views; the click listeners arrive later through the
         * setters and are applied when notifyDataSetChanged builds the rows.
         */
        public BluetoothPopupWindow(Context context, int width, int height) {
            mLayoutInflater = (LayoutInflater) LayoutInflater.from(context);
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

            // Slide gestures on paired rows: on touch-down, the row under the finger is found with
            // pointToView, and every later event of the gesture is forwarded to it.
            bluetooth_slidescrollView.setOnChildViewTouchListener(new SlideScrollView.OnChildViewTouchListener() {
                @Override
                public void onChildViewTouchEvent(MotionEvent ev) {

                    logger.d("onChildViewTouchEvent", ev);

                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        int mX = (int) ev.getRawX();
                        int mY = (int) ev.getRawY();
                        mFocusedItemView = (SlideView) bluetooth_slidescrollView.pointToView(mX, mY, ll_has_paired_device, 1);
                    }

                    if (mFocusedItemView != null) {
                        mFocusedItemView.onRequireTouchEvent(ev);
                    }
                }
            });

            btn_scan = (TextView) contentView.findViewById(R.id.btn_scan);

            ll_has_paired_device.getParent().requestDisallowInterceptTouchEvent(true);

        }

        public void setOnClickScanButtonListener(View.OnClickListener l) {
            btn_scan.setOnClickListener(l);
        }

        public boolean deviceHasFound(BluetoothDevice p) {
            return foundDevices.containsKey(p.getAddress());
        }

        public boolean deviceHasPaired(BluetoothDevice p) {
            return pairedDevices.containsKey(p.getAddress());
        }

        /**
         * Paired addresses are ignored. A known address is replaced only when its name has
         * changed; putting an existing key into a LinkedHashMap keeps its first position.
         */
        public void addFoundDevice(BluetoothDevice p) {
            String addr = p.getAddress();
            if (!deviceHasPaired(p)) {
                if (deviceHasFound(p)) {
                    if (!foundDevices.get(addr).getName().equals(p.getName())) {
                        foundDevices.put(addr, p);
                    }
                } else {
                    foundDevices.put(addr, p);
                }
            }
        }

        /**
         * Takes the device out of found first, then adds or renames it in paired under the same
         * rule as addFoundDevice.
         */
        public void addPairedDevice(BluetoothDevice p) {
            String addr = p.getAddress();
            if (deviceHasFound(p)) {
                foundDevices.remove(addr);
            }
            if (deviceHasPaired(p)) {
                if (!pairedDevices.get(addr).getName().equals(p.getName())) {
                    pairedDevices.put(addr, p);
                }
            } else {
                pairedDevices.put(addr, p);
            }
        }

        /**
         * Rebuilds both lists from the maps. Paired rows are wrapped in a SlideView with a delete
         * holder carrying the device in its tag; they start closed and report slides to onSlide.
         * Found rows are plain. Each row's tag holds its BluetoothDevice, which the click
         * listeners read.
         */
        public void notifyDataSetChanged() {
            ll_has_paired_device.removeAllViewsInLayout();

            for (String addr : pairedDevices.keySet()) {
                BluetoothDevice p = pairedDevices.get(addr);
                SlideView slideView = new SlideView(context);
                LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.item_popupwindow_bluetooth_device, null);
                TextView tv_bluetooth_device_name = (TextView) view.findViewById(R.id.bluetooth_device_name);
                tv_bluetooth_device_name.setText(p.getName());
                view.setOnClickListener(mPariedDeviceOnClickListener);
                view.setTag(p);
                view.setBackgroundResource(R.drawable.bluetooth_device_item_selector);
                RelativeLayout holder = (RelativeLayout) slideView.findViewById(R.id.holder);
                holder.setTag(p);
                slideView.setContentView(view);
                slideView.setOnSlideListener(this);
                holder.setOnClickListener(mPariedDeviceOnDeleteListener);
                slideView.shrink();
                ll_has_paired_device.addView(slideView);
            }

            ll_has_found_device.removeAllViewsInLayout();
            for (String addr : foundDevices.keySet()) {
                BluetoothDevice p = foundDevices.get(addr);
                LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.item_popupwindow_bluetooth_device, null);
                TextView tv_bluetooth_device_name = (TextView) view.findViewById(R.id.bluetooth_device_name);
                tv_bluetooth_device_name.setText(p.getName());
                view.setOnClickListener(mFoundDevicOnClickListener);
                view.setTag(p);
                view.setBackgroundResource(R.drawable.bluetooth_device_item_selector);
                ll_has_found_device.addView(view);
            }
            contentView.invalidate();
        }

        /**
         * Keeps at most one paired row open: opening another closes the previous one.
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

    /**
     * Broad cast receiver
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Updates the Bluetooth UI from system and service broadcasts. Progress goes to the
        // popup's state view in the app's own mode and to the map's progress text in system mode;
        // apart from the connection-state change, the popup is touched only in the app's own mode.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The map's progress text is the default target; in popup mode the popup's state view
            // replaces it.
            ProgressTextView temp = mProgressTextView;
            String action = intent.getAction();
            if (!isCallSystemBluetooth)
                temp = mBluetoothPopupWindow.getStateView();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bd : pairedDevices) {
                    bd.getAddress().equals(device.getAddress());
                }
                // For a device that is not bonded, the signal strength is read and logged when it
                // is negative.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mBluetoothAdapter.getName();
                    mBluetoothAdapter.getState();
                    intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    if (rssi < 0) {
                        // 走到这里有信号值
                        logger.d("rssi", rssi);
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                logger.e(TAG, "-----ACTION_ACL_CONNECTED----");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                logger.e(TAG, "-----ACTION_ACL_DISCONNECTED----");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                logger.i(TAG, "-----ACTION_BOND_STATE_CHANGED----");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceDetail = device.getName() + "\n" + device.getAddress();
                // Bond changes are only logged here.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        logger.d(TAG, "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        logger.d(TAG, "完成配对");
                    case BluetoothDevice.BOND_NONE:
                        logger.d(TAG, "取消配对：" + device.getAddress());
                        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                        break;
                }
            }
            // Discovery start and end are reported in the chosen progress view; the finish message
            // is shown only in popup mode.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (!isCallSystemBluetooth)
                    temp.simpleShowText(R.string.scan_finish, false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                temp.setText(R.string.scanning);
                temp.startWordAinmation(true);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            }
            if (BluetoothService.ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE.equals(action)) {
                // Only state 3 is acted on: the device is shown as connected in the popup, the
                // list is rebuilt and the device name is shown for 3 s.
                int connectStatus = intent.getIntExtra("state", -1);// 手机与蓝牙连接状态
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                switch (connectStatus) {
                    case 3: // 已连接
                        // 更新PopupWindow的Ui
                        logger.i(TAG, "has connected: " + bluetoothDevice.getName());
                        mBluetoothPopupWindow.setConnectDevice(bluetoothDevice);
                        mBluetoothPopupWindow.notifyDataSetChanged();
                        temp.setText(R.string.connection_success);
                        temp.simpleShowText(R.string.connection_success, false);
                        temp.stopWordAinmation(context.getResources().getString(R.string.has_connected_to)
                                + bluetoothDevice.getName(), 3000, null, false);
                        ToastUtil.show(context, R.string.connection_success);

                        break;
                    default:
                        break;
                }
            } else if (BluetoothService.ACTION_BLUETOOTH_CONNECTED.equals(action)) {
                // The service's connected broadcast does the same in popup mode only.
                if (!isCallSystemBluetooth) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    logger.i(TAG, "has connected: " + bluetoothDevice.getName());
                    mBluetoothPopupWindow.setConnectDevice(bluetoothDevice);
                    mBluetoothPopupWindow.notifyDataSetChanged();
                    temp.setText(R.string.connection_success);
                    temp.simpleShowText(R.string.connection_success, false);
                    temp.stopWordAinmation(context.getResources().getString(R.string.has_connected_to)
                            + bluetoothDevice.getName(), 3000, null, false);
                    ToastUtil.show(context, R.string.connection_success);
                }
            } else if (BluetoothService.ACTION_BLUETOOTH_CONNECT_FAIL.equals(action)) {
                // 设备连接失败
                if (!isCallSystemBluetooth) {
                    // A failed connection shows the disconnected text and moves the device back
                    // among the paired ones.
                    BluetoothDevice lastDevice = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    temp.simpleShowText(R.string.disConnected_device, true);
                    // 将断开连接的设备移回已配对设备列表
                    mBluetoothPopupWindow.cancelConnectedDevice(lastDevice);
                    logger.i(TAG, "setText disconnect bt name: " + lastDevice.getName());
                }

            }

            else if (BluetoothService.ACTION_BLUETOOTH_DISCONNECT.equals(action)) {
                // 设备断开连接
                if (!isCallSystemBluetooth) {
                    // A disconnect moves the device back to paired and rebuilds the list, so it
                    // shows again at once.
                    BluetoothDevice lastDevice = intent.getParcelableExtra(BluetoothService.EXTRA_DEVICE);
                    temp.simpleShowText(R.string.disConnected_device, false);
                    // 将断开连接的设备移回已配对设备列表然后显示到界面
                    mBluetoothPopupWindow.cancelConnectedDevice(lastDevice);
                    mBluetoothPopupWindow.notifyDataSetChanged();
                    logger.i(TAG, "setText disconnect bt name: " + lastDevice.getName());
                }

            }

            // With the adapter turned off, popup mode empties both lists; with it turned on, popup
            // mode restarts discovery. System mode only shows the state for 2 s.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                logger.i(TAG, "-----ACTION_STATE_CHANGED----");

                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    if (!isCallSystemBluetooth) {
                        temp.simpleShowText(R.string.bluetooth_state_off, false);
                        mBluetoothPopupWindow.clearAllDevice();
                        mBluetoothPopupWindow.notifyDataSetChanged();
                    } else
                        temp.stopWordAinmation(R.string.bluetooth_state_off, 2000, null, true);
                } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    if (!isCallSystemBluetooth) {
                        temp.simpleShowText(R.string.bluetooth_state_on, false);
                        mBluetoothAdapter.startDiscovery();
                    } else
                        temp.stopWordAinmation(R.string.bluetooth_state_on, 2000, null, true);
                }
            }
        }
    };

    /**
     * Callback from map_menu, set through setCallback in onCreateView; it hides both left menus.
     */
    @Override
    public void function() {
        if (menu_left.isShown() || menu_left582.isShown()) {
            menu_left582.setVisibility(View.GONE);
            menu_left.setVisibility(View.GONE);
        }
    }

    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Messages of the phone-location flow. Message 1 carries the phone position from
         * onLocationChanged: it cancels the 30 s timeout (message 3), closes the dialog and starts
         * navigation from the phone to the watch's last location with the reverse-geocoded
         * address. Message 2 shows the Bluetooth disconnect alarm, whose cancel button stops
         * playback and vibration. Message 3 is the timeout queued by init.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hander.removeMessages(3);
                    context.stopProgressDialog();
                    Bundle b = new Bundle();
                    LatLng m_sp = msg.getData().getParcelable("mypoint");
                    Intent intent = new Intent(context, SimpleGPSNaviActivity.class);
                    Device temp = VellezaConfig.getCurDevice();
                    if (temp == null) {
                        ToastUtil.show(context, "未获取到设备信息");
                        return;
                    }
                    LatLng sp = new LatLng(temp.LastLocation.OffsetLat, temp.LastLocation.OffsetLng);
                    intent.putExtra("my_LatLng", m_sp);
                    intent.putExtra("watch_LatLng", sp);
                    intent.putExtra("addressName", addressName);
                    startActivity(intent);
                    break;
                // The alarm's cancel button clears canPlay before stopPlaying, which sets it
                // again.
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("蓝牙断开报警");
                    builder.setMessage("手机与手表蓝牙断开连接，请注意！");
                    builder.setNegativeButton("取消报警", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            canPlay = false;
                            stopPlaying();
                            if (vibrator != null)
                                vibrator.cancel();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case 3:
                    context.stopProgressDialog();
                    ToastUtil.show(context, "无法定位到您当前位置");
                    break;
            }
        }
    }

    /**
     * 初始化定位
     */
    private void init() {
        // Starts a one-shot, high-accuracy phone location that refuses mock locations, after
        // discarding any earlier client; the fix goes to onLocationChanged. Message 3 is queued
        // for 30 s on every call and removed by message 1.
        deactivate();
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();


        }
        hander.sendEmptyMessageDelayed(3, 30000);
    }

    /**
     * 根据经纬度获取详细地址
     */
    private GeocodeSearch.OnGeocodeSearchListener GeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        // Sets addressName to the formatted address plus the "nearby" suffix when the search
        // succeeds (code 0 and a complete result), and to the no-data text otherwise; exceptions
        // are only logged.
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            try {
                addressName = context.getString(R.string.tips_no_data);
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {

                        addressName = result.getRegeocodeAddress().getFormatAddress() + getString(R.string.nearby);
                    }
                }

            } catch (Exception ex) {
                logger.e("onRegeocodeSearched()", ex);
            }

        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {

        }
    };

    /**
     * Downloads path to savePath with a GET and a 5 s connect timeout, creating the parent
     * folders. Only status 200 yields a file; any other status, or any exception, returns null.
     * The buffer is available() plus 1024 bytes, the loop sleeps 20 ms after each chunk, and the
     * finally block closes the streams and disconnects on every path.
     */
    public File downLoad(String path, String savePath) {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            if (code == 200) {
                is = conn.getInputStream();
                int length = is.available();
                File file = new File(savePath);
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[length + 1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    Thread.sleep(20);
                }
                fos.flush();
                fos.close();
                is.close();
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    private void showCalendarPopupwidow() {

    }

}
