/*
 * Plays back a watch's location history on a Google map. The header button opens a popup where a
 * start and end time are picked, and its OK button loads the track for that span on a worker
 * thread; playback then steps through the points one segment at a time, drawing a line, placing
 * markers and sliding an animated walking figure over the map. The track is kept twice, as the raw
 * points and as the points returned by GaodeTraceUtil's correction query, and totlaLatlngList
 * holds whichever of the two the rectify toggle selects. moveFromAt drives playback and calls
 * itself for the next segment, either from a delayed handler task in manual zoom mode or from the
 * end of a camera move and figure animation in auto zoom mode, and it stops once isRuning is
 * false. Playback flags, the headings in MoveRotationArray and the current marker and polyline are
 * shared fields that the restart, finish, close and new-query paths reset, and playGeneration lets
 * stale camera callbacks see that their run was replaced.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.Constant;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.GaodeTraceUtil;
import cc.velleza.zhongxing.s520watch.utils.GoogleApiUtils;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.DateTimePicker;
import cc.velleza.zhongxing.s520watch.view.ProgressTextView;

import com.amap.api.trace.TraceLocation;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GoogleHistoryRouteFragment extends BaseMapFragment implements
        GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraMoveListener {
    /**
     * Base time added inside each figure animation's duration formula; the result is clamped to
     * between 100 ms and MaxMovementDurration, which is three times this value, 2400 ms.
     */
    private static final int MinMovementDurration = 800;
    private static final int MaxMovementDurration = (int) (MinMovementDurration * 3);

    /**
     * Whether playback was advancing when onPause paused it, so that onResume can resume it; reset
     * to false after every resume.
     */
    private boolean beforePausePlayState;

    private LinearLayout ll_progress_container;

    /**
     * Most recent point marker of the playback; each step adds a new one at the segment end and
     * turns the previous one into a heading arrow.
     */
    private Marker mMoveMarker;
    /**
     * Marker at the device's last location; ClearMap nulls it because clearing the map removes it,
     * so initDeviceInMap then builds a new one.
     */
    private Marker mDeviceMarker;
    /**
     * 轨迹移动,小车所在的位置好
     */
    private LatLng babyLatlng;
    /**
     * Index in totlaLatlngList of the start of the segment being animated; resuming continues from
     * the next index.
     */
    private int curBabyPosition;
    private AnimationDrawable currentBabyAnimationDrawable;
    private Polyline currentPolyline;
    private PolylineOptions currentPolylineOptions;

    private TextView pop_play_finished;
    private ProgressBar pb_play_progress;

    /**
     * Figure animator of the auto-zoom step in progress; cancel() stops it.
     */
    private ValueAnimator va;

    /**
     * Headings in degrees. With n raw points, slots 0..n-1 belong to the raw track's segments and
     * slots n..2n-1 belong to corrected points, preset to -1 to mean not yet computed; rebuilt for
     * each query and nulled by finish and close.
     */
    private float[] MoveRotationArray;

    /**
     * Set once the correction query reports its final batch; until then each moveFromAt call in
     * rectify mode reloads totlaLatlngList from rectifyTrackData, so playback sees newly arrived
     * points.
     */
    private boolean isQueryRectifyTrackFinished;

    private Button btn_showLine;

    private Button btn_manual_zoom_map;

    private Button btn_rectify_track;

    /**
     * Point the camera was last centred on for playback; set at the first point and whenever a
     * segment start leaves the visible margin.
     */
    private LatLng lastCameraCenter = null;

    private TextView progress_text;

    /**
     * Short banner telling the user which mode a toggle switched to.
     */
    private ProgressTextView mSnackBar;

    /**
     * Inflater kept from onCreateView and reused for the info window and popup layouts.
     */
    private LayoutInflater layoutInflater;

    /**
     * 获取轨迹数据开始日期
     */
    protected String startDateStr;
    /**
     * 获取轨迹数据结束日期
     */
    protected String endDateStr;
    /**
     * Time texts in the popup; their text becomes the span sent to the server when OK is pressed.
     */
    private TextView txt_start_time;
    private TextView txt_end_time;
    private Button btn_select_start_time;
    private Button btn_select_end_time;

    /**
     * Points being played, holding a copy of either orginTrackData or rectifyTrackData depending
     * on isRectifyTrack; the rectify toggle and the correction listener rewrite it, and the close
     * button empties it.
     */
    protected List<LatLng> totlaLatlngList = new ArrayList<LatLng>();

    private TextView textView_title;

    private View playBackSettingView;
    private PopupWindow window;

    /**
     * Date-time picker layout inflated once and reused; popTimePicker detaches it from its
     * previous dialog before each use.
     */
    private ViewGroup timepickerview;

    /**
     * Overlay view carrying the walking-figure animation, placed in screen pixels over the map
     * rather than drawn as a marker.
     */
    private View baby_view;

    /**
     * 地图缩放级别,这个值用来保存,如果页面再次刷新和点击标注的时候,不会变小
     */
    float zoom = 14f;

    /**
     * Container emptied and released by cancel().
     */
    private LinearLayout mRootParent = null;

    private LinearLayout view_map;

    LinearLayout view_Bootom_Tool;

    /**
     * Whether the drawn route line is visible; the polyline is built either way and only its
     * visible flag follows this.
     */
    private Boolean isShowingLine;
    /**
     * Time string of each raw point, taken from field 4 of its record, used as the marker title
     * when the raw track plays.
     */
    private List<String> locationTimeList = new ArrayList<String>();

    private Button btn_select_time_no;

    private Button btn_select_time_ok;

    private ImageButton button_cancle;

    private ImageButton btn_more;

    /**
     * isRuning means playback is advancing; isContinue means a loaded track is on screen, which
     * decides whether onPause pauses it or just clears the map.
     */
    boolean isRuning = false;
    boolean isContinue = false;

    /**
     * True while the settings popup is open; the popup's dismiss listener clears it and restores
     * the open icon.
     */
    private boolean pinkflag = false;

    /**
     * Speed slider: progress 0 is slowest and 100 fastest, since every duration formula uses 100
     * minus progress.
     */
    SeekBar SeekBat_PlaySpeed;

    Button Btn_Play;

    Button btn_revPlay;

    Button btn_Fin;

    /**
     * Format used for the picker texts, the default span and the times sent to the server.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DateFormat dateFormat_en = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");

    private ProgressDialog pd;

    /**
     * Reverse-geocoded address of the device's last location, filled by getAddressByGoogle on a
     * worker thread and shown in the device info window; cleared on each resume.
     */
    private String str_point;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the first onResume's delayed IMG_setting call opens
        // the time popup once.
        ischeck_set = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * task1 is the pending manual-zoom step posted to mHandler; task2 wires the play, restart and
     * finish buttons and is run on the UI thread once a track is ready.
     */
    Runnable task1;

    Runnable task2;
    /**
     * Screen-dim wake lock acquired in onResume and released in onPause, so the screen stays on
     * while the page is shown.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager pm;

    /**
     * Opens the settings popup automatically by clicking btn_more, only while ischeck_set is set,
     * then clears the flag so later resumes do not open it again.
     */
    public void IMG_setting() {
        if (ischeck_set) {
            // 打开对话框进行时间选择
            btn_more.performClick();
            btn_more.setOnClickListener(new IMG_btn_setting());
            ischeck_set = false;
        }
    }

    /**
     * Marks the fragment as using Google maps through the inherited mapServiceType.
     */
    public GoogleHistoryRouteFragment() {
        this.mapServiceType = Constant.MapServiceType_Google;
    }

    /**
     * 隐藏MapView
     */
    public final static int NOTIFICATION_HIDE_MAPVIEW = 0xEEEEFF01;

    private boolean ischeck_set = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        //这行代码,试试能不能恢复view
        initPreviousPage();
        // The root view is inflated only once and reused when the view is recreated, so the
        // lookups below find the same widgets.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_historyroute, null);
        }
        //检测谷歌地图是否安装
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        GooglePlayServicesUtil.showErrorDialogFragment(isAvailable, context, 0);

        layoutInflater = inflater;
        view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
        mRootParent = (LinearLayout) rootView.findViewById(R.id.root_parent);
        mSnackBar = (ProgressTextView) rootView.findViewById(R.id.mSnackBar);
        ((GradientDrawable) mSnackBar.getBackground()).setColor(0xCF241F1F);
        mSnackBar.setVisibility(View.GONE);

        pb_play_progress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        ll_progress_container = (LinearLayout) rootView.findViewById(R.id.ll_progress_container);
        pop_play_finished = (TextView) rootView.findViewById(R.id.pop_play_finished);
        btn_showLine = (Button) rootView.findViewById(R.id.btn_showLine);
        btn_manual_zoom_map = (Button) rootView.findViewById(R.id.btn_manual_zoom_map);
        btn_rectify_track = (Button) rootView.findViewById(R.id.btn_rectify_track);

        /* 人 的 AnimationDrawable */
        BabyAnimationDrawables[0] = new AnimationDrawable();
        // Two looping two-frame walk cycles at 80 ms per frame: chanageBabyBearing uses index 1
        // when the figure heads right on screen and index 0 otherwise, including straight up or
        // down.
        BabyAnimationDrawables[0].addFrame(context.getResources().getDrawable(R.drawable.baby_run3), 80);
        BabyAnimationDrawables[0].addFrame(context.getResources().getDrawable(R.drawable.baby_run4), 80);
        BabyAnimationDrawables[0].setOneShot(false);
        BabyAnimationDrawables[1] = new AnimationDrawable();
        BabyAnimationDrawables[1].addFrame(context.getResources().getDrawable(R.drawable.baby_run1), 80);
        BabyAnimationDrawables[1].addFrame(context.getResources().getDrawable(R.drawable.baby_run2), 80);
        BabyAnimationDrawables[1].setOneShot(false);
        currentBabyAnimationDrawable = BabyAnimationDrawables[0];

        baby_view = rootView.findViewById(R.id.baby_view);

        /** 设置成AnimationDrawable */
        baby_view.setBackgroundDrawable(currentBabyAnimationDrawable);
        baby_view.setVisibility(View.GONE);

        // Saved toggles are read as nullable Booleans so a null result falls back to its default:
        // line shown, auto zoom, corrected track.
        isShowingLine = VellezaConfig.get(VellezaConfig.Config.IsHistoryRoutePlayingShowLine, boolean.class);
        isShowingLine = isShowingLine == null ? true : isShowingLine;
        isManualZoomMap = VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteManualZoomMap, boolean.class);
        isManualZoomMap = isManualZoomMap == null ? false : isManualZoomMap;
        isRectifyTrack = VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteRectifyTrack, boolean.class);
        isRectifyTrack = isRectifyTrack == null ? true : isRectifyTrack;

        // Each of these sets its toggle button's icon from the current flag.
        onChanageHistoryRoutePlayMode();
        onChanageHistoryRouteZoomMapMode();
        onChanageHistoryRouteRectifyMode();

        btn_showLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingLine = !isShowingLine;
                onChanageHistoryRoutePlayMode();
                VellezaConfig.put(VellezaConfig.Config.IsHistoryRoutePlayingShowLine, isShowingLine);
            }
        });

        btn_manual_zoom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isManualZoomMap = !isManualZoomMap;
                onChanageHistoryRouteZoomMapMode();
                VellezaConfig.put(VellezaConfig.Config.IsHistoryRouteManualZoomMap, isManualZoomMap);
                mSnackBar.setText(isManualZoomMap ? R.string.tips_manual_zoom_map_mode : R.string.tips_auto_zoom_map_mode);
                mSnackBar.startWordAinmation(false, 800, 800, mSnackBar.getText().toString(), 0, null, true);
                // Switching zoom mode while the playback tools are shown restarts the track from
                // its first point, since the two modes advance by different mechanisms.
                if (view_Bootom_Tool.getVisibility() == View.VISIBLE)
                    btn_revPlay.performClick();
            }
        });

        btn_rectify_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRectifyTrack = !isRectifyTrack;
                onChanageHistoryRouteRectifyMode();
                VellezaConfig.put(VellezaConfig.Config.IsHistoryRouteRectifyTrack, isRectifyTrack);

                // Picks the list for the new mode; rectifyTrackData may hold only part of the
                // track if the correction query is still running.
                List<LatLng> curDatas = isRectifyTrack ? rectifyTrackData : orginTrackData;

                mSnackBar.setText(isRectifyTrack ? R.string.tips_play_rectified_trace : R.string.tips_play_origin_trace);

                mSnackBar.startWordAinmation(false, 800, 800, mSnackBar.getText().toString(), 0, null, true);

                // When the chosen list is still empty only the flag, icon and banner change;
                // otherwise the list replaces the played points and playback restarts through
                // btn_revPlay.
                if (curDatas.size() > 0) {
                    isRuning = false;
                    //剔除掉原来的totalLatlngList
                    totlaLatlngList.clear();
                    totlaLatlngList.addAll(curDatas);

                    // Hides the old info window before the restart, whose ClearMap then removes
                    // the markers.
                    if (null != mMoveMarker)
                        mMoveMarker.hideInfoWindow();

                    btn_revPlay.performClick();
                }
            }
        });
        /* Init map view */
        mGoogleMapView = new MapView(context);
        // The MapView is built in code and added with both dimensions set to -1, which is
        // MATCH_PARENT, so it fills view_map.
        view_map.addView(mGoogleMapView, -1, -1);
        onGoogleMapViewCreate(savedInstanceState);

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // Hiding the map view on this notification is skipped while the fragment is hidden; the
        // callback returns true in both cases.
        mOnNotificationListener.configNotification(NOTIFICATION_HIDE_MAPVIEW, this, new ActionCallBack() {

            @Override
            public boolean call() {
                if (isHidden()) return true;
                mGoogleMapView.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        SeekBat_PlaySpeed = (SeekBar) rootView.findViewById(R.id.SeekBat_PlaySpeed);

        view_Bootom_Tool = (LinearLayout) rootView.findViewById(R.id.view_Bootom_Tool);
        view_Bootom_Tool.setVisibility(View.GONE);
        Btn_Play = (Button) rootView.findViewById(R.id.Btn_Play);
        btn_revPlay = (Button) rootView.findViewById(R.id.btn_revPlay);
        btn_Fin = (Button) rootView.findViewById(R.id.btn_Fin);
        progress_text = (TextView) rootView.findViewById(R.id.progress_text);
        button_cancle = (ImageButton) rootView.findViewById(R.id.button_cancle);

        // Close button: stops playback and empties every track list, including totlaLatlngList and
        // the correction state, then redraws only the device marker and hides the figure 150 ms
        // later.
        button_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isRuning = false;
                isContinue = false;
                currentPolyline = null;
                currentPolylineOptions = null;
                lastCameraCenter = null;
                babyLatlng = null;
                mMoveMarker = null;
                MoveRotationArray = null;

                locationTimeList.clear();
                orginTrackData.clear();
                rectifyTrackData.clear();
                totlaLatlngList.clear();
                isQueryRectifyTrackFinished = false;
                GaodeTraceUtil.reset();

                view_Bootom_Tool.setVisibility(View.GONE);
                ll_progress_container.setVisibility(View.GONE);
                ClearMap();
                initDeviceInMap();

                currentBabyAnimationDrawable.stop();
                baby_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baby_view.setVisibility(View.GONE);
                    }
                }, 150);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return rootView;
    }

    @Override
    public void initNavBar(View rootView) {
        super.initNavBar(rootView);
        textView_title = (TextView) rootView.findViewById(R.id.title);
        textView_title.setText(context.getResources().getString(R.string.history_route));
        btn_more = (ImageButton) rootView.findViewById(R.id.right_imgbtn);
        btn_more.setBackgroundDrawable(null);
        btn_more.setImageResource(R.drawable.gj_open);
        btn_more.setVisibility(View.VISIBLE);
        btn_more.setOnClickListener(new IMG_btn_setting());


        // Coming from either map page, the root's left margin is set to zero.
        if (
                (MapFragment.class.equals(ComeFrom)
                        ||
                        GoogleMapFragment.class.equals(ComeFrom)


                )) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();

            layoutParams.leftMargin = 0;
        }
        rootView.findViewById(R.id.left_imgbtn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.base_btn_left).setVisibility(View.GONE);
        // The back arrow stops playback and clears the map through cancel() before leaving the
        // page.
        rootView.findViewById(R.id.left_imgbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                context.onBackPressed();
            }
        });
    }

    @Override
    public void onCameraMove() {
        // Records the zoom on every camera move so later steps reuse it, and keeps the figure over
        // its map point while the map moves, since the figure is a view placed in screen pixels.
        zoom = mGoogleMap.getCameraPosition().zoom;
        if (null != babyLatlng && view_Bootom_Tool.getVisibility() == View.VISIBLE) {
            moveBaby(babyLatlng);
        }
    }

    @Override
    public void onPause() {
        // A running track is paused through Btn_Play so its icon and state stay in step; with no
        // loaded track the map is simply cleared.
        mWakeLock.release();
        if (isContinue) {
            beforePausePlayState = isRuning;
            if (isRuning) {
                Btn_Play.performClick();
            }
        } else {
            ClearMap();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        mWakeLock.acquire();
        super.onResume();
        // A track that was advancing at pause resumes 150 ms after the page resumes, through the
        // same play button.
        if (isContinue && beforePausePlayState) {
            Btn_Play.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Btn_Play.performClick();
                }
            }, 150);
        }
        beforePausePlayState = false;
        str_point = "";
        if (null != btn_more) {
            // 1800 ms after resuming, IMG_setting may open the time popup; it does so only on the
            // first resume after onCreate.
            btn_more.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IMG_setting();
                }
            }, 1800);
        }
        // The address lookup runs off the UI thread; getAddressByGoogle ignores the two arguments
        // and reads the current device's location itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getAddressByGoogle(0, 0);
            }
        }).start();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Map listeners and the device marker are set up only once a GoogleMap instance exists.
        if (mGoogleMap != null)
            initMapView();
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Only the device marker gets this custom window; returning null for playback markers
        // makes the map ask getInfoContents, which also returns null, so those markers show the
        // default window with their title.
        if (!arg0.equals(mDeviceMarker)) return null;
        View popupwindow_deviceinfo = layoutInflater.inflate(R.layout.popupwindow_deviceinfo, null);

        TextView pop_device_address = (TextView) popupwindow_deviceinfo.findViewById(R.id.pop_device_address);
        TextView pop_device_power = (TextView) popupwindow_deviceinfo.findViewById(R.id.pop_device_power);
        TextView pop_device_loc_time = (TextView) popupwindow_deviceinfo.findViewById(R.id.pop_device_loc_time);
        ImageView pop_device_power_state = (ImageView) popupwindow_deviceinfo.findViewById(R.id.pop_device_power_state);
        ImageView pop_device_loc_type = (ImageView) popupwindow_deviceinfo.findViewById(R.id.pop_device_loc_type);

        Device curDevice = VellezaConfig.getCurDevice();
        if (curDevice != null) {

            // The address line stays blank when the lookup gave nothing or the literal text null.
            if (!TextUtils.isEmpty(str_point) && !"null".equalsIgnoreCase(str_point)) {
                pop_device_address.setText(str_point);
            } else {
                pop_device_address.setText("");
            }
            // LocationType 1 shows the GPS icon; any other type shows the other location icon.
            if (curDevice.LastLocation.LocationType == 1) {

                pop_device_loc_type.setImageResource(R.drawable.gps_dw);
            } else {
                pop_device_loc_type.setImageResource(R.drawable.jz_dw);
            }

            pop_device_loc_time.setText(DateUtil.getDateString(curDevice.LastLocation.getGpsTime()));

            int electricity = curDevice.LastLocation.Electricity;
            pop_device_power.setText(electricity + "%");
            // Battery buckets are 0, 1 to 10, 11 to 20, 21 to 40, 41 to 60, 61 to 80 and 81 to
            // 100; a value outside 0 to 100 sets no icon. For example, 35 falls in 21 to 40 and
            // shows power_2.
            if (electricity == 0) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_dw);
            } else if (electricity > 0 && electricity <= 10) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_0);
            } else if (10 < electricity && electricity <= 20) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_1);
            } else if (20 < electricity && electricity <= 40) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_2);
            } else if (40 < electricity && electricity <= 60) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_3);
            } else if (60 < electricity && electricity <= 80) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_4);
            } else if (80 < electricity && electricity <= 100) {
                pop_device_power_state.setBackgroundResource(R.drawable.power_5);
            }
        }
        return popupwindow_deviceinfo;
    }

    /**
     * 计算两点的偏移角度
     *
     * @param projection    map projection
     * @param curLatLng     当前点的经纬度
     * @param compareLatLng 比较的点的经纬度
     */
    private void calculateAngle(Projection projection, LatLng curLatLng, LatLng compareLatLng, int curLatlgnIndex) {
        // Stores at MoveRotationArray[curLatlgnIndex] the heading from curLatLng to compareLatLng
        // in screen pixels. asin(dy / distance) gives -90 to 90 degrees with y growing downward,
        // and the quadrant checks extend it to 0 to 360 clockwise from screen east: right is 0,
        // down 90, left 180, up 270. For example, a point 30 px right and 40 px up gives
        // asin(-40/50), about -53.13, plus 360, so about 306.87.
        Point curPoint = projection.toScreenLocation(curLatLng);
        Point comparePoint = projection.toScreenLocation(compareLatLng);
        double distance = Math.sqrt(Math.pow(curPoint.x - comparePoint.x, 2) + Math.pow(curPoint.y - comparePoint.y, 2));
        double degrees = 0;
        if (distance != 0) {
            double PI = Math.PI;
            //定义Math.sin，弧度值转换角度值
            double distanceOfY = comparePoint.y - curPoint.y;
            double curPoint2ComparePointDegreesSinValue = distanceOfY / distance;
            double curPoint2ComparePointDegrees = Math.asin(curPoint2ComparePointDegreesSinValue);

            if (comparePoint.x < curPoint.x || comparePoint.y < curPoint.y) {
                if (comparePoint.x < curPoint.x && comparePoint.y >= curPoint.y) {

                    curPoint2ComparePointDegrees = PI - curPoint2ComparePointDegrees;
                } else if (comparePoint.x < curPoint.x && comparePoint.y <= curPoint.y) {
                    curPoint2ComparePointDegrees = PI - curPoint2ComparePointDegrees;
                } else if (comparePoint.x >= curPoint.x && comparePoint.y <= curPoint.y) {
                    curPoint2ComparePointDegrees = PI * 2 + curPoint2ComparePointDegrees;
                }
            }
            curPoint2ComparePointDegrees = curPoint2ComparePointDegrees * 180 / PI;
            degrees = curPoint2ComparePointDegrees;
        } else {
            // Two points on the same pixel have no direction, so the previous slot's heading is
            // reused; slot 0 keeps 0.
            if (0 != curLatlgnIndex) {
                degrees = MoveRotationArray[curLatlgnIndex - 1];
            }
        }
        MoveRotationArray[curLatlgnIndex] = (float) degrees;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning false keeps the map's default marker click handling, which shows the marker's
        // info window and moves the camera to it.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Removes and destroys the MapView and nulls it; moveFromAt checks for null before doing
        // any map work.
        if (view_map != null) {
            view_map.removeAllViews();
        }
        if (mGoogleMapView != null)
            mGoogleMapView.onDestroy();
        mGoogleMapView = null;
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, pending steps are removed, the map is cleared and the container
        // is released.
        cancel();
    }

    /**
     * Removes pending task1 and task2 callbacks, stops playback and the figure animator, clears
     * the map, and empties and releases mRootParent; used on view destruction and by the back
     * arrow.
     */
    private void cancel() {
        if (null != task1 && null != mHandler) {
            mHandler.removeCallbacks(task1);
        }
        if (null != task2 && null != mHandler) {
            mHandler.removeCallbacks(task2);
        }
        isRuning = false;
        ClearMap();
        if (null != mRootParent) {
            mRootParent.removeAllViews();
        }
        if (null != va) va.cancel();
        mRootParent = null;
    }

    @Override
    protected boolean onScrollToMenu() {
        // Dismisses the settings popup when the side menu opens, then reports the event as
        // handled.
        if (null != window && window.isShowing())
            window.dismiss();
        return true;
    }

    /* History route config */
    Boolean isManualZoomMap;
    /**
     * Mode flags are read from saved config in onCreateView and stay null until then.
     */
    Boolean isRectifyTrack;
    private AnimationDrawable[] BabyAnimationDrawables = new AnimationDrawable[2];
    /**
     * Screen position of the map view, cached on first use while Y is still 0 and subtracted when
     * placing the figure.
     */
    private int mMapViewPointX;
    private int mMapViewPointY;
    //-------------------------------------------------------------------------------------------------------------------------------------------

    public class IMG_btn_setting implements View.OnClickListener {

        /**
         * Opens the settings popup below the header button. A click while pinkflag is still set
         * only restores the open icon; otherwise the popup opens only if the host activity is in
         * front and a current device exists.
         */
        @Override
        public void onClick(View v) {
            if (pinkflag) {
                btn_more.setImageResource(R.drawable.gj_open);
                pinkflag = false;
                logger.w("btn_more", "这段代码永远不会执行!");
                return;
            }
            btn_more.setImageResource(R.drawable.gj_close);
            pinkflag = true;

            if (context != RunningTaskUtils.getCurrentRunningActivity()) {
                logger.w("doPlayBack()", "当前Activity不是宿主Activity!");
                return;
            }

            if (VellezaConfig.getCurDevice() == null) {
                ToastUtil.show(context, R.string.tips_no_device);
                return;
            }

            // The settings layout is inflated once and reused, while a new PopupWindow wraps it on
            // each open.
            if (null == playBackSettingView)
                playBackSettingView = layoutInflater.inflate(R.layout.pop_view, null);

            ((TextView) playBackSettingView.findViewById(R.id.txt_dev_name)).setText(VellezaConfig.getCurDevice().DeviceName);
            window = new PopupWindow(rootView);

            window.setContentView(playBackSettingView);

            window.setAnimationStyle(R.style.popwin_anim_style);

            window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // With focusable and outside-touchable set and a background drawable given, a touch
            // outside the popup dismisses it, and the dismiss listener resets the icon and flag.
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new BitmapDrawable());

            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pinkflag = false;
                    btn_more.setImageResource(R.drawable.gj_open);
                }
            });

            txt_start_time = ((TextView) playBackSettingView.findViewById(R.id.txt_start_time));
            txt_end_time = ((TextView) playBackSettingView.findViewById(R.id.txt_end_time));

            //---------------------------------设定显示的时间----------------------

            View.OnClickListener timeClickListener = new View.OnClickListener() {

                // Tapping a time text opens the picker for that text; each select button opens it
                // for its matching text.
                public void onClick(View v) {
                    if (!(v instanceof Button)) {
                        popTimePicker((TextView) v);
                    } else if (v.getId() == R.id.btn_select_start_time) {
                        popTimePicker(txt_start_time);
                    } else if (v.getId() == R.id.btn_select_end_time) {
                        popTimePicker(txt_end_time);

                    }

                }

            };
            txt_start_time.setOnClickListener(timeClickListener);
            txt_end_time.setOnClickListener(timeClickListener);
            btn_select_start_time = (Button) playBackSettingView.findViewById(R.id.btn_select_start_time);
            btn_select_start_time.setOnClickListener(timeClickListener);
            btn_select_end_time = (Button) playBackSettingView.findViewById(R.id.btn_select_end_time);
            btn_select_end_time.setOnClickListener(timeClickListener);

            // 设定默认的时间段: 结束时间为最后定位时间(早于2009年则为当前时间), 开始时间为其前五个小时
            try {
                // DateFormat.parse reads only the leading text that fits the HH:mm pattern, so the
                // literal's trailing seconds are ignored. The five hours come to 5*60*60*1000 =
                // 18,000,000 ms. Any exception here, such as a missing last location, is logged
                // and leaves the texts unchanged.
                Date lastSateliteTime = VellezaConfig.getCurDevice().LastLocation.getGpsTime();
                if (!lastSateliteTime.after(dateFormat.parse("2009-1-1 00:00:00"))) {
                    lastSateliteTime = new Date();
                }
                Date endDate = lastSateliteTime;
                Date startDate = new Date(lastSateliteTime.getTime() - 5 * 60 * 60 * 1000L);

                endDateStr = dateFormat.format(endDate);
                startDateStr = dateFormat.format(startDate);
                txt_end_time.setText(endDateStr);
                txt_start_time.setText(startDateStr);
            } catch (Exception e) {
                logger.e("initDefaultDate()", e);
            }

            // The label columns get the wider of the two label widths plus 5 px so the rows line
            // up, and both time texts take the end text's width plus 5 px.
            TextView textView_start_time = (TextView) ((ViewGroup) txt_start_time.getParent()).getChildAt(0);
            TextView textView_end_time = (TextView) ((ViewGroup) txt_end_time.getParent()).getChildAt(0);
            int width = Math.max(ScreenUtils.getTextDisplayWidth(textView_start_time), ScreenUtils.getTextDisplayWidth(textView_end_time));
            textView_start_time.getLayoutParams().width = width + 5;
            textView_end_time.getLayoutParams().width = width + 5;
            txt_end_time.getLayoutParams().width = ScreenUtils.getTextDisplayWidth(txt_end_time) + 5;
            txt_start_time.getLayoutParams().width = txt_end_time.getLayoutParams().width;

            btn_select_time_ok = (Button) playBackSettingView.findViewById(R.id.btn_select_time_ok);
            btn_select_time_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closes the popup, captures the projection later used for the raw headings,
                    // reads the chosen span and shows a cancelable progress dialog before loading.
                    window.dismiss();

                    final Projection mProjection = mGoogleMap.getProjection();

                    startDateStr = txt_start_time.getText().toString();
                    endDateStr = txt_end_time.getText().toString();

                    String title = context.getResources().getString(R.string.load_trace_data);
                    String message = context.getResources().getString(R.string.load_trace_data_wait);
                    pd = ProgressDialog.show(context, title, message, true);
                    pd.setCancelable(true);

                    // A track still playing is stopped first, so no step of it reads the lists
                    // that the loader below refills.
                    isRuning = false;
                    playGeneration++;
                    mHandler.removeCallbacksAndMessages(null);
                    if (va != null) va.cancel();
                    // isRuning is set back to true before loading so that the first moveFromAt
                    // call after loading advances; isContinue marks a loaded session for onPause.
                    isRuning = true;
                    isContinue = true;
                    orginTrackData.clear();
                    rectifyTrackData.clear();
                    isQueryRectifyTrackFinished = false;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Without a serial number a toast is shown and loading stops.
                                String curDeviceSerialnumber = VellezaConfig.getCurDeviceSerialnumber();
                                if (curDeviceSerialnumber == null || "".equals(curDeviceSerialnumber)) {
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            String text = context.getResources().getString(R.string.tips_no_device);
                                            ToastUtil.show(context, text);
                                            pd.dismiss();
                                        }
                                    });
                                    return;
                                }
                                // The request body uses single-quoted keys; %S upper-cases the
                                // serial number, and the times go as the picker's yyyy-MM-dd HH:mm
                                // text.
                                String result = mNetHelper.invoke(Api.GetDeviceTraceDataStr_V2,
                                        String.format("{'Sreialnumber':'%S','StartTime':'%s','EndTime':'%s'}",
                                                curDeviceSerialnumber, startDateStr, endDateStr),
                                        String.class, context);
                                if (null == result || result.equals("")) {
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            String text = context.getResources().getString(R.string.no_data_current_time);
                                            ToastUtil.show(context, text);
                                            pd.dismiss();
                                        }
                                    });
                                    return;
                                }
                                // The earlier points, times and correction input are dropped only
                                // once data has arrived.
                                totlaLatlngList.clear();
                                locationTimeList.clear();
                                GaodeTraceUtil.reset();

                                // Each record separated by ';' is split on ','; fields 2 and 3 are
                                // used as latitude and longitude and field 4 as a yyyy-MM-dd
                                // HH:mm:ss time. Each point also goes to GaodeTraceUtil with its
                                // time in milliseconds. A record with too few fields or a bad
                                // number throws, and the catch below then only closes the dialog.
                                String[] split = result.split(";");
                                for (int i = 0; i < split.length; i++) {
                                    String single_strLatLng = split[i];
                                    String[] strs_single_strLatLng = single_strLatLng.split(",");
                                    double baiduLat = Double.parseDouble(strs_single_strLatLng[2]);
                                    double baiduLng = Double.parseDouble(strs_single_strLatLng[3]);
                                    Date locationDate = DateUtil.parse("yyyy-MM-dd HH:mm:ss", strs_single_strLatLng[4]);
                                    long time = locationDate.getTime();
                                    GaodeTraceUtil.addLatlng(baiduLat, baiduLng, time);
                                    // locationTimeList stays index-aligned with orginTrackData,
                                    // because marker titles look up times by original point index.
                                    // It is cleared before each parse, and by btn_Fin and button_cancle.
                                    locationTimeList.add(strs_single_strLatLng[4]);
                                    LatLng defLatlng = new LatLng(baiduLat, baiduLng);
                                    orginTrackData.add(defLatlng);
                                }

                                // Built here but run on the UI thread once points are ready: it
                                // resets the per-run drawing state, shows the bottom tools and
                                // installs the play, restart and finish handlers.
                                task2 = new Runnable() {
                                    @Override
                                    public void run() {

                                        currentPolyline = null;
                                        currentPolylineOptions = null;
                                        lastCameraCenter = null;
                                        babyLatlng = null;
                                        mMoveMarker = null;

                                        view_Bootom_Tool.setVisibility(View.VISIBLE);

                                        //暂停继续的点击事件
                                        Btn_Play.setOnClickListener(new View.OnClickListener() {
                                            // Play toggles between pause and resume. Pausing in
                                            // manual zoom runs the pending step at once so its
                                            // marker and line segment appear, but that step's
                                            // chained moveFromAt returns because isRuning is
                                            // already false. Resuming continues with the segment
                                            // after curBabyPosition.
                                            @Override
                                            public void onClick(View v) {
                                                if (isRuning) {
                                                    isRuning = false;
                                                    if (isManualZoomMap && task1 != null) {
                                                        mHandler.removeCallbacks(task1);
                                                        task1.run();
                                                        task1 = null;
                                                    }

                                                    Btn_Play.setBackgroundResource(R.drawable.start_search);
                                                } else {
                                                    isRuning = true;

                                                    moveFromAt(curBabyPosition + 1);
                                                    Btn_Play.setBackgroundResource(R.drawable.stop);
                                                }
                                            }
                                        });
                                        //从头播放
                                        btn_revPlay.setOnClickListener(new View.OnClickListener() {
                                            // Restart increments playGeneration and empties
                                            // mHandler so no callback of the old run continues,
                                            // clears the map, adds the device marker again, and
                                            // after 150 ms starts again at point 0.
                                            @Override
                                            public void onClick(View v) {
                                                isRuning = false;
                                                playGeneration++;
                                                mHandler.removeCallbacksAndMessages(null);
                                                currentPolyline = null;
                                                currentPolylineOptions = null;

                                                babyLatlng = null;
                                                mMoveMarker = null;
                                                isContinue = true;
                                                ClearMap();
                                                Device curDevice = VellezaConfig.getCurDevice();
                                                if (curDevice != null) {
                                                    MarkerOptions markerOptions = new MarkerOptions()
                                                            .position(new LatLng(curDevice.LastLocation.OffsetLat, curDevice.LastLocation.OffsetLng))
                                                            .anchor(0.5f, 0.5f)
                                                            .title(curDevice.DeviceName)
                                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_device));
                                                    mDeviceMarker = mGoogleMap.addMarker(markerOptions);
                                                }
                                                Btn_Play.setBackgroundResource(R.drawable.stop);
                                                btn_revPlay.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isRuning = true;
                                                        moveFromAt(0);
                                                    }
                                                }, 150);
                                            }
                                        });
                                        // Finish clears the loaded data and headings but leaves
                                        // totlaLatlngList.
                                        btn_Fin.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                view_Bootom_Tool.setVisibility(View.GONE);
                                                ll_progress_container.setVisibility(View.GONE);
                                                isRuning = false;
                                                isContinue = false;
                                                mMoveMarker = null;
                                                currentPolyline = null;
                                                currentPolylineOptions = null;
                                                lastCameraCenter = null;
                                                locationTimeList.clear();
                                                MoveRotationArray = null;
                                                isQueryRectifyTrackFinished = false;
                                                GaodeTraceUtil.reset();
                                                orginTrackData.clear();
                                                rectifyTrackData.clear();
                                                baby_view.setVisibility(View.GONE);
                                                ClearMap();
                                                initDeviceInMap();
                                            }
                                        });
                                    }
                                };

                                rectifyTrackData.clear();

                                // The headings array gets n raw slots plus n corrected slots, and
                                // the corrected half is preset to -1 so that moveFromAt computes
                                // each heading on first use. For example, 4 raw points give 8
                                // slots, with slots 4 to 7 set to -1.
                                MoveRotationArray = new float[orginTrackData.size() * 2];
                                for (int i = orginTrackData.size(); i < MoveRotationArray.length; i++) {
                                    MoveRotationArray[i] = -1;
                                }
                                // Correction query: each batch appends its points to
                                // rectifyTrackData, and the final batch sets
                                // isQueryRectifyTrackFinished and, in rectify mode, replaces the
                                // played list. In rectify mode playback starts on the UI thread
                                // after the first batch.
                                GaodeTraceUtil.queryProcessedTrace(1, new GaodeTraceUtil.MyTraceListener() {

                                    @Override
                                    public void onTraceHandled(boolean finished, java.util.List<com.amap.api.trace.TraceLocation> result) {
                                        for (TraceLocation traceLocation : result) {
                                            LatLng latLng = new LatLng(traceLocation.getLatitude(), traceLocation.getLongitude());
                                            rectifyTrackData.add(latLng);

                                        }
                                        if (finished) {
                                            isQueryRectifyTrackFinished = true;
                                            if (isRectifyTrack) {
                                                totlaLatlngList.clear();
                                                totlaLatlngList.addAll(rectifyTrackData);
                                            }
                                            logger.w("GaodeTraceUtil", "所有轨迹纠偏完成,纠偏后轨迹点为" + rectifyTrackData.size() + "个");
                                        }
                                    }

                                    @Override
                                    public void onTraceFirstQueryFinished() {
                                        if (isRectifyTrack)
                                            context.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    task2.run();
                                                    if (pd != null)
                                                        pd.dismiss();
                                                    ClearMap();
                                                    moveFromAt(0);
                                                }
                                            });
                                    }
                                });

                                // Raw headings for segments 0 to n-2 are computed now from the
                                // projection captured at OK; slot n-1 keeps its default 0.
                                int MoveRotationArrayCount = orginTrackData.size();
                                for (int i = 0; i < MoveRotationArrayCount - 1; i++) {
                                    calculateAngle(mProjection, orginTrackData.get(i), orginTrackData.get(i + 1), i);
                                }

                                // In raw mode playback starts right after parsing; in rectify mode
                                // it waits for the first correction batch.
                                if (!isRectifyTrack) {
                                    totlaLatlngList.addAll(orginTrackData);
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            task2.run();
                                            if (pd != null)
                                                pd.dismiss();
                                            ClearMap();
                                            moveFromAt(0);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                logger.e("StartTrace()", e);
                                // Any failure while loading or parsing only closes the progress
                                // dialog.
                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (pd != null)
                                            pd.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            // The popup is anchored to the top-right of the window, 10 dp from the right edge and
            // 66 dp from the top.
            window.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 66));
            if (null == timepickerview) {
                timepickerview = (ViewGroup) layoutInflater.inflate(R.layout.date_time_picker, null);
            }
        }
    }

    /**
     * Registers the marker click, info window, map click and camera move listeners, then shows the
     * device; a tap on the map closes the device info window.
     */
    private void initMapView() {

        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setInfoWindowAdapter(this);
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng arg0) {
                if (mDeviceMarker != null && mDeviceMarker.isInfoWindowShown())
                    mDeviceMarker.hideInfoWindow();
            }
        });


        mGoogleMap.setOnCameraMoveListener(this);
        initDeviceInMap();

    }

    /**
     * Places the device marker at the last location's offset coordinates, or moves it there if it
     * exists, and animates the camera to it at the saved zoom; errors are logged.
     */
    private void initDeviceInMap() {
        logger.i("initDeviceInMap()", "生成地图");
        Device curDevice = VellezaConfig.getCurDevice();
        if (curDevice != null) {
            try {
                LatLng cur_device_loc_LatLng = new LatLng(curDevice.LastLocation.OffsetLat,
                        curDevice.LastLocation.OffsetLng);
                if (mDeviceMarker == null) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(cur_device_loc_LatLng)
                            .anchor(0.5f, 0.5f)
                            .title(curDevice.DeviceName)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_device));
                    mDeviceMarker = mGoogleMap.addMarker(markerOptions);
                } else {
                    mDeviceMarker.setPosition(cur_device_loc_LatLng);
                }
                mDeviceMarker.setTitle(curDevice.DeviceName);
                //移动地图,设定地图级别
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cur_device_loc_LatLng, zoom));
                mGoogleMapView.setTag(R.id.layout_sliding_map, true);
            } catch (Exception e) {
                logger.e("initDeviceInMap()", e);
            }
        }
    }

    /**
     * Removes every marker and line from the map. mDeviceMarker is nulled because its marker is
     * gone, so initDeviceInMap creates a new one next time; callers that clear during playback
     * reset mMoveMarker and currentPolyline themselves.
     */
    void ClearMap() {
        if (mGoogleMap != null)
            mGoogleMap.clear();
        mDeviceMarker = null;
        logger.w("ClearMap()", "**************Clear Map!*****************");
    }

    @Override
    public void onLowMemory() {
        logger.w("onLowMemory()", "释放资源");
        super.onLowMemory();
    }

    private void popTimePicker(final TextView txttime) {
        // A view can have only one parent, so the shared picker is detached from any earlier
        // dialog before it is shown again. If the text does not parse as yyyy-MM-dd HH:mm, the
        // calendar stays at the current time.
        ViewGroup parent = (ViewGroup) timepickerview.getParent();
        if (null != parent) parent.removeView(timepickerview);
        String timeText = txttime.getText().toString();

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(timeText));
        } catch (ParseException e) {
            logger.e("TimeSelectListener onClick()", e);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        final DateTimePicker mDateTimePicker = DateTimePicker.init(timepickerview)

                .setDate(calendar.getTime()).setHour((byte) hour).setMin((byte) minute);

        // The hour, date and minute wheels share colours, wrap around and show five rows each.
        mDateTimePicker.hour.setSelectedItemTextColor(0xFF56708C);
        mDateTimePicker.hour.setItemTextColor(0xFFB9B9E0);
        mDateTimePicker.hour.setCyclic(true);
        mDateTimePicker.hour.setVisibleItemCount(5);

        mDateTimePicker.date.setSelectedItemTextColor(0xFF56708C);
        mDateTimePicker.date.setItemTextColor(0xFFB9B9E0);
        mDateTimePicker.date.setCyclic(true);
        mDateTimePicker.date.setVisibleItemCount(5);

        mDateTimePicker.min.setSelectedItemTextColor(0xFF56708C);
        mDateTimePicker.min.setItemTextColor(0xFFB9B9E0);
        mDateTimePicker.min.setCyclic(true);
        mDateTimePicker.min.setVisibleItemCount(5);

        mDateTimePicker.create();

        timepickerview.setPadding(0, 32, 0, 32);
        new AlertDialog.Builder(context).setTitle(R.string.time_prompt).setView(timepickerview)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirm writes the picked date back in the same format; cancel leaves
                        // the text as it was.
                        txttime.setText(dateFormat.format(mDateTimePicker.getCurDate()));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Reverse-geocodes the current device's last offset location, using the app locale's language
     * and lower-cased country, into str_point and returns it. The lat and lngs arguments are not
     * used, and with no device or location the previous str_point is returned.
     */
    public String getAddressByGoogle(double lat, double lngs) {
        Device curDevice = VellezaConfig.getCurDevice();
        if (curDevice != null && curDevice.LastLocation != null) {
            double lat_baidu = curDevice.LastLocation.OffsetLat;
            double lngs_baidu = curDevice.LastLocation.OffsetLng;
            Locale locale = VellezaApplication.getInstance().getResources().getConfiguration().locale;

            str_point = GoogleApiUtils.doReverseGeocoding(lat_baidu, lngs_baidu, locale.getLanguage(),
                    locale.getCountry().toLowerCase());
        }
        return str_point;
    }
    //----------------------------------------------------------------------------------------

    private void onChanageHistoryRoutePlayMode() {
        // The icon shows line mode or point mode.
        btn_showLine.setBackgroundResource(
                isShowingLine ? R.drawable.history_line
                        : R.drawable.history_point
        );
    }

    private void onChanageHistoryRouteZoomMapMode() {
        btn_manual_zoom_map.setBackgroundResource(
                isManualZoomMap ? R.drawable.history_trace_manual_zoom
                        : R.drawable.history_trace_auto_zoom
        );
    }

    private void onChanageHistoryRouteRectifyMode() {
        btn_rectify_track.setBackgroundResource(
                isRectifyTrack ? R.drawable.history_trace_rectify
                        : R.drawable.history_trace_no_rectify
        );
    }
    //---------------------------------------------------------------------------------------  小车 处理

    private void moveBaby(LatLng latlng) {
        // Puts the figure over latlng. The projected point is relative to the map view, so the
        // map's screen y, cached on first use, is subtracted and the view's measured height plus
        // 64 dp are added, with 33 px taken off x. For example, a point (500, 400), map y 200,
        // height 60 and 64 dp = 192 px give x 467 and y 452. It also records babyLatlng so camera
        // moves can place the figure again.
        if ((mMapViewPointY == 0)) {
            int[] outPos1 = new int[2];
            mGoogleMapView.getLocationOnScreen(outPos1);//获取在屏幕上的绝对坐标
            mMapViewPointY = outPos1[1];
        }

        if (baby_view.getVisibility() == View.GONE) baby_view.setVisibility(View.VISIBLE);
        Point p0 = mGoogleMap.getProjection().toScreenLocation(latlng);
        babyLatlng = latlng;
        Log.w(TAG, String.format("moveBaby():%s,%s---->%s,%s", latlng.latitude, latlng.longitude, p0.x, p0.y));
        baby_view.setX(p0.x - 33);
        baby_view.setY(p0.y - mMapViewPointY + baby_view.getMeasuredHeight() + ScreenUtils.dip2px(context, 64));

        baby_view.invalidate();
    }

    /**
     * Switches to the walk cycle for the given direction and starts it, or restarts the current
     * cycle if it had stopped.
     */
    private void chanageBabyBearing(int position) {
        if (currentBabyAnimationDrawable != BabyAnimationDrawables[position]) {
            currentBabyAnimationDrawable.stop();
            currentBabyAnimationDrawable = BabyAnimationDrawables[position];
            baby_view.setBackgroundDrawable(currentBabyAnimationDrawable);
            currentBabyAnimationDrawable.start();
        } else {
            if (!currentBabyAnimationDrawable.isRunning()) currentBabyAnimationDrawable.start();
        }
    }

    /**
     * 判断点是否处于地图可视范围内
     *
     * @param latlng
     * @param margin 安全允许距离
     * @return true 表示在可是范围内语气复合安全距离,否则false
     */
    private boolean isLatlngVisibleRegionOnMap(LatLng latlng, int margin) {
        // The margin applies to all four sides of the map view. With margin 100 on a 1080 x 1500
        // view, a point counts as visible only for x in 100 to 980 and y in 100 to 1400. The
        // screen position cache is filled here too if moveBaby has not filled it yet.
        if (mMapViewPointY == 0) {
            int[] outPos1 = new int[2];
            mGoogleMapView.getLocationOnScreen(outPos1);//获取在屏幕上的绝对坐标
            mMapViewPointX = outPos1[0];
            mMapViewPointY = outPos1[1];
        }
        Point currentLatlngPoint = mGoogleMap.getProjection().toScreenLocation(latlng);
        if (currentLatlngPoint.x < margin
                || currentLatlngPoint.x > mGoogleMapView.getWidth() - margin
                || currentLatlngPoint.y < margin
                || currentLatlngPoint.y > mGoogleMapView.getHeight() - margin)
            return false;
        return true;
    }

    /**
     * Heading stored in MoveRotationArray, or 0 for a slot past the array end.
     */
    private float rotationAt(int index) {
        return index < MoveRotationArray.length ? MoveRotationArray[index] : 0;
    }
    //---------------------------------------------------------------------------------------轨迹动画处理

    private List<LatLng> orginTrackData = new ArrayList<LatLng>();
    private List<LatLng> rectifyTrackData = new ArrayList<LatLng>();

    /**
     * All playback steps run on the main looper, and removeCallbacksAndMessages(null) in
     * btn_revPlay and in a new query empties it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Incremented by restart and by a new query; an auto-zoom camera callback compares it with the
     * value it captured, so a replaced run stops.
     */
    private int playGeneration;

    /**
     * 轨迹移动的处理
     *
     * @param babyIndex
     */
    private void moveFromAt(final int babyIndex) {
        // Animates the segment from totlaLatlngList[babyIndex] to the next point and chains to the
        // following one; once babyIndex reaches the last point, it ends playback. It returns at
        // once if the map is gone or isRuning is false.
        if (null == mGoogleMapView || null == mGoogleMap) return;

        if (isRectifyTrack && !isQueryRectifyTrackFinished) {
            totlaLatlngList.clear();
            totlaLatlngList.addAll(rectifyTrackData);
        }

        if (!isRuning) {
            return;
        }
        // A following point is needed here; with 0 or 1 points, or at the last index, the end
        // branch below runs.
        if (babyIndex < totlaLatlngList.size() - 1) {
            final LatLng latlng0 = totlaLatlngList.get(babyIndex);
            curBabyPosition = babyIndex;
            final LatLng latlng1 = totlaLatlngList.get(curBabyPosition + 1);
            // Corrected points use the heading slots after the n raw slots. The heading is
            // computed from the current projection only when that slot exists and still holds -1,
            // so each one is computed once.
            int curLatlgnIndex = orginTrackData.size() + curBabyPosition;

            final Projection projection = mGoogleMap.getProjection();
            if (isRectifyTrack && curLatlgnIndex < MoveRotationArray.length && MoveRotationArray[curLatlgnIndex] == -1) {
                calculateAngle(projection, latlng0, latlng1, curLatlgnIndex);
            }

            // The camera follows only from the second segment on, and only when that segment's
            // start lies within 100 px of the map edge or beyond it.
            boolean isNeedMoveCamera = curBabyPosition > 0 && !isLatlngVisibleRegionOnMap(latlng0, 100);

            if (isNeedMoveCamera) {
                lastCameraCenter = latlng0;
            }

            final Point p0 = projection.toScreenLocation(latlng0);
            final Point p1 = projection.toScreenLocation(latlng1);

            // First segment: adds the start marker, titled with the point's time in raw mode and
            // untitled in rectify mode, starts the polyline with the first point and centres the
            // camera on it over 50 ms.
            if (babyIndex == 0) {
                lastCameraCenter = latlng0;
                mMoveMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latlng0)
                        .alpha(0.7f)
                        .anchor(0.5f, 0.5f)
                        .title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));

                currentPolylineOptions = new PolylineOptions()
                        .width(ScreenUtils.dip2px(context, 4))
                        .geodesic(true)
                        .color(0xFFE400FF)
                        .visible(isShowingLine)
                        .add(latlng0);

                mMoveMarker.showInfoWindow();
                view_Bootom_Tool.setVisibility(View.VISIBLE);
                //moveBaby们的时候 camera 后退到这个级数
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastCameraCenter, zoom), 50, null);
            }

            // The percentage counts the segment being drawn: with 5 points, segment 0 shows 25%
            // and segment 3 shows 100%.
            int i = ((curBabyPosition + 1) * 100) / (totlaLatlngList.size() - 1);
            progress_text.setText(context.getResources().getString(R.string.has_completed) + i + "%");
            pb_play_progress.setProgress(i);
            ll_progress_container.setVisibility(View.VISIBLE);

            /** 判断人物运动方向 */
            chanageBabyBearing(p1.x > p0.x ? 1 : 0);

            // 速度控制
            int movementDurration = ((100 - SeekBat_PlaySpeed.getProgress()) * 400) / 100 + 200;
            // The step delay is ((100 - progress) * 400) / 100 + 200, so progress 0 gives 600 ms,
            // 50 gives 400 ms and 100 gives 200 ms. Manual zoom posts the step after that delay
            // and keeps the current zoom; auto zoom uses it as the camera animation time.
            if (isManualZoomMap) {
                final boolean isNeedChangeZoomAndMoveCamera = isNeedMoveCamera;
                final LatLng endLatlng = latlng1;
                task1 = new Runnable() {

                    public void run() {
                        // The previous point's marker becomes a flat arrow rotated by its stored
                        // heading; in rectify mode the heading comes from the corrected half of
                        // MoveRotationArray.
                        if (mMoveMarker != null && curBabyPosition != 0) {
                            mMoveMarker.setFlat(true);
                            mMoveMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_arrow1));
                            float rotation = rotationAt(isRectifyTrack ? curBabyPosition + orginTrackData.size() : curBabyPosition);
                            mMoveMarker.setRotation(rotation);
                            logger.w("moveFromAt()", "第" + (curBabyPosition) + "轨迹点顺时针旋转了" + rotation + "°");
                        }
                        // Extends the line to the segment end, creating the polyline on first use
                        // and afterwards updating its points and visibility.
                        if (currentPolylineOptions != null && isManualZoomMap) {
                            currentPolylineOptions.add(endLatlng);
                            if (currentPolyline == null) {
                                currentPolyline = mGoogleMap.addPolyline(currentPolylineOptions);
                            } else {
                                currentPolyline.setVisible(isShowingLine);
                                currentPolyline.setPoints(currentPolylineOptions.getPoints());
                            }

                            if (isNeedChangeZoomAndMoveCamera) {
                                mGoogleMap.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(lastCameraCenter, zoom), 50, null);
                            }

                            // The last segment's end gets the end icon; other segment ends get a
                            // default marker with hue 330.
                            boolean isLastpoint = (curBabyPosition + 1) == totlaLatlngList.size() - 1;
                            mMoveMarker = mGoogleMap.addMarker(new MarkerOptions()
                                    .position(endLatlng)
                                    .alpha(0.7f)
                                    .anchor(0.5f, 0.5f)
                                    .title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition + 1))
                                    .icon(isLastpoint ? BitmapDescriptorFactory.fromResource(R.drawable.marker_end) : BitmapDescriptorFactory.defaultMarker(330)));
                            mMoveMarker.setFlat(false);

                            mMoveMarker.showInfoWindow();

                            moveBaby(endLatlng);
                            if (isLastpoint) chanageBabyBearing(p1.x > p0.x ? 1 : 0);


                            // The next step is scheduled only while manual zoom is still on;
                            // switching modes restarts playback anyway.
                            if (isManualZoomMap)
                                moveFromAt(curBabyPosition + 1);
                        }
                    }
                };
                mHandler.postDelayed(task1, movementDurration);
            } else {
                //由于从第二个点开始不再移动地图中心,所以moveBaby两个点时手动旋转坐标点的旋转角度
                if (mMoveMarker != null && curBabyPosition != 0) {
                    // Same arrow turn as in the manual path, done before the camera moves to the
                    // segment.
                    mMoveMarker.setFlat(true);
                    mMoveMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_arrow1));
                    float rotation = rotationAt(isRectifyTrack ? curBabyPosition + orginTrackData.size() : curBabyPosition);
                    mMoveMarker.setRotation(rotation);
                    logger.w("moveFromAt()", "第" + (curBabyPosition) + "轨迹点顺时针旋转了" + rotation + "°");

                }

                // Captures the run's generation for the callbacks below. The camera fits both
                // segment points with 200 px padding over the step delay, and the figure animation
                // starts only when that camera move finishes.
                final int generation = playGeneration;
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.builder().include(latlng0).include(latlng1).build(), 200),
                        movementDurration, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                // A run replaced by a restart or a new query goes no further.
                                if (generation != playGeneration) return;
                                // Keeps the zoom the fit chose, so that later steps and camera
                                // moves reuse it.
                                zoom = mGoogleMap.getCameraPosition().zoom;
                                if (currentPolylineOptions != null) {
                                    currentPolylineOptions.add(latlng1);
                                    if (currentPolyline == null) {
                                        currentPolyline = mGoogleMap.addPolyline(currentPolylineOptions);
                                    } else {
                                        currentPolyline.setVisible(isShowingLine);
                                        currentPolyline.setPoints(currentPolylineOptions.getPoints());
                                    }

                                    boolean isLastpoint = (curBabyPosition + 1) == totlaLatlngList.size() - 1;

                                    mMoveMarker = mGoogleMap.addMarker(new MarkerOptions()
                                            .position(latlng1)
                                            .alpha(0.7f)
                                            .anchor(0.5f, 0.5f)
                                            .title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition + 1))
                                            .icon(isLastpoint ? BitmapDescriptorFactory.fromResource(R.drawable.marker_end) : BitmapDescriptorFactory.defaultMarker(330)));
                                    mMoveMarker.setFlat(false);
                                    float rotation = rotationAt(isRectifyTrack ? curBabyPosition + 1 + orginTrackData.size() : curBabyPosition + 1);
                                    logger.w("moveFromAt()", "第" + (curBabyPosition + 1) + "轨迹点顺时针旋转了" + rotation + "°");
                                    mMoveMarker.showInfoWindow();
                                }

                                // Screen points are taken again because the camera has just moved;
                                // the figure animates between these new positions.
                                Projection projection = mGoogleMap.getProjection();
                                final Point p0 = projection.toScreenLocation(latlng0);
                                final Point p1 = projection.toScreenLocation(latlng1);
                                chanageBabyBearing(p1.x > p0.x ? 1 : 0);

                                float[] results = new float[3];
                                Location.distanceBetween(latlng0.latitude, latlng0.longitude, latlng1.latitude, latlng1.longitude, results);
                                double dis = 0;
                                int pixel_dis = (int) Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
                                int movementDurrationAddition;
                                // Extra time per segment: a segment over 111,000 m gets 400 ms. A
                                // shorter one scales with its on-screen length, where dis is that
                                // length over half the smaller screen side: a zero length counts
                                // as 4 px, lengths under 5 px get -1, and others get pixel_dis /
                                // 2, or pixel_dis / 10 when dis exceeds 1.
                                if (results[0] > 111000) {
                                    movementDurrationAddition = 400;
                                } else {//否则运动时间以屏幕上两点的距离做为参数动态设定
                                    if (pixel_dis == 0) pixel_dis = 4;
                                    dis = pixel_dis * 1d / (Math.min(//
                                            context.getScreenPxWidth()
                                            , context.getScreenPxHeight()) / 2);
                                    movementDurrationAddition = pixel_dis < 5 ? -1 : pixel_dis / (dis > 1 ? 10 : 2);
                                }
                                //小车移动的时间随播放速度变化,并限定在 100 ~ MaxMovementDurration 毫秒之间
                                int animDurration = (int) ((100 - SeekBat_PlaySpeed.getProgress())
                                        * ((1d / dis + 1) * movementDurrationAddition + MinMovementDurration) / 100d + 240d);
                                // Example: with a half screen side of 540 px, a 270 px segment
                                // gives dis 0.5 and an addition of 135, so (1/0.5 + 1) * 135 + 800
                                // = 1205, and at progress 50 that gives 1205 * 50 / 100 + 240 =
                                // 842 ms. A segment over 111,000 m leaves dis at 0, so 1/dis is
                                // infinite, the int cast saturates and the clamp gives 2400 ms; at
                                // progress 100 the product is NaN, which casts to 0 and clamps to
                                // 100 ms.
                                animDurration = Math.max(Math.min(animDurration, MaxMovementDurration), 100);
                                va = ValueAnimator.ofFloat(0, 1).setDuration(animDurration);
                                final int top_value = ScreenUtils.dip2px(context, 64);

                                // Each frame moves the figure linearly between the two screen
                                // points with the same offsets as moveBaby; once isRuning turns
                                // false, the animation cancels itself.
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float animatedValue = (Float) animation.getAnimatedValue();
                                        float x = p0.x + (p1.x - p0.x) * animatedValue;
                                        float y = p0.y + (p1.y - p0.y) * animatedValue;
                                        baby_view.setX(x - 33);
                                        baby_view.setY(y - mMapViewPointY + baby_view.getMeasuredHeight() + top_value);
                                        if (!isRuning) animation.cancel();
                                        baby_view.invalidate();
                                    }
                                });

                                va.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        currentBabyAnimationDrawable.start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // End and cancel both snap the figure onto the segment end
                                        // and stop the walk cycle. Only an uninterrupted auto-zoom
                                        // run goes on to the next segment, so after a pause
                                        // curBabyPosition still points at this segment and play
                                        // resumes from its end.
                                        moveBaby(latlng1);
                                        currentBabyAnimationDrawable.stop();
                                        if (isRuning && !isManualZoomMap)
                                            moveFromAt(curBabyPosition + 1);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        onAnimationEnd(animation);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                va.start();
                            }

                            @Override
                            public void onCancel() {
                                logger.w("moveFromAt()", "Map cancel animate camera");
                                // The map cancels a camera animation when the user touches it or
                                // another camera move starts. Clicking Btn_Play while isRuning
                                // pauses playback with its icon and state kept in step. A run
                                // replaced by a restart or already stopped is not toggled.
                                if (generation == playGeneration && isRuning)
                                    Btn_Play.performClick();
                            }
                        });

            }
        } else {
            // A single point cannot be animated, so it is shown with the start icon and the figure
            // is placed on it.
            if (totlaLatlngList.size() == 1) {

                // The marker's title is the first raw time. When the camera move finishes or is
                // cancelled, the figure is placed, playback stops and the play icon comes back.
                mMoveMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(totlaLatlngList.get(0))
                        .title(locationTimeList.get(0))
                        .alpha(.7f)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));
                mMoveMarker.showInfoWindow();
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(totlaLatlngList.get(0), zoom), 50, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        moveBaby(totlaLatlngList.get(0));
                        isRuning = false;
                        Btn_Play.setBackgroundResource(R.drawable.start_search);
                    }

                    @Override
                    public void onCancel() {
                        onFinish();
                    }
                });

            }
            // Finishing resets the playback state, except for a one-point track, whose marker stays
            // shown. The finished banner then slides down by its own height over 500 ms, stays 1 s,
            // and slides back while the figure is hidden.
            if (totlaLatlngList.size() != 1) btn_Fin.performClick();
            final int endHeight = pop_play_finished.getHeight();
            TranslateAnimation show_pop_play_finished = new TranslateAnimation(0, 0, 0, endHeight);
            show_pop_play_finished.setDuration(500);                // 动画持续0.5秒
            show_pop_play_finished.setFillAfter(true);                        // 设置为true，动画转化结束后被应用
            show_pop_play_finished.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation hidden_pop_play_finished = new TranslateAnimation(0, 0, endHeight, 0);
                            hidden_pop_play_finished.setDuration(500);
                            pop_play_finished.startAnimation(hidden_pop_play_finished);
                            currentBabyAnimationDrawable.stop();
                            baby_view.setVisibility(View.GONE);
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            pop_play_finished.startAnimation(show_pop_play_finished);
        }
    }
    //---------------------------------------------------------------------------------------
}
