/*
 * Lets the user pick a time range for the selected watch, loads its recorded points from the
 * server and replays them on an AMap map, with a walking figure drawn as a view over the map. The
 * more button's popup collects the range, and its OK handler parses the response on a worker
 * thread into original points, which also go to GaodeTraceUtil for rectified ones. moveFromAt
 * plays one segment and chains the next call, either through a delayed main-thread task in
 * manual-zoom mode or through a camera animation plus a ValueAnimator otherwise. The buttons,
 * lifecycle callbacks and camera listener share the point lists, curBabyPosition, and the isRuning
 * and isContinue flags.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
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
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.GaodeTraceUtil;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.DateTimePicker;
import cc.velleza.zhongxing.s520watch.view.ProgressTextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceLocation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * 历史轨迹
 */
public class HistoryRouteFragment extends BaseMapFragment implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    /**
     * Tracks whether the more button shows its close icon, meaning the time-range popup was
     * opened. The popup's dismiss listener resets it, so the next click takes the opening branch
     * again.
     */
    private boolean           pinkflag     = false;
    private ImageButton       btn_more;
    private LayoutInflater    layoutInflater;
    private PopupWindow       window;
    private TextView          txt_start_time, txt_end_time;
    private Button            btn_select_start_time, btn_select_end_time, btn_select_time_ok;
    /**
     * Minute-precision format that popTimePicker uses both to parse a time field and to write the
     * picked time back. Field text that still carries seconds parses too, because
     * DateFormat.parse(String) may stop before the end of the text and ignores the rest.
     */
    private DateFormat        dateFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    protected String          startDateStr, endDateStr;
    private LinearLayout      view_map;
    SeekBar                   SeekBat_PlaySpeed;
    LinearLayout              view_Bootom_Tool;
    Button                    Btn_Play, btn_revPlay, btn_Fin;
    private LinearLayout      mRootParent;
    private TextView          textView_title;
    LatLng                    lastLatLng;
    /**
     * Notification id under which onCreateView registers the callback that makes the map view
     * invisible while this fragment is shown.
     */
    public static final int   NOTIFICATION_HIDE_MAPVIEW = 0xACEDFF01;
    Polyline                  lineCs       = null;
    /**
     * The points currently being played. moveFromAt reads the segment from index i to i+1 out of
     * this list. It is refilled from orginTrackData or from rectifyTrackData, depending on
     * isRectifyTrack.
     */
    protected List<LatLng>    totlaLatlngList           = new ArrayList<LatLng>();                                                                                            // 轨迹坐标集合
    private Marker            mDeviceMarker;
    /**
     * Zoom level shared between steps. Camera change callbacks and every finished auto-zoom camera
     * step store the map's current zoom here, and each newLatLngZoom call in the class reuses it,
     * so a pinch carries over to later camera moves.
     */
    float                     zoom         = 14;
    private PowerManager      pm;
    /**
     * Screen-dim wake lock that keeps the screen on while the fragment is resumed. onResume
     * acquires it and onPause releases it, and the two calls must stay paired because a wake lock
     * counts its acquisitions by default.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Builder holding every point drawn so far in the current playback. Each step adds the segment
     * end and copies the points into currentPolyline, so the line grows by one point per step. It
     * is created only at index 0 and is set to null on replay, finish and close.
     */
    private PolylineOptions   currentPolylineOptions;
    private Polyline          currentPolyline;

    private Marker            mMoveMarker;
    private ImageButton       button_cancle;
    private TimerTask         timerTask;

    // 宝贝行走动画图片
    private AnimationDrawable currentBabyAnimationDrawable, BabyAnimationDrawables[] = new AnimationDrawable[2];
    private float[]           MoveRotationArray;
    /**
     * Playback gate. moveFromAt, moveBaby, the figure animator's update listener and the
     * animator's end callback all read it, so clearing it ends the chain at the next check rather
     * than at once.
     */
    boolean                   isRuning     = false;
    /**
     * Unlike isRuning, this stays true while playback is paused. That lets onPause and onResume
     * tell a paused session apart from no session at all.
     */
    boolean                   isContinue   = false; // 是否处于轨迹播放过程中
    private List<String>      locationTimeList = new ArrayList<String>();
    private Button            btn_showLine;                                             // 轨迹展示模式(直线或点)
    private Boolean           isShowingLine;
    
    private List<LatLng>      orginTrackData   = new ArrayList<LatLng>();               // 原始轨迹数据
    /**
     * Filled batch by batch by the trace listener. It can still be growing while playback of the
     * first batch is already running.
     */
    private List<LatLng>      rectifyTrackData = new ArrayList<LatLng>();               // 纠偏后的轨迹数据
    private Button            btn_manual_zoom_map;                                      // 轨迹展示手动调整地图(否则地图每次都随着车而缩放)
    Boolean                   isManualZoomMap;
    private LatLng            lastCameraCenter = null;
    Boolean                   isRectifyTrack;
    /**
     * Stays false while rectified batches are still arriving. While it is false and rectify mode
     * is on, moveFromAt copies rectifyTrackData into totlaLatlngList again before every step, so
     * newly arrived points extend the playback.
     */
    private boolean           isQueryRectifyTrackFinished;
    private Button            btn_rectify_track;
    
    /**
     * Bound to the main looper, so the steps posted through it run on the UI thread, where the map
     * and the views are touched. Calling removeCallbacksAndMessages(null) on it drops every
     * pending step at once.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    /**
     * task1 is the delayed step pending in manual-zoom mode; it is kept so that pause can run it
     * early and cancel can remove it. task2 wires the bottom panel's buttons once track data has
     * loaded and runs before the first moveFromAt(0).
     */
    Runnable                  task1, task2;
    /**
     * Index of the start point of the segment being played. Resume continues from curBabyPosition
     * + 1, and both the progress figure and the marker titles derive from it.
     */
    private int               curBabyPosition;

    private ProgressTextView mSnackBar;
    
    private View              baby_view;
    private LinearLayout      ll_progress_container;
    private ProgressBar       pb_play_progress;
    private TextView          pop_play_finished;
    private TextView          progress_text;
    private ProgressDialog    pd;                                                       // 搜索轨迹数据时的进度条的data

    private ViewGroup         timepickerview;                                           // 时间选择器框数据
    /**
     * Records whether playback was running when onPause paused it. onResume resumes only when this
     * is set, and then clears it.
     */
    private boolean           beforePausePlayState;
    String                    str_point;
    /**
     * Animator that moves the walking figure along the current auto-zoom segment. It is kept so
     * that a new search and cancel can stop it.
     */
    private ValueAnimator     va;

	/**
	 * Makes onResume open the time-range popup only once, on the first resume after the nav bar
	 * button exists. It does this by clicking btn_more and then clearing the flag.
	 */
	private boolean ischeck_set = true;
	/**
	 * Upper bound, in milliseconds, of the figure's per-segment animation as computed in
	 * moveFromAt; the lower bound there is the literal 100.
	 */
	private static final int MaxMovementDurration = 2400;
	private static final int MinMovementDurration = 800;

    public HistoryRouteFragment() {
		// Selects the AMap service type for the base map fragment before any view is created.
		mapServiceType = Constant.MapServiceType_Gaode;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_historyroute, null);
        layoutInflater = inflater;
        view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
        mRootParent = (LinearLayout) rootView.findViewById(R.id.root_parent);
        mSnackBar = (ProgressTextView) rootView.findViewById(R.id.mSnackBar);
        
        ((GradientDrawable)mSnackBar.getBackground()).setColor(0xCF241F1F);
        mSnackBar.setVisibility(View.GONE);
        
        pb_play_progress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        ll_progress_container = (LinearLayout) rootView.findViewById(R.id.ll_progress_container);
        pop_play_finished = (TextView) rootView.findViewById(R.id.pop_play_finished);
        btn_showLine = (Button) rootView.findViewById(R.id.btn_showLine);
        btn_manual_zoom_map = (Button) rootView.findViewById(R.id.btn_manual_zoom_map);
        btn_rectify_track = (Button) rootView.findViewById(R.id.btn_rectify_track);


        {
            // 配置宝贝行走动画图片
            BabyAnimationDrawables[0] = new AnimationDrawable();
            // Two looping two-frame animations, each frame shown for 80 ms. Index 0 is used when
            // the figure moves left or straight up or down on screen, and index 1 when it moves
            // right, as chosen by the chanageBabyBearing calls.
            BabyAnimationDrawables[0].addFrame(context.getResources().getDrawable(R.drawable.baby_run3), 80);
            BabyAnimationDrawables[0].addFrame(context.getResources().getDrawable(R.drawable.baby_run4), 80);
            BabyAnimationDrawables[0].setOneShot(false);
            BabyAnimationDrawables[1] = new AnimationDrawable();
            BabyAnimationDrawables[1].addFrame(context.getResources().getDrawable(R.drawable.baby_run1), 80);
            BabyAnimationDrawables[1].addFrame(context.getResources().getDrawable(R.drawable.baby_run2), 80);
            BabyAnimationDrawables[1].setOneShot(false);
            currentBabyAnimationDrawable = BabyAnimationDrawables[0];
            baby_view = rootView.findViewById(R.id.baby_view);
            
            // The figure is a plain view laid over the map, not a map marker, so moveBaby and the
            // animator place it by screen coordinates. It stays hidden until the first step.
            baby_view.setBackgroundDrawable(currentBabyAnimationDrawable);
            baby_view.setVisibility(View.GONE);
        }
        
        // Each stored flag is replaced by a default when the lookup gives null. Without that, the
        // toggles below would unbox a null Boolean with ! and in the ternaries, and throw a
        // NullPointerException.
        isShowingLine = VellezaConfig.get(VellezaConfig.Config.IsHistoryRoutePlayingShowLine, boolean.class);
        isShowingLine = isShowingLine == null ? true : isShowingLine; //默认显示轨迹线

        isManualZoomMap = VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteManualZoomMap, boolean.class);
        isManualZoomMap = isManualZoomMap == null ? false : isManualZoomMap; //默认每次都自动缩放
        
        isRectifyTrack = VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteRectifyTrack, boolean.class);
        isRectifyTrack = isRectifyTrack == null ? true : isRectifyTrack; //默认纠偏轨迹点
        
        // These calls only set each toggle button's icon from its loaded flag, so the icons match
        // the stored modes before any click.
        onChanageHistoryRoutePlayMode();
        onChanageHistoryRouteZoomMapMode();
        onChanageHistoryRouteRectifyMode();
        
        btn_showLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Line mode changes take effect on the next step: every step calls
                // setVisible(isShowingLine) on the existing polyline, and a polyline started at
                // index 0 gets visible(isShowingLine).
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
                mSnackBar.startWordAinmation(false, 800, 800, mSnackBar.getText().toString(), 0L, null, true);
                
                // While the bottom panel is shown, switching the zoom mode restarts playback from
                // the first point through the replay button. The running chain belongs to the old
                // mode (a delayed task versus a camera animation), and the restart discards it.
                if(view_Bootom_Tool.getVisibility() == View.VISIBLE) {
                	btn_revPlay.performClick();
                }
            }
        });
        
        btn_rectify_track.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	isRectifyTrack = !isRectifyTrack;
                
            	onChanageHistoryRouteRectifyMode();
                
                VellezaConfig.put(VellezaConfig.Config.IsHistoryRouteRectifyTrack, isRectifyTrack);
                
                // Swaps in the list that matches the new mode. When that list is still empty, for
                // example before any load or before the first rectified batch, only the icon and
                // the stored flag change. Otherwise the flag is cleared to stop the current chain,
                // and playback restarts from the start through the replay button.
                List<LatLng> list = isRectifyTrack ? rectifyTrackData : orginTrackData;
                
                mSnackBar.setText(isRectifyTrack ? R.string.tips_play_rectified_trace : R.string.tips_play_origin_trace);
                mSnackBar.startWordAinmation(false, 800, 800, mSnackBar.getText().toString(), 0L, null, true);
                
                if(list.size() > 0) {
                	isRuning = false;
                	totlaLatlngList.clear();
                	totlaLatlngList.addAll(list);
                	
                	if(mMoveMarker != null) mMoveMarker.hideInfoWindow();
                	
                	 //重新开启播放过程
                	btn_revPlay.performClick();
                }                
            }
        });
        
        // Pinch detector that dispatchTouchEvent feeds. In auto-zoom mode, a pinch during playback
        // pauses it through the play button, because the next step's camera animation would
        // otherwise override the user's zoom. In manual-zoom mode the pinch is left to the map.
        // onScaleBegin returns true, so the detector keeps delivering onScale for the gesture.
        mScaleGestureDetectorr = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener(){


        	@Override
        	public boolean onScale(ScaleGestureDetector detector) {
        		logger.w("onScale()", "ooooooooooooooooooooo");	

                if (isManualZoomMap == null 
                		|| isManualZoomMap) {
                	return false;                	
                }
                
        		if(isRuning 
        				&& totlaLatlngList.size() > 0) {                    		
            		Btn_Play.performClick();
            		
            		return true;
        		}        		
        		return false;
        	}	
        	
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}    			
        });
        
        // The map view is created in code and added to view_map filling it, since -1 is
        // MATCH_PARENT in both dimensions. onGaodeMapViewCreate is then handed the saved state.
        mGaodeMapView = new MapView(context);
        view_map.addView(mGaodeMapView, -1, -1);
        onGaodeMapViewCreate(savedInstanceState);       
    	
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // The callback answers true whether or not the fragment is hidden, and it changes the
        // map's visibility only while the fragment is shown.
        mOnNotificationListener.configNotification(NOTIFICATION_HIDE_MAPVIEW, this, new BaseFragment.ActionCallBack() {
            @Override
            public boolean call() {
                if (isHidden()) return true;
                mGaodeMapView.setVisibility(View.INVISIBLE);
                return true;
            }
        });
        
        SeekBat_PlaySpeed = (SeekBar) rootView.findViewById(R.id.SeekBat_PlaySpeed);
        view_Bootom_Tool = (LinearLayout) rootView.findViewById(R.id.view_Bootom_Tool); // 底部面板
        // The panel starts hidden. task2 and the first step of moveFromAt show it.
        view_Bootom_Tool.setVisibility(View.GONE);
        Btn_Play = (Button) rootView.findViewById(R.id.Btn_Play); // 播放暂停
        btn_revPlay = (Button) rootView.findViewById(R.id.btn_revPlay); // 重新播放
        btn_Fin = (Button) rootView.findViewById(R.id.btn_Fin); // 关闭
        progress_text = (TextView) rootView.findViewById(R.id.progress_text);
        button_cancle = (ImageButton) rootView.findViewById(R.id.button_cancle); // 关闭底部面板按钮
        button_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the panel resets the same playback state as the finish button: the
                // flags, the point and time lists, the trace query state, the polyline builder and
                // the marker. It then clears the map, re-adds the device marker, and stops the
                // walk frames before hiding the figure 150 ms later.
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

        // 获取屏幕显示参数
        @SuppressWarnings("unused")
        DisplayMetrics outMetrics = new DisplayMetrics();
        // 获取默认显示对象
        Display display = context.getWindowManager().getDefaultDisplay();
        // 将显示参数保存到DisplayMetrics对象当中
        display.getMetrics(outMetrics);

        // Sends the current device's last offset location to the address API. The parser is set to
        // return a plain String, and the result is kept in str_point for the device marker's info
        // window.
        Device device = VellezaConfig.getCurDevice();

        if (device != null) {
            // 请求服务器获取当前地址
            ApiAction action = new ApiAction() {
                @Override
                public Call request(String url, Class clazz, HttpCallback callback) {

                    callback.setResultParseSetting(false, String.class);
                    return mNetHelper.invoke(url, false, String.format("{'lat':%s,'lng':%s}", device.LastLocation.OffsetLat, device.LastLocation.OffsetLng),
                            clazz,
                            callback);
                }

                @Override
                public void response(ReturnValue rValue) {
                    // On failure str_point keeps its previous value, which is null at first.
                    // getInfoWindow then shows an empty address.
                    if (rValue.isSuccess) {
                        str_point = (String) rValue.result;
                    }
                }
            };

            mApiExcutor.excuteWithRetrofit(Api.GetAddress, action); //调用
        }
        return rootView;
    }

    @Override
    public void initNavBar(View v) {
        super.initNavBar(v);

        // Sets up the shared nav bar for this page: the back button, the title, and the more
        // button that opens the time-range popup. Back runs cancel before leaving, so pending
        // steps and animations stop before the fragment goes away.
        if (v != null) {
            textView_title = (TextView) v.findViewById(R.id.textView_title);
            v.findViewById(R.id.button_back).setVisibility(View.VISIBLE);
            v.findViewById(R.id.base_btn_left).setVisibility(View.GONE);
            v.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                    context.onBackPressed();
                }
            });

            v.findViewById(R.id.button_edit).setVisibility(View.GONE);

            textView_title.setText(context.getResources().getString(R.string.history_route));
            btn_more = (ImageButton) v.findViewById(R.id.button_more);
            btn_more.setBackgroundDrawable(null);
            btn_more.setImageResource(R.drawable.gj_open);
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The first branch only restores the open icon. The second opens the popup and
                    // shows the close icon, and the popup's dismiss listener undoes that, so
                    // clicks after a dismissal open it again.
                    if (pinkflag) {
                        btn_more.setImageResource(R.drawable.gj_open);
                        pinkflag = false;
                        logger.w("btn_more", "这段代码永远不会执行!");
                    } else {
                        btn_more.setImageResource(R.drawable.gj_close);
                        pinkflag = true;

                        // Opening stops here, with pinkflag already set and the close icon shown,
                        // when the host activity is not in front or no device is selected.
                        if (context != RunningTaskUtils.getCurrentRunningActivity()) {
                            logger.w("doPlayBack()", "当前Activity不是宿主Activity!");
                            return;
                        }

                        if (VellezaConfig.getCurDevice() == null) {
                            ToastUtil.show(context, R.string.tips_no_device);
                            return;
                        }

                        View contentView = layoutInflater.inflate(R.layout.pop_view, null);
                        TextView txt_dev_name = (TextView) contentView.findViewById(R.id.txt_dev_name);
                        txt_dev_name.setText(VellezaConfig.getCurDevice().DeviceName);
                        window = new PopupWindow(rootView);
                        window.setContentView(contentView);
                        window.setAnimationStyle(R.style.popwin_anim_style);
                        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The popup is focusable and touchable outside and has a background
                        // drawable set, so a touch outside it dismisses it and runs the dismiss
                        // listener.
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

                        txt_start_time = (TextView) contentView.findViewById(R.id.txt_start_time);
                        txt_end_time = (TextView) contentView.findViewById(R.id.txt_end_time);
                        // One listener serves both time fields and their two buttons. A click on a
                        // field opens the picker for that field when the field is an EditText, and
                        // each button opens the picker for its matching field.
                        View.OnClickListener onTimePickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v instanceof EditText) {
                                    popTimePicker((EditText) v);
                                } else if (v.getId() == R.id.btn_select_start_time) {
                                    popTimePicker(txt_start_time);
                                } else if (v.getId() == R.id.btn_select_end_time) {
                                    popTimePicker(txt_end_time);
                                }
                            }
                        };
                        txt_start_time.setOnClickListener(onTimePickListener);
                        txt_end_time.setOnClickListener(onTimePickListener);
                        // TYPE_NULL keeps the soft keyboard from opening on the time fields, so
                        // their text changes only through the picker dialog.
                        txt_start_time.setInputType(InputType.TYPE_NULL);
                        txt_end_time.setInputType(InputType.TYPE_NULL);

                        btn_select_start_time = (Button) contentView.findViewById(R.id.btn_select_start_time);
                        btn_select_start_time.setOnClickListener(onTimePickListener);

                        btn_select_end_time = (Button) contentView.findViewById(R.id.btn_select_end_time);
                        btn_select_end_time.setOnClickListener(onTimePickListener);

                        try {
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date endDate = VellezaConfig.getCurDevice().LastLocation.getGpsTime();
                            // The default range is the five hours up to the device's last GPS
                            // time: 5 * 3600 * 1000 = 18,000,000 ms, well inside int range. If
                            // reading the location or time throws, the error is logged and the
                            // fields keep their text from the layout.
                            Date startDate = new Date(endDate.getTime() - 5 * 3600 * 1000);
                            endDateStr = format.format(endDate);
                            startDateStr = format.format(startDate);
                            txt_end_time.setText(endDateStr);
                            txt_start_time.setText(startDateStr);
                        }catch (Exception e){
                            logger.e("initDefaultDate()", e);
                        }

                        {
                            TextView lable_sta = (TextView) ((ViewGroup)(txt_start_time.getParent())).getChildAt(0);
                            TextView lable_end = (TextView) ((ViewGroup)(txt_end_time.getParent())).getChildAt(0);

                            int maxWidth = Math.max(ScreenUtils.getTextDisplayWidth(lable_sta), ScreenUtils.getTextDisplayWidth(lable_end));
                            //时间说明标签宽度自适应为他们中说明文本最长的宽度,紧凑一些多加5dp
                            lable_sta.getLayoutParams().width = lable_end.getLayoutParams().width = maxWidth + 5;
                            //日期时间文本的宽度为设置给自动设置为此刻(文本精确显示)的宽度,紧凑一些多几5dp
                            maxWidth = ScreenUtils.getTextDisplayWidth(txt_end_time);
                            txt_end_time.getLayoutParams().width = txt_start_time.getLayoutParams().width = maxWidth + 5;
                        }

                        btn_select_time_ok = (Button) contentView.findViewById(R.id.btn_select_time_ok);
                        btn_select_time_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                window.dismiss();
                                startDateStr = txt_start_time.getText().toString();
                                endDateStr = txt_end_time.getText().toString();
                                String title = context.getResources().getString(R.string.load_trace_data);
                                String message = context.getResources().getString(R.string.load_trace_data_wait);
                                pd = ProgressDialog.show(context, title, message, true);
                                pd.setCancelable(true);
                                // A track still playing is stopped first, so no step of it reads
                                // the lists that the loader below refills.
                                isRuning = false;
                                // Stops the old chain at every point it could continue from:
                                // pending posted steps, the camera animation, and the figure
                                // animator.
                                mHandler.removeCallbacksAndMessages(null);
                                mGaodeMap.stopAnimation();
                                if (va != null) va.cancel();
                                ClearMap();
                                // The flags for a new session are set before the loader starts, so
                                // the first moveFromAt(0) proceeds. The original and rectified
                                // lists are emptied here so that no earlier result mixes in.
                                isRuning = true;
                                isContinue = true;
                                orginTrackData.clear();
                                rectifyTrackData.clear();
                                isQueryRectifyTrackFinished = false;


                                // The loader runs on a new thread because mNetHelper.invoke
                                // returns the response directly. Each view change goes back
                                // through runOnUiThread. Any exception, including one from a
                                // malformed record, is logged and only dismisses the progress
                                // dialog.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final String deviceSN = VellezaConfig.getCurDeviceSerialnumber();
                                            if (deviceSN == null || "".equals(deviceSN)) {
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String tip = context.getResources().getString(R.string.tips_no_device);
                                                        ToastUtil.show(context, tip);
                                                        pd.dismiss();
                                                    }
                                                });
                                            } else {
                                                // The serial number goes in with %S, which writes it
                                                // in upper case. The start and end times go in
                                                // exactly as the fields show them.
                                                final String result = mNetHelper.invoke(Api.GetDeviceTraceDataStr_V2,
                                                        String.format("{'Sreialnumber':'%S','StartTime':'%s','EndTime':'%s'}",
                                                                deviceSN,
                                                                startDateStr,
                                                                endDateStr
                                                        ),
                                                        String.class,
                                                        context);
                                                if (result == null || result.equals("")) {
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String tip = context.getResources().getString(R.string.no_data_current_time);
                                                            ToastUtil.show(context, tip);
                                                            pd.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    // The old points, times and trace input are cleared
                                                    // first, so the indexes of locationTimeList and
                                                    // orginTrackData stay aligned. The response is split
                                                    // into records by ';' and into fields by ','. Fields
                                                    // 2 and 3 are latitude and longitude, and field 4 is
                                                    // the time as yyyy-MM-dd HH:mm:ss, so each record
                                                    // needs at least five fields.
                                                    totlaLatlngList.clear();
                                                    locationTimeList.clear();
                                                    GaodeTraceUtil.reset();
                                                    
                                                    String[] pointsData = result.split(";");
                                                    for (int i = 0; i < pointsData.length; i++) {
                                                        final String[] pointData = pointsData[i].split(",");
                                                        double lat = Double.parseDouble(pointData[2]);
                                                        double lon = Double.parseDouble(pointData[3]);
                                                        long time = DateUtil.parse("yyyy-MM-dd HH:mm:ss", pointData[4]).getTime();
                                                        
                                                        // Each point goes to the rectification input with
                                                        // its time in milliseconds. It also goes to
                                                        // orginTrackData, with its time text stored at the
                                                        // same index of locationTimeList.
                                                        GaodeTraceUtil.addLatlng(lat, lon, time);
                                                        
                                                    	locationTimeList.add(pointData[4]);
                                                        
                                                        LatLng latlng = new LatLng(lat, lon);
                                                        orginTrackData.add(latlng);
                                                    }

                                                    // 初始化轨迹播放控制按钮
                                                    task2 = new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // Runs on the UI thread just before the first step.
                                                            // It resets the per-run drawing state and installs
                                                            // the play/pause, replay and finish listeners, which
                                                            // exist only once data has loaded.
                                                            currentPolyline = null;
                                                            currentPolylineOptions = null;
                                            				lastCameraCenter = null;
                                                            babyLatlng = null;
                                                            mMoveMarker = null;

                                                            view_Bootom_Tool.setVisibility(View.VISIBLE);
                                                            Btn_Play.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Pause clears the flag, and the running step stops
                                                                    // chaining on its own. In manual-zoom mode the pending
                                                                    // step is run at once instead of later. Resume continues
                                                                    // from the point after the current segment start.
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

                                                            btn_revPlay.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Replay cancels every pending step and the camera
                                                                    // animation, then clears the map. It re-adds the
                                                                    // device marker with its title, because ClearMap
                                                                    // also drops mDeviceMarker.
                                                                    isRuning = false;
                                                                    mHandler.removeCallbacksAndMessages(null);
                                                                    mGaodeMap.stopAnimation();
                                                                    currentPolyline = null;
                                                                    currentPolylineOptions = null;
                                                                    babyLatlng = null;
                                                                    mMoveMarker = null;                                                                            
                                                                    isContinue = true;                                                                      
                                                                    ClearMap();
                                                                    Device device = VellezaConfig.getCurDevice();
                                                                    if (device != null) {
                                                                        MarkerOptions deviceMarker = new MarkerOptions().position(
                                                                                new LatLng(device.LastLocation.OffsetLat, device.LastLocation.OffsetLng)).anchor(0.5f, 0.5f)
                                                                                .title(device.DeviceName)
                                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_device));
                                                                        mDeviceMarker = mGaodeMap.addMarker(deviceMarker);
                                                                    }
                                                                                                                
                                                                    Btn_Play.setBackgroundResource(R.drawable.stop);
                                                                    
                                                                    // The restart is posted 150 ms later. Until then
                                                                    // isRuning stays false, so callbacks still arriving
                                                                    // from the stopped chain find the flag cleared and
                                                                    // do not chain more steps.
                                                                    btn_revPlay.postDelayed(new Runnable(){

                                                                        @Override
                                                                        public void run() {
                                                                            isRuning = true;                                                                             
                                                                            moveFromAt(0);																					
                                                                        }
                                                                    }, 150);

                                                                }
                                                            });
                                                            btn_Fin.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Finish resets every piece of playback state,
                                                                    // including the rectification input and both point
                                                                    // lists. It then clears the map and re-adds the
                                                                    // device marker, so a new search is needed before
                                                                    // playing again.
                                                                    view_Bootom_Tool.setVisibility(View.GONE);
                                                                    ll_progress_container.setVisibility(View.GONE);
                                                                    isRuning = false;
                                                                    isContinue = false;
                                                                    babyLatlng = null;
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
                                                                    currentBabyAnimationDrawable.stop();
                                                                    
                                                                    ClearMap();
                                                                    initDeviceInMap();
                                                                    
                                                                    baby_view.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            baby_view.setVisibility(View.GONE);
                                                                        }
                                                                    }, 150);
                                                                }
                                                            });
                                                        }

                                                    };
                                                    
                                                    // Emptied again just before the query, so that it
                                                    // holds only this query's results.
                                                    rectifyTrackData.clear();
                                                    
                                                    // queryProcessedTrace delivers rectified points in
                                                    // batches. Each batch is appended to
                                                    // rectifyTrackData. The last batch, with finished
                                                    // true, marks the query done and, in rectify mode,
                                                    // replaces the played list with the complete result.
                                                    GaodeTraceUtil.queryProcessedTrace(1, new GaodeTraceUtil.MyTraceListener() {

														@Override
														public void onTraceHandled(boolean finished, List<TraceLocation> list) {
															
															for (TraceLocation traceLocation : list) {
		                                                        LatLng latlng = new LatLng(traceLocation.getLatitude(), traceLocation.getLongitude());                                                                
		                                                        rectifyTrackData.add(latlng);
															}
															    
															if(finished) {                                                                      																
																isQueryRectifyTrackFinished = true;
																if(isRectifyTrack) {
                                                                    totlaLatlngList.clear();
                                                                    totlaLatlngList.addAll(rectifyTrackData);
																}
																
																logger.w("GaodeTraceUtil", "所有轨迹纠偏完成,纠偏后轨迹点为" + rectifyTrackData.size() + "个");
															}
														}
														
					                                    @Override
					                                    public void onTraceFirstQueryFinished() {																															
					                                        // In rectify mode, playback starts as soon as the
					                                        // first batch arrives. The refresh at the top of
					                                        // moveFromAt then picks up later batches as they
					                                        // come.
					                                        if (isRectifyTrack) {
                                                                context.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        task2.run();
                                                                        if (pd != null) pd.dismiss();
                                                                        ClearMap();
                                                                        moveFromAt(0);
                                                                    }
                                                                });
					                                        }
					                                    }
													});
                                                    
                                                    // In original mode, playback starts at once from the
                                                    // parsed points without waiting for rectification.
                                                    // The query started above still fills
                                                    // rectifyTrackData, so a later switch to rectify
                                                    // mode has data to play.
                                                    if (!isRectifyTrack) {
														totlaLatlngList.addAll(orginTrackData);
														
														context.runOnUiThread(new Runnable() {															
															@Override
															public void run() {
                                                                task2.run();
                                                                if (pd != null) pd.dismiss();
                                                                ClearMap();
                                                                moveFromAt(0);
															}
														});
                                                    }                           
                                                }
                                            }
                                        }catch (final Exception e) {
                                            logger.e("StartTrace()", e);
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pd != null) pd.dismiss();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        });

                        window.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dip2px(context, 20), ScreenUtils.dip2px(context, 66));

                        if (timepickerview == null) timepickerview = (ViewGroup) layoutInflater.inflate(R.layout.date_time_picker, null);
                    }
                }
            });
        }

        // When the page was opened from MapFragment or GoogleMapFragment, the nav bar's left
        // margin is set to zero.
        if (MapFragment.class.equals(ComeFrom) || GoogleMapFragment.class.equals(ComeFrom)) {
            ((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin = 0;
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the pinch detector before the normal dispatch. The detector's result
        // does not keep the event from reaching the map.
        mScaleGestureDetectorr.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
    
    private void onChanageHistoryRoutePlayMode() {
        btn_showLine.setBackgroundResource(isShowingLine ? R.drawable.history_line : R.drawable.history_point);
    }

    private void onChanageHistoryRouteZoomMapMode() {
        btn_manual_zoom_map.setBackgroundResource(isManualZoomMap ? R.drawable.history_trace_manual_zoom : R.drawable.history_trace_auto_zoom);
    }
    private void onChanageHistoryRouteRectifyMode() {
    	btn_rectify_track.setBackgroundResource(isRectifyTrack ? R.drawable.history_trace_rectify: R.drawable.history_trace_no_rectify);
    }
    
    private int mMapViewPointY, mMapViewPointX;
    /**
     * Places the figure over a map position at once. It returns unless playback is running, so
     * callbacks arriving after a stop do not show the figure again. The map view's screen Y is
     * read once and cached. The figure's Y is the projected point minus that offset, plus its own
     * height and 48 dp, the same offset the animator in moveFromAt uses.
     */
    private void moveBaby(LatLng latLng) {
        if (!isRuning) {
            return;
        }
        if (mMapViewPointY == 0) {
            int[] loc = new int[2];
            mGaodeMapView.getLocationOnScreen(loc);
            mMapViewPointY = loc[1];
        }

        if(baby_view.getVisibility() == View.GONE){
            baby_view.setVisibility(View.VISIBLE);
        }
        
        Point point = mGaodeMap.getProjection().toScreenLocation(latLng);
        babyLatlng = latLng;
        Log.w(TAG, String.format("moveBaby():%s,%s---->%s,%s", latLng.latitude, latLng.longitude, point.x, point.y));
        baby_view.setX(point.x - 33);
        baby_view.setY(point.y - mMapViewPointY + baby_view.getHeight() + ScreenUtils.dip2px(context, 48));
        baby_view.invalidate();
    }
    
    /**
     * direction must be 0 or 1, since it indexes BabyAnimationDrawables. A new direction stops the
     * old drawable, installs the new one as the background and starts it. The same direction only
     * restarts the drawable when it has stopped, so repeated calls keep the frames cycling.
     */
    private void chanageBabyBearing(int direction) {    	
        if (currentBabyAnimationDrawable != BabyAnimationDrawables[direction]) {
            currentBabyAnimationDrawable.stop();
            currentBabyAnimationDrawable = BabyAnimationDrawables[direction];
            baby_view.setBackgroundDrawable(currentBabyAnimationDrawable);
            currentBabyAnimationDrawable.start();
        } else if (!currentBabyAnimationDrawable.isRunning()) {
        	currentBabyAnimationDrawable.start();
        }
    }

    /**
     * Last map position where moveBaby placed the figure. onCameraChange projects it again, so the
     * figure follows pans and zooms. It is cleared on replay, finish and close.
     */
    private LatLng babyLatlng;
    
    /**
     * Tells whether a position projects at least paddingInPX inside each edge of the map view. For
     * example, with a 1080 by 1600 view and a padding of 100, x must lie in 100..980 and y in
     * 100..1500. The view's screen offsets are cached and read again while the cached Y is 0.
     */
    private boolean isLatlngVisibleRegionOnMap(LatLng latlng, int paddingInPX) { //缩进padding
    	if(mMapViewPointY == 0) {
        	int[] loc = new int[2];
        	mGaodeMapView.getLocationOnScreen(loc);
        	mMapViewPointX = loc[0];
        	mMapViewPointY = loc[1];    		
    	}
    	 
        Point point = mGaodeMap.getProjection().toScreenLocation(latlng);
        
        if((point.x < paddingInPX)
        		|| (point.x > mGaodeMapView.getWidth() - paddingInPX)
        		|| (point.y <  paddingInPX)
        		|| (point.y > mGaodeMapView.getHeight() - paddingInPX)) {
        	return false;
        }else {
        	return true;
        }        
    }

    /**
     * Returns true when the map or the map view is missing, and moveFromAt then returns early.
     */
    private boolean isRun(){
        return mGaodeMap == null || mGaodeMapView == null;
    }

    /**
     * Plays the segment from index i to i+1 and schedules the next call; an index at or past the
     * last point ends playback. Play/resume calls it with curBabyPosition + 1, first load and
     * replay call it with 0, and each mode's chaining calls it for the next index.
     */
    private void moveFromAt(int i) {
    	if(isRectifyTrack && ! isQueryRectifyTrackFinished) {
    		totlaLatlngList.clear();
    		totlaLatlngList.addAll(rectifyTrackData);
    	}
    	
        if (isRuning) {
            // A segment exists only when i+1 is a valid index. With 11 points, i runs from 0 to 9,
            // and i = 10 takes the end branch.
            if (i < totlaLatlngList.size() - 1) {
                final LatLng fromLatLng = totlaLatlngList.get(i);
                curBabyPosition = i;
                final LatLng toLatLng = totlaLatlngList.get(i + 1);
                final int fromOutTime;
                // From the second step on, a start point that projects within 100 px of an edge,
                // or off screen, becomes the new camera centre. Only manual-zoom mode moves the
                // camera to that centre; auto-zoom mode fits each segment in view anyway.
                if (i>0 && !isLatlngVisibleRegionOnMap(fromLatLng, 100)){                	
                	fromOutTime = 1;
                }else {
                	fromOutTime = 0;
                }
                
                if (fromOutTime == 1) {
                    lastCameraCenter = fromLatLng;
                }
                
                // These screen points use the camera as it is now. Auto mode projects both points
                // again after its camera animation, because the projection has changed by then.
                final Projection projection = mGaodeMap.getProjection();
                final Point startPoint = projection.toScreenLocation(fromLatLng);
                final Point endPoint = projection.toScreenLocation(toLatLng);                
                                
                if(isRun()) return;
                
                // The first step centres the camera on the start point at the saved zoom and adds
                // the start marker, which becomes mMoveMarker. It also begins the polyline builder
                // with the start point; later steps only extend it.
                if(i == 0) {
                    lastCameraCenter = fromLatLng;
                    
                    // Titles come from locationTimeList, which is indexed like the original
                    // points. Rectified points come from the trace query and need not line up with
                    // those indexes, so rectify mode sets no title.
                    Marker mStartPositionMarker = mGaodeMap.addMarker(new MarkerOptions().
    	                  position(fromLatLng).alpha(0.7f).
    	                  title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition)).
    	                  icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)
                    ));
                    mMoveMarker = mStartPositionMarker;   

                    currentPolylineOptions = new PolylineOptions().width(ScreenUtils.dip2px(context, 3))
                                                 .geodesic(true)
                                                 .setCustomTexture(BitmapDescriptorFactory.fromAsset("tracelinetexture1.png"))
                                                 .visible(isShowingLine)
                                                 .width(40)
                                                 .add(fromLatLng);

                	mMoveMarker.showInfoWindow();
                    view_Bootom_Tool.setVisibility(View.VISIBLE);
                    mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastCameraCenter, zoom), 50, null);
                }
                
				// Progress counts finished segments. With 11 points, step i = 0 shows 1 * 100 / 10
				// = 10%, and step i = 9 shows 100%.
				int progress = (curBabyPosition + 1) * 100 / (totlaLatlngList.size() - 1 );
				progress_text.setText(context.getResources().getString(R.string.has_completed) + progress + "%");
				pb_play_progress.setProgress(progress);
				ll_progress_container.setVisibility(View.VISIBLE);

                // The figure faces right when the end point lies to the right of the start point
                // on screen, and faces the other way otherwise.
                chanageBabyBearing(endPoint.x > startPoint.x ? 1 : 0);                     
                // The per-step delay falls as the speed bar rises. Progress 0 gives 200 + 100 *
                // 400 / 100 = 600 ms, 50 gives 400 ms, and 100 gives 200 ms.
                final int totalTime = (200 + (100 - SeekBat_PlaySpeed.getProgress()) * 400 / 100);
                
                // In manual-zoom mode the camera stays where the user left it. The segment is
                // drawn after totalTime by task1, and the figure jumps to the end point instead of
                // being animated.
                if(isManualZoomMap) {
                    final boolean isNeedChangeZoomAndMoveCamera = fromOutTime == 1;

                    task1 = new Runnable() {

                        @Override
                        public void run() {
                        	// Once the previous end marker is no longer the start marker, its icon
                        	// becomes an arrow.
                        	if(mMoveMarker != null) {
                        		if(curBabyPosition != 0) {                    		
                            	    mMoveMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_arrow));
                        		}                            
                        	}
                    		
                            // The play button can run task1 early on pause. The segment is still
                            // drawn in that case, but moveBaby and the following moveFromAt find
                            // isRuning false and stop there.
                            if (currentPolylineOptions != null
                            		&& isManualZoomMap) {
                                currentPolylineOptions.add(toLatLng);
                                if (currentPolyline == null) {                                    
                                    currentPolyline = mGaodeMap.addPolyline(currentPolylineOptions);
                                }else {
                                    currentPolyline.setVisible(isShowingLine);
                                    currentPolyline.setPoints(currentPolylineOptions.getPoints());
                                }
                                if(isNeedChangeZoomAndMoveCamera) {
                                    mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastCameraCenter, zoom), 50, null);                                                                        
                                }

                                // True for the step that reaches the last point. With 11 points,
                                // that is the step from index 9, and it draws the end marker at
                                // index 10.
                                boolean isEndPosition = curBabyPosition + 1 == totlaLatlngList.size() - 1;

                                mMoveMarker = mGaodeMap.addMarker(
                                        new MarkerOptions().position(toLatLng).alpha(0.7f).title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition + 1))
                                                .icon(isEndPosition ? BitmapDescriptorFactory.fromResource(R.drawable.marker_end) : BitmapDescriptorFactory.defaultMarker(330))
                                );
                                mMoveMarker.showInfoWindow();

                                moveBaby(toLatLng);                            													
                                if(isEndPosition) {
                                	 chanageBabyBearing(endPoint.x > startPoint.x ? 1 : 0); 
                                }
                                
                                // Chains the next segment without delay beyond the next task's own
                                // wait, so manual-mode steps come one every totalTime.
                                if(isManualZoomMap) moveFromAt(curBabyPosition + 1);                      
                            }
                        }
                    };     
                
                    mHandler.postDelayed(task1, totalTime);                   

                }else {
                	// In auto-zoom mode, each segment first fits the camera and then animates the
                	// figure. The next step starts from the animator's end callback.
                	if(mMoveMarker != null) {
                		if(curBabyPosition != 0) {                    		
                    	    mMoveMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_arrow));
                    	}  
                	}                	

                    // The camera fits both segment points with 200 px of padding over totalTime.
                    // Drawing the segment and moving the figure start only in onFinish, after the
                    // camera has settled.
                    mGaodeMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(fromLatLng).include(toLatLng).build(), 200),
                        totalTime,
                        new AMap.CancelableCallback() {

                            @Override
                            public void onFinish() {
                                // Keeps the zoom the fit chose, so a later switch to manual mode
                                // or the end branch starts from it.
                                zoom = mGaodeMap.getCameraPosition().zoom;
                                
                                if (currentPolylineOptions != null) {                                       
                                    currentPolylineOptions.add(toLatLng);                                        
                                    {                                    	
                                        if (currentPolyline == null) {
                                            currentPolyline = mGaodeMap.addPolyline(currentPolylineOptions);
                                        }else {
                                            currentPolyline.setVisible(isShowingLine);
                                            currentPolyline.setPoints(currentPolylineOptions.getPoints());
                                        }
                                        
                                        boolean isEndPosition = curBabyPosition + 1 == totlaLatlngList.size() - 1;
                                        
                                        mMoveMarker = mGaodeMap.addMarker(
                                                new MarkerOptions().position(toLatLng).alpha(0.7f).title(isRectifyTrack ? null : locationTimeList.get(curBabyPosition + 1))
                                                    .icon(isEndPosition ? BitmapDescriptorFactory.fromResource(R.drawable.marker_end) : BitmapDescriptorFactory.defaultMarker(330))
                                        );
                                        mMoveMarker.showInfoWindow();
                                    }
                                }
                                Projection projection = mGaodeMap.getProjection();
                                Point startPoint = projection.toScreenLocation(fromLatLng);
                                Point endPoint = projection.toScreenLocation(toLatLng);
                                chanageBabyBearing(endPoint.x > startPoint.x ? 1 : 0);                        

                                // The animation length depends on the real distance and the
                                // on-screen length of the segment. results[0] is the distance in
                                // metres from Location.distanceBetween.
                                float[] results = new float[3];
                                Location.distanceBetween(fromLatLng.latitude, fromLatLng.longitude, toLatLng.latitude, toLatLng.longitude, results);
                                
                                float meter = results[0];
                                float dx = startPoint.x - endPoint.x; 
                                float dy = startPoint.y - endPoint.y;
                                int length = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy , 2));

                                double fill = 0;

                                int normalTail;
                                // For segments over 111 km, fill stays 0, so 1/fill is infinite.
                                // With speed progress below 100, the int cast of the infinite
                                // product gives Integer.MAX_VALUE, and the clamp cuts it to 2400
                                // ms. At progress 100, 0 times infinity is NaN, which casts to 0
                                // and is clamped up to 100 ms.
                                if(meter > 111 * 1000) {
                                	normalTail = 400;
                                }else {
                                	length = length == 0 ? 4 : length;
                                    // fill is the on-screen length as a share of half the shorter
                                    // screen side. With a 1080 px short side (half is 540), a 270
                                    // px segment gives fill 0.5 and a tail of 270 / 2 = 135. A
                                    // 1080 px segment gives fill 2 and a tail of 1080 / 10 = 108.
                                    // A zero length counts as 4.
                                    fill = length * 1.0 / (Math.min(context.getScreenPxWidth(), context.getScreenPxHeight()) / 2);

                                	// Segments shorter than 5 px get a tail of -1, which shortens
                                	// the time. For example, 3 px with a 540 px half side gives
                                	// 1/fill = 180, and (180 + 1) * -1 + 800 = 619.
                                	if(length < 5) {
                                		normalTail = -1;
                                	}else {
                                		normalTail = (int) (length / (fill > 1 ? 10 : 2));                                    	
                                	}
                                	
                                }
                                // 动画时长随播放速度缩放,并限制在100到MaxMovementDurration之间
                                int endTime = (int) ((100 - SeekBat_PlaySpeed.getProgress()) * (((1 / fill) + 1) * normalTail + 800) / 100.0 + 240);
                                {                                	
                                    // Worked example at speed progress 50: the 270 px case gives
                                    // 50 * ((2 + 1) * 135 + 800) / 100 + 240 = 842 ms, and the
                                    // 1080 px case gives 50 * (1.5 * 108 + 800) / 100 + 240 = 721
                                    // ms. At progress 100, any near segment takes 240 ms.
                                    endTime = Math.min(endTime, MaxMovementDurration);
									endTime = Math.max(endTime, 100);
                                }
                                va = ValueAnimator.ofFloat(0, 1).setDuration(endTime);
                                final int sp = ScreenUtils.dip2px(context, 48);
                                
                                // Each frame interpolates linearly between the screen points taken
                                // after the camera settled. A cleared isRuning cancels the
                                // animator from inside the update, and the cancel goes through
                                // onAnimationCancel to onAnimationEnd.
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float f = (float) animation.getAnimatedValue();
                                        float x = startPoint.x + ((endPoint.x - startPoint.x) * f);
                                        float y = startPoint.y + ((endPoint.y - startPoint.y) * f);
                                        baby_view.setX(x - 33);
                                        baby_view.setY(y - mMapViewPointY + baby_view.getHeight() + sp);
                                        if(! isRuning) animation.cancel();
                                        baby_view.invalidate();
                                    }
                                });

                                va.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final Animator animation) {
                                        currentBabyAnimationDrawable.start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Snaps the figure to the end point (moveBaby skips this
                                        // when stopped) and stops the walk frames. In auto-zoom
                                        // mode it then chains the next segment, but only while
                                        // still running.
                                        moveBaby(toLatLng);
                                        currentBabyAnimationDrawable.stop();
                                        if(isRuning && ! isManualZoomMap) moveFromAt(curBabyPosition + 1);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        onAnimationEnd(animation);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}
                                });
                                va.start();
                                                                    
                            }
                            
                            @Override
                            public void onCancel() {
                            	logger.w("moveFromAt()", "Map cancel animate camera");
                                // A cancelled camera animation, such as one interrupted by a touch
                                // on the map, pauses playback through the play button while
                                // playing, rather than leaving it stuck.
                                if (isRuning) Btn_Play.performClick();
                            }                            
                      }
                    );
                }
            } else {
            	// End of the track. A single-point track gets only a start marker and the figure,
            	// and it is marked stopped once the camera arrives or its animation is cancelled.
            	// That marker's title comes from locationTimeList whatever the mode.
            	if(totlaLatlngList.size() == 1) {
            		mMoveMarker = mGaodeMap.addMarker(new MarkerOptions().position(totlaLatlngList.get(0)).title(locationTimeList.get(0)).alpha(0.7f).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));
            		mMoveMarker.showInfoWindow();
            		
            		mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(totlaLatlngList.get(0), zoom), 50, new AMap.CancelableCallback() {
						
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

                // The finish path also resets all playback state through the close button's
                // handler, except for a one-point track, whose marker and figure stay shown.
                if (totlaLatlngList.size() != 1) btn_Fin.performClick();

                // The finish banner slides down by its own height over 500 ms and stays there,
                // because fillAfter is set. One second later it slides back over 500 ms, and the
                // figure is hidden.
                final int height = pop_play_finished.getHeight();
                TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, height);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TranslateAnimation mAnimation = new TranslateAnimation(0f, 0f, height, 0f);
                                mAnimation.setDuration(500);
                                pop_play_finished.startAnimation(mAnimation);
                                currentBabyAnimationDrawable.stop();
                                baby_view.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                });
                pop_play_finished.startAnimation(animation);
            }
        }
    }

    @Override
    public void onPause() {
        // The wake lock is released on every pause. A paused session remembers whether it was
        // running and pauses through the play button. With no session, the map is cleared instead.
        mWakeLock.release();

        if(isContinue) { //播放还未停止时
            beforePausePlayState = isRuning;
            if(isRuning) Btn_Play.performClick();             
        }else {
        	ClearMap();
        }
        
        super.onPause();
    }

    @Override
    public void onResume() {
        // The map listeners and the device marker are set up again on every resume. A session that
        // was running when paused resumes 150 ms later through the play button.
        mWakeLock.acquire();
        super.onResume();
        initMapView();
        if (isContinue && beforePausePlayState) Btn_Play.postDelayed(new Runnable() {
            @Override
            public void run() {
                Btn_Play.performClick();
            }
        }, 150);
        beforePausePlayState=false;
        // On the first resume after the nav bar exists, the time-range popup opens without a tap.
        if (btn_more != null && ischeck_set)
		{
        	btn_more.performClick();
        	ischeck_set=false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Detaches the map view from its container before destroying it. The inherited Google map
        // view field is also set to null.
        if (view_map != null) view_map.removeAllViews();
        if (mGaodeMapView != null) mGaodeMapView.onDestroy();
        mGoogleMapView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancel();
    }

    /**
     * Stops playback for good: it removes pending steps, clears the gate, cancels the figure
     * animator and clears the map. The back button and onDestroyView both call it.
     */
    public void cancel() {
        if (task1 != null && mHandler != null) mHandler.removeCallbacks(task1);
        if (task2 != null && mHandler != null) mHandler.removeCallbacks(task2);
        isRuning = false;
        if (va != null) va.cancel();
        ClearMap();
        // mRootParent is set to null after its children are removed, so a second call skips this
        // part.
        if(mRootParent != null) mRootParent.removeAllViews();
        mRootParent = null;
    }

    private ScaleGestureDetector mScaleGestureDetectorr;

    @Override
    protected boolean onScrollToMenu() {
        // Dismisses the time-range popup if it is open and reports the scroll as handled.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        return true;
    }


    /**
     * Runs on each resume. The fragment becomes the map's marker click, info window and camera
     * listener. A map click hides the device marker's info window if it is shown, and the device
     * marker is then added or moved.
     */
    private void initMapView() {
        mGaodeMap = mGaodeMapView.getMap();

        mGaodeMap.setOnMarkerClickListener(this);
        mGaodeMap.setInfoWindowAdapter(this);
        mGaodeMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mDeviceMarker != null) {
                    if (mDeviceMarker.isInfoWindowShown()) {
                        mDeviceMarker.hideInfoWindow();
                    } 
                }
            }
        });

        mGaodeMap.setOnCameraChangeListener(this);
        initDeviceInMap();
    }
       
    private void initDeviceInMap() {
		logger.i("initDeviceInMap()", "生成地图");
		Device device = VellezaConfig.getCurDevice();
		if (device != null) {
			try {
				LatLng deviceLatlng = new LatLng(device.LastLocation.OffsetLat, device.LastLocation.OffsetLng);
				// A null mDeviceMarker, which ClearMap leaves behind, gets a new marker. An
				// existing marker is only moved. Any exception in this block is logged and leaves
				// the map as it was.
				if (mDeviceMarker == null) {
					MarkerOptions deviceMarker = new MarkerOptions().position(deviceLatlng).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_device));
					mDeviceMarker = mGaodeMap.addMarker(deviceMarker);

				} else {
					mDeviceMarker.setPosition(deviceLatlng);
				}

				mDeviceMarker.setTitle(device.DeviceName);

				// The camera moves to the device at the saved zoom, so a zoom chosen during
				// playback carries over.
				mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(deviceLatlng, zoom));

				mGaodeMapView.setTag(R.id.layout_sliding_map, true);
			} catch (Exception e) {
				logger.e("initDeviceInMap()", e);
			}
		}
	}

    @SuppressWarnings("deprecation")
    void ClearMap()
    {
        if(mGaodeMap != null) {
            mGaodeMap.clear();
        }
        // mDeviceMarker is set to null because clear removed the marker from the map. That makes
        // initDeviceInMap add a new one instead of moving a dead one.
        mDeviceMarker = null;
        logger.w("ClearMap()","**************Clear Map!*****************");
    }

    @Override
    public void onLowMemory() {
        logger.w("onLowMemory()", "释放资源");
        super.onLowMemory();
    }

    // popwindow时间选择器
    private void popTimePicker(TextView txttime) {
        // The picker view is inflated once and reused. A view can have only one parent, so it is
        // removed from its previous dialog before being set into the new one.
        @SuppressWarnings("deprecation")
        ViewGroup p = (ViewGroup) timepickerview.getParent();
        if (p != null) {
            p.removeView(timepickerview);
        }
        final TextView txt = txttime;
        String datetime = txt.getText().toString();
        Calendar cal = Calendar.getInstance();
        // If the field text does not parse, the calendar keeps the current time, and the picker
        // opens there.
        try {
            cal.setTime(dateFormat.parse(datetime));
        } catch (ParseException e) {
            logger.e("TimeSelectListener onClick()", e);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int min = cal.get(Calendar.MINUTE);
        // The picker starts from the field's date, hour and minute. Each of its three wheels is
        // cyclic, shows five items, and uses the same two colours.
        final DateTimePicker mDateTimePicker = DateTimePicker.init(timepickerview).setDate(cal.getTime()).setHour((byte) hour).setMin((byte) min);
        
        mDateTimePicker.hour.setSelectedItemTextColor(0xff56708c);
        mDateTimePicker.hour.setItemTextColor(0xffb9b9e0);
        mDateTimePicker.hour.setCyclic(true);
        mDateTimePicker.hour.setVisibleItemCount(5);
        mDateTimePicker.date.setSelectedItemTextColor(0xff56708c);
        mDateTimePicker.date.setItemTextColor(0xffb9b9e0);
        mDateTimePicker.date.setCyclic(true);
        mDateTimePicker.date.setVisibleItemCount(5);
        mDateTimePicker.min.setSelectedItemTextColor(0xff56708c);
        mDateTimePicker.min.setItemTextColor(0xffb9b9e0);
        mDateTimePicker.min.setCyclic(true);
        mDateTimePicker.min.setVisibleItemCount(5);
        mDateTimePicker.create();
        timepickerview.setPadding(0, 32, 0, 32);
        new AlertDialog.Builder(context)
            .setTitle(R.string.time_prompt)
            .setView(timepickerview)
            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // OK writes the picked time at minute precision into the field that opened
                        // the picker. Cancel leaves the field unchanged.
                        txt.setText(dateFormat.format(mDateTimePicker.getCurDate()));
                    }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .show();
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Only the device marker gets this custom window. Start, step and end markers get null,
        // which leaves them to the map's default info window with their time titles.
        if (!marker.equals(mDeviceMarker)) return null;

        View popView = layoutInflater.inflate(R.layout.popupwindow_deviceinfo, null);
        TextView tv_address = (TextView) popView.findViewById(R.id.pop_device_address);
        TextView tv_power = (TextView) popView.findViewById(R.id.pop_device_power);
        TextView tv_time = (TextView) popView.findViewById(R.id.pop_device_loc_time);
        ImageView bport_electricity = (ImageView) popView.findViewById(R.id.pop_device_power_state);
        ImageView locType = (ImageView) popView.findViewById(R.id.pop_device_loc_type);

        Device device = VellezaConfig.getCurDevice();
        if (device != null) {
            // The address comes from the request made in onCreateView. A missing value or the text
            // "null" shows as empty.
            if (!TextUtils.isEmpty(str_point) && !"null".equalsIgnoreCase(str_point)) {
                tv_address.setText(str_point);
            } else {
                tv_address.setText("");
            }
            // Location type 1 shows one icon, and every other type shows the second.
            if (device.LastLocation.getLocationType() == 1)
                locType.setImageResource(R.drawable.gps_dw);
            else
                locType.setImageResource(R.drawable.jz_dw);

            tv_time.setText(DateUtil.getDateString(device.LastLocation.getGpsTime()));
            // The battery percentage picks the icon range. For example, 35 falls in 20 < power <=
            // 40 and shows power_2. Values below 0 or above 100 leave the icon unset.
            int power = device.LastLocation.Electricity;
            tv_power.setText(power + "%");

            // 当“电量”为0时显示为未定位！
            if (power == 0) {
                bport_electricity.setBackgroundResource(R.drawable.power_dw);
            } else if (power > 0 && power <= 10) {
                bport_electricity.setBackgroundResource(R.drawable.power_0);
            } else if (10 < power && power <= 20) {
                bport_electricity.setBackgroundResource(R.drawable.power_1);
            } else if (20 < power && power <= 40) {
                bport_electricity.setBackgroundResource(R.drawable.power_2);
            } else if (40 < power && power <= 60) {
                bport_electricity.setBackgroundResource(R.drawable.power_3);
            } else if (60 < power && power <= 80) {
                bport_electricity.setBackgroundResource(R.drawable.power_4);
            } else if (80 < power && power <= 100) {
                bport_electricity.setBackgroundResource(R.drawable.power_5);
            }
        }
        return popView;
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Returning false leaves the click to the map's default handling.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The figure is a view over the map, not a marker, so each camera change during playback
        // projects its last position again to keep it on the route.
        zoom = cameraPosition.zoom;
        if(babyLatlng != null && view_Bootom_Tool.getVisibility() == View.VISIBLE) {
            moveBaby(babyLatlng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Keeps the final zoom of a gesture or an animation for the next newLatLngZoom call.
        zoom = cameraPosition.zoom;
    }
}
