/*
 * Lets the user draw a geofence for the current device on an AMap map, either as a circle (a
 * center plus a radius) or as a polygon (three or more tapped points), then name it, pick an alert
 * type and submit it. Map taps insert points into fencePoints and move currentIndex. refreshMap
 * redraws from those two values: a circle while the index is 0 or 1, and a polygon from index 2
 * on. A timer task fetches the device's location and address and redraws its animated marker. When
 * VellezaConfig.CurGeography is set at view creation, the stored fence is parsed from its
 * "lat,lng;" string and shown, and the editing controls are hidden. Submitting runs doSave, which
 * serializes the points into geography, and then either update, which posts it and removes this
 * fragment on success, or the settings fragment.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.Constant;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.GpsService;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.MobileDevicAndLocation;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.gaode.Constants;
import cc.velleza.zhongxing.s520watch.utils.DrawableUtils;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.SmartPopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;

/**
 * 电子围栏设置页
 */

public class ElectronicfenceMapFragment extends BaseMapFragment implements LocationSource,
		AMapLocationListener, AMap.OnMapClickListener {
	private TextView btn_clear;
	private Circle circle;
	private Dialog dialog;
	private View diaolog;
	private FrameLayout frameLayout;
	private LinearLayout id_llBottom;
	private LinearLayout id_llSeekbar;
	private LinearLayout id_llZoneName;
	private SeekBar id_sbRadius;
	private TextView id_tvAddress;
	private TextView id_tvSetArea;
	private TextView id_tvZoneName;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	private MobileDevicAndLocation mMoMobileDevice;
	private Marker marker;
	private AMapLocationClient mlocationClient;
	private String nameString;
	private Polygon polyline;
	private ViewGroup tab;
	private Timer timer;
	private TimerTask timerTask;
	private TextView tv_task;
	private EditText txt_name;
	private LinearLayout view_map;
	/**
	 * Drawn points in tap order. For a circle, index 0 is the center. Only indexes 0..currentIndex
	 * are drawn, so entries past currentIndex can stay in the list for doNext to step back onto.
	 */
	private ArrayList<LatLng> fencePoints = new ArrayList<LatLng>();
	/**
	 * Snapshot of the points loaded by showGIS. doSave compares the new drawing against it.
	 */
	private ArrayList<LatLng> tempPoints = new ArrayList<LatLng>();
	/**
	 * Kept in step with the camera by the listener in setUpMap, so later camera moves keep the
	 * user's zoom level.
	 */
	private float zoom = 15f;
	private int strokeColor = 0xffff0000;
	private int fillColor = Color.argb(0x7f, 0xff, 0xff, 0xcc);
	private int strokeWidth = 3;
	/**
	 * Index of the last active point. -1 means no points. -2 means the only point was seeded from
	 * the device's last location by addCircle. 0 and up is a tapped point.
	 */
	private int currentIndex = -1;
	/**
	 * Name of the fence loaded by showGIS. doSave compares it with txt_name.
	 */
	private String tempName = "";
	private LogUtil.AndroidLogger logger = LogUtil.getLogger(this);
	/**
	 * Selects the doSave branch: 2 saves straight away, 1 first shows a naming dialog that
	 * switches this to 2.
	 */
	private int type = 2;
	private ImageButton imageButton_add = null;
	private Button button_commit = null;
	private Button button_clear = null;
	private Device_Geography geography = null;
	private VellezaUser user = null;
	/**
	 * Four frames for the animated device marker. They are loaded in onCreateView only when the
	 * list is empty, and recycled in onDestroyView.
	 */
	private ArrayList<BitmapDescriptor> markerList = new ArrayList<BitmapDescriptor>();
	/**
	 * False until the first onResume. Because of this, setUpMap calls initmap only from the
	 * onCreateView pass of this fragment instance.
	 */
	private boolean is_init = false;
	/**
	 * Sent to the server as IsAdd. It becomes false when an existing fence is being viewed.
	 */
	private Boolean isAdd = true;
	// 报警类型：0进入，1离开，2进入和离开
	private int alertType = 2;
	// 围栏图形：1多边形，2圆形
	private int shape = 2;
	/**
	 * Circle radius in meters. The slider sets it to 500 + 5 × progress. A two-tap circle clamps
	 * it to the range 500..1000. A polygon save sets it to 0.
	 */
	private int radius = 500;
	// 半径变化后重新绘制圆形围栏
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (circle != null) {
				circle.remove();
				logger.w("addCircle", "移除Circle");
			}
			addCircle();
		}
	};
	/**
	 * Makes the camera center on the device only the first time its marker is placed.
	 */
	private boolean isFirst = true;

	public ElectronicfenceMapFragment() {
		super();
		// Tells the base map fragment to use the AMap service.
		mapServiceType = Constant.MapServiceType_Gaode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The view is rebuilt on each call. The host activity's toolbar is also changed here, and
		// onDestroyView undoes that change.
		initPreviousPage();
		user = VellezaConfig.getCurUser();

		rootView = inflater.inflate(R.layout.fragment_electronicfence_map, null);
		btn_clear = (TextView) rootView.findViewById(R.id.btn_clear);
		view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
		// This layout is inflated only so that finViews can take txt_name from it.
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		diaolog = inflate.inflate(R.layout.activity_gaode_electronic_fence_diaolog, null);

		// The add button belongs to the host activity, not to rootView. It is hidden and replaced
		// by a text button in the same parent with the same layout params. onDestroyView removes
		// that text button again.
		imageButton_add = (ImageButton) context.findViewById(R.id.imageButton_add);

		tab = (ViewGroup) imageButton_add.getParent();

		tv_task = new TextView(context);

		tv_task.setLayoutParams(imageButton_add.getLayoutParams());

		tv_task.setText(R.string.type);

		tv_task.setTextColor(Color.WHITE);

		tv_task.setTextSize(20);

		tab.addView(tv_task);

		imageButton_add.setVisibility(View.GONE);

		tv_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出围栏图形选择列表
				ListView listView = new ListView(context);
				listView.setDividerHeight(2);
				listView.setDivider(new ColorDrawable(0xFF686868));
				listView.setSelector(DrawableUtils.generateCustomStateListDrawable(
						Color.TRANSPARENT,
						null,
						new int[][]{
								new int[]{android.R.attr.state_pressed},
								new int[]{0x8f0f0f0f},
						},
						new int[][]{
								new int[]{-android.R.attr.state_pressed},
								new int[]{0},
						}
				));

				final String a = context.getString(R.string.type_polygonal_fence);
				final String b = context.getString(R.string.type_circular_fence);
				final String[] array = new String[]{a, b};
				// Index of the longer label, so that every row of the shape list gets the width of
				// the widest text.
				final int maxLenIndex = a.length() > b.length() ? 0 : 1;

				listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array) {
					int itemWidth;

					@NonNull
					@Override
					public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
						// Only newly created rows are styled. Recycled rows already have their
						// width and gravity.
						if (convertView == null) {
							convertView = super.getView(position, convertView, parent);
							TextView tv = (TextView) convertView;
							// The width is computed once from the longer label plus equal padding
							// on both sides. For example, text measuring 120.3 px with 16 px
							// padding gives (int)(120.3 + 0.5) + 32 = 152.
							if (itemWidth == 0) {
								int paddingLeft = tv.getPaddingLeft();
								// On API 17 and later, start padding is also checked, so that
								// right-to-left layouts are measured with their real padding.
								if (Build.VERSION.SDK_INT >= 17)
									paddingLeft = Math.max(paddingLeft, tv.getPaddingStart());
								itemWidth = (int) (tv.getPaint().measureText(getItem(maxLenIndex)) + 0.5f) + (paddingLeft * 2);
							}
							tv.setGravity(Gravity.CENTER);
							convertView.getLayoutParams().width = itemWidth;
							tv.setTextColor(Color.WHITE);
						}
						return convertView;
					}
				});

				final SmartPopupWindow mSmartPopupWindow = SmartPopupWindow.Builder.newBuilder(context)
						.setContentView(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
						.setArrowGravity(Gravity.TOP)
						.setCanDismissInOutTouchMode(true)
						.setCanDismissOnBackKeyUp(true)
						.setWindowGravity(Gravity.END | Gravity.TOP)
						.setArrowBias(0.8f)
						.build();

				mSmartPopupWindow.show(v, 0, 0);
				if (Build.VERSION.SDK_INT >= 21) {
					mSmartPopupWindow.getPopupWindow().setElevation(4);
				}

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Row order matches the array: row 0 is polygon (shape 1) and row 1 is
						// circle (shape 2). switchShape also clears any drawn points.
						if (position == 0) {
							switchShape(1);
						} else if (position == 1) {
							switchShape(2);
						}
						mSmartPopupWindow.dismiss();
					}
				});
			}
		});

		button_clear = (Button) rootView.findViewById(R.id.button_clear);
		button_commit = (Button) rootView.findViewById(R.id.button_commit);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.layout_hint);

		id_llBottom = (LinearLayout) rootView.findViewById(R.id.id_llBottom);
		id_tvAddress = (TextView) rootView.findViewById(R.id.id_tvAddress);
		id_llZoneName = (LinearLayout) rootView.findViewById(R.id.id_llZoneName);
		id_llSeekbar = (LinearLayout) rootView.findViewById(R.id.id_llSeekbar);
		id_tvZoneName = (TextView) rootView.findViewById(R.id.id_tvZoneName);
		id_tvSetArea = (TextView) rootView.findViewById(R.id.id_tvSetArea);
		id_sbRadius = (SeekBar) rootView.findViewById(R.id.id_sbRadius);

		geography = new Device_Geography();

		button_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only when there is something drawn. The radius and the panels stay as
				// they are.
				if (fencePoints.size() > 0) {
					doClear(v);
				}
			}


		});

		id_llZoneName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the name and alert-type popup. The chosen name is later read back from
				// id_tvZoneName.
				showPopupWindowDialog(rootView);

			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike button_clear, this also resets the radius to 500 and the slider to 0, and
				// shows the bottom panel again. The slider comes back only in circle mode.
				if (fencePoints.size() > 0) {
					doClear(v);
				}

				radius = 500;
				id_sbRadius.setProgress(0);
				id_llBottom.setVisibility(View.VISIBLE);
				if (shape == 2) {
					id_llSeekbar.setVisibility(View.VISIBLE);
				}
			}
		});


		id_tvSetArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Submit path for a new fence. It requires a bound device, and a name that differs
				// from the placeholder text.
				Device curDev = VellezaConfig.getCurDevice();
				if (curDev == null) {
					Toast.makeText(getActivity(), "您没有绑定设备,请先去绑定设备", Toast.LENGTH_SHORT).show();
					return;
				}
				nameString = id_tvZoneName.getText().toString().trim();

				geography = VellezaConfig.CurGeography;
				logger.e(TAG, "添加电子围栏提交" + String.valueOf(geography));
				if (geography == null) {
					if (nameString.equals(getResources().getString(R.string.electronicfence_name))) {
						ToastUtil.show(context, R.string.tips_input_electronic_fence);
						return;
					} else {
						//判断点的个数
						if(fencePoints.size() <= 2){
							shape = 2;
						}else{
							shape = 1;
							radius = 0;
						}
						doSave(v);
						// doSave can return early and leave geography null (for example, when no
						// points exist). In that case nothing is posted.
						if (geography != null) {
							logger.e(TAG, "添加电子围栏提交" + geography.toString());
							// update runs 100 ms later on this thread's Handler. It reads
							// nameString, alertType, shape and radius at that moment.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									update();
								}
							}, 100);
						}
					}
				}
			}
		});

		button_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only used for new fences. It needs at least three points (a polygon), and then
				// passes the built geography to ElectronicfenceSettingFragment instead of posting
				// it here.
				geography = VellezaConfig.CurGeography;
				if (geography == null) {
					if (fencePoints.size() <= 2) {
						Toast.makeText(context, R.string.draw_electronicfence, Toast.LENGTH_SHORT).show();
						return;
					} else {
						doSave(v);
						// This view is hidden, and after 100 ms the settings fragment is added to
						// the list container with geography and this class as its origin.
						rootView.setVisibility(View.INVISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ElectronicfenceSettingFragment m_setting = new ElectronicfenceSettingFragment();
								FragmentManager manager = context.getSupportFragmentManager();
								FragmentTransaction ft = manager.beginTransaction();
								Bundle bundle = new Bundle();
								bundle.putSerializable("geography", geography);
								bundle.putSerializable("ComeFrom", ElectronicfenceMapFragment.class);
								m_setting.setArguments(bundle);
								if (!m_setting.isAdded()) {
									ft.add(R.id.layout_fragment_listitem, m_setting);
								}
								ft.show(m_setting);
								ft.commit();
								context.addFragment(m_setting);
							}
						}, 100);

					}
				}
			}
		});

		id_sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 500 m, and progress 40 gives 700 m. The redraw goes through
				// handler, so each step replaces the previous circle.
				radius = 500 + progress * 5;
				handler.sendEmptyMessage(0);
			}
		});

		// The map view is created once and kept across view rebuilds. Its tag stays false until
		// initDeviceInMap places the device marker.
		if (mGaodeMapView == null) {
			mGaodeMapView = new MapView(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			view_map.addView(mGaodeMapView, params);
			mGaodeMapView.setTag(R.id.layout_sliding_map, false);
		}
		if (markerList.size() == 0) {
			markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_1));
			markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_2));
			markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_3));
			markerList.add(BitmapDescriptorFactory.fromResource(R.drawable.mark_red_4));
		}

		onGaodeMapViewCreate(savedInstanceState);
		finViews();//diaolog窗口中找到围栏名称
		init();//初始化
		// When viewing an existing fence, its points are loaded and isAdd is cleared. When adding,
		// a default circle is drawn after one second and the location polling starts.
		if (VellezaConfig.CurGeography != null) {//判断是否是在查看已有围栏
			isAdd = false;
			showGIS();//找到地理围栏信息
		} else {
			handler.sendEmptyMessageDelayed(0, 1000);
			startTimer();
		}

		// Applies the current shape's panels and drawing on first display.
		switchShape(shape);//切换图形，默认调用圆形画图
		// A stored fence is only shown, so every editing and submit control is hidden.
		if (VellezaConfig.CurGeography != null) {//查看已有围栏时，隐藏一些布局
			button_clear.setVisibility(View.GONE);
			button_commit.setVisibility(View.GONE);
			frameLayout.setVisibility(View.GONE);
			id_llBottom.setVisibility(View.GONE);
			id_llSeekbar.setVisibility(View.GONE);
			tv_task.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Sets the shape, clears drawn points and shows the bottom panel. Polygon mode shows the hint
	 * and hides the slider. Circle mode restores a 0 radius to 500 and draws at once; with no
	 * points left, addCircle seeds the center from the device's last location.
	 */
	private void switchShape(int newShape) {
		//切换图形
		shape = newShape;
		if (fencePoints.size() > 0) {
			doClear(null);
		}
		id_llBottom.setVisibility(View.VISIBLE);
		if (shape == 1) {
			frameLayout.setVisibility(View.VISIBLE);
			id_llSeekbar.setVisibility(View.GONE);
		} else if (shape == 2) {
			if (radius == 0) {
				radius = 500;
			}
			frameLayout.setVisibility(View.GONE);
			id_llSeekbar.setVisibility(View.VISIBLE);
			addCircle();
		}
	}

	/**
	 * Full-screen focusable popup. The alert type changes as soon as a radio button is checked,
	 * even if the popup is then cancelled. The name is only taken on send.
	 */
	private void showPopupWindowDialog(View parent) {
		//弹出围栏名称和报警类型设置框
		View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_zone_mesage, null);
		Button button_cancel = (Button) dialogView.findViewById(R.id.id_buttonCancel);
		Button button_send = (Button) dialogView.findViewById(R.id.id_buttonSend);
		RadioButton rb_enter = (RadioButton) dialogView.findViewById(R.id.id_rbEnter);
		RadioButton rb_out = (RadioButton) dialogView.findViewById(R.id.id_rbOut);
		RadioButton rb_both = (RadioButton) dialogView.findViewById(R.id.id_rbBoth);
		RadioGroup rg_message_type = (RadioGroup) dialogView.findViewById(R.id.id_rgAlert);
		EditText ed_zone_name = (EditText) dialogView.findViewById(R.id.id_edZoneName);
		final PopupWindow mPop = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		//点击取消
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		//点击发送
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send rejects an empty name, and any name equal (after trimming) to one already
				// in Utils.fenceList. Only a valid name updates nameString and the label.
				String name = ed_zone_name.getText().toString().trim();
				if (name.equals("")) {
					ToastUtil.show(context, R.string.renametip);
					return;
				} else {
					for (Device_Geography geography : Utils.fenceList) {
						if (name.equals(geography.getName().trim())) {
							ToastUtil.show(context, R.string.hint_fence_exits);
							return;
						}
					}
				}
				nameString = name;
				id_tvZoneName.setText(name);
				mPop.dismiss();
			}
		});
		//选择报警类型
		rg_message_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb_enter.getId() == checkedId) {//进入报警
					alertType = 0;
				} else if (rb_out.getId() == checkedId) {//出去报警
					alertType = 1;
				} else if (rb_both.getId() == checkedId) {//进入出去都报警
					alertType = 2;
				} else {
					ToastUtil.show(context, "Unkonw error!");
				}
			}
		});
		mPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * txt_name comes from the separately inflated diaolog layout. showGIS sets it to the loaded
	 * name, and doSave compares it with tempName.
	 */
	private void finViews() {
		//diaolog窗口中找到围栏名称
		txt_name = (EditText) diaolog.findViewById(R.id.txt_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		// is_init is set before init, so initmap is not re-run. If onPause wiped the overlays but
		// points remain, the shape is redrawn: index 2 and up gives a polygon, and any other index
		// except -1 (including the seeded -2) gives a circle.
		is_init = true;
		init();//初始化
		if (circle == null && polyline == null && fencePoints.size() > 0) {
			if (currentIndex >= 2) {
				addPolygon();
			} else if (currentIndex != -1) {
				addCircle();
			}
		}
	}

	private void init() {
		// The map object is fetched and its settings reapplied on each call, from both
		// onCreateView and onResume.
		mGaodeMap = mGaodeMapView.getMap();
		setUpMap();
		imageButton_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button saves the drawing and then hides itself.
				doSave(v);
				imageButton_add.setVisibility(View.GONE);
			}
		});

	}

	public void doPre(View view) {
		// Steps back one point without deleting it, and never below -1. doNext can step forward
		// again.
		if (currentIndex >= 0) {
			currentIndex--;
		}
		refreshMap();
	}

	public void doClear(View view) {
		// Resetting to -1 lets the next tap or addCircle start from an empty fence.
		currentIndex = -1;
		fencePoints.clear();

		refreshMap();
	}

	public void doNext(View view) {
		// Moves forward only if a point already exists past currentIndex. For example, with 4
		// points and index 1 it goes to 2, which switches the drawing to a polygon.
		if (fencePoints.size() > currentIndex + 1) {
			currentIndex++;
		}
		refreshMap();
	}

	public void showGIS() {
		Device_Geography g = VellezaConfig.CurGeography;
		if (g != null) {
			// Does nothing to the map unless CurGeography is set. Later steps need at least one
			// parsed point, because the camera moves to fencePoints.get(0).
			tempName = g.getName();//获得地理围栏的名称
			txt_name.setText(g.getName());//在获得地理围栏的名称文本显示地理围栏的名称
			String geography = g.getGeography();//得到围栏地点的经纬度
			if (!TextUtils.isEmpty(geography)) {
				// Each "lat,lng" pair advances currentIndex, and the trailing empty piece after
				// the last ";" is dropped by split. For example, "30.1,120.2;30.3,120.4;" gives 2
				// points and index 1, so a circle is drawn.
				String[] tempPoints = geography.split(";");
				for (int i = 0; i < tempPoints.length; i++) {
					String tempStr = tempPoints[i];
					String[] LatLngStr = tempStr.split(",");
					LatLng LatLng = new LatLng(Double.parseDouble(LatLngStr[0]),
							Double.parseDouble(LatLngStr[1]));
					fencePoints.add(LatLng);
					currentIndex++;
				}
			}
		}
		// Kept so that doSave can tell whether the drawing changed from the loaded fence.
		tempPoints.addAll(fencePoints);

		int size = fencePoints.size();
		if (size > 0 && size < 3) {
			addCircle();
		}
		if(size >= 3){
			addPolygon();
		}
		mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fencePoints.get(0), zoom));
	}

	private void initDeviceInMap() {
		//设备信息
		if (mMoMobileDevice != null) {
			try {
				LatLng lat = new LatLng(mMoMobileDevice.getOffsetLat(), mMoMobileDevice.getOffsetLng());
				// The marker cycles through the four markerList frames with period 24, and is
				// centered on the location. Any exception while building it is logged, and no
				// marker is added.
				MarkerOptions curMarkerOptions = new MarkerOptions().position(lat).title(mMoMobileDevice.getDeviecName())
						.icons(markerList)
						.period(24)
						.anchor(0.5f, 0.5f);
				marker = mGaodeMap.addMarker(curMarkerOptions);
				marker.setPosition(lat);
				marker.setTitle(mMoMobileDevice.getDeviecName());
				if (isFirst) {// 第一次进入界面
					mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, zoom));
					isFirst = false;
				}
				mGaodeMapView.setTag(R.id.layout_sliding_map, true);
			} catch (Exception e) {
				logger.e("initDeviceInMap()", e.getMessage());
			}


		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Location display and its button are first enabled and then disabled. The final state is:
		// no location layer, no location or zoom buttons, with this fragment kept as the location
		// source and the map-click listener.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		mGaodeMap.setMyLocationStyle(myLocationStyle);
		mGaodeMap.setLocationSource(this);// 设置定位监听
		mGaodeMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		mGaodeMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mGaodeMap.setOnMapClickListener(this); // 添加点击回调接口


		// 去掉缩放按钮
		mGaodeMap.getUiSettings().setZoomControlsEnabled(false);
		mGaodeMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		mGaodeMap.getUiSettings().setZoomControlsEnabled(false);
		mGaodeMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mGaodeMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				zoom = cameraPosition.zoom;
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				zoom = cameraPosition.zoom;
			}
		};
		mGaodeMap.setOnCameraChangeListener(onCameraChangeListener);

		// Places the device marker if a location is already known. initmap is requested only on
		// the first pass.
		initDeviceInMap();

		if (!is_init) {
			initmap();
		}
	}

	/**
	 * 取消定时器
	 */
	private void stopTimer() {
		// Both fields are nulled, so a later startTimer starts from a clean state.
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
	 * 开始定时器
	 */
	void startTimer() {
		// Daemon timer, so it does not keep the process alive. The task runs on the timer thread,
		// where the network call is made synchronously.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());

				MobileDevicAndLocation mobileDevicAndLocation = mNetHelper.invoke(Api.GetMobileDevicAndLocation,
						params, MobileDevicAndLocation.class, context);

				if (mobileDevicAndLocation != null) {
					mMoMobileDevice = mobileDevicAndLocation;
					// UI work is posted to the UI thread only while the fragment is still
					// attached.
					if (getActivity() != null) {//判断页面是否销毁了，销毁了返回null
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								//设备在地图上的地址
								id_tvAddress.setText(mMoMobileDevice.getAddress());
								// clearMap removes every overlay and cancels the timer. After that
								// the marker is redrawn, and only a circle (not a polygon) is
								// restored here.
								clearMap();
								initDeviceInMap();
								if (shape == 2) {
									if (circle == null) {
										addCircle();
									}
								}
							}
						});
					}
				}
			}
		};
		// First run immediately, then every 25 seconds while the timer is live. clearMap and
		// stopTimer cancel it.
		timer.schedule(timerTask, 0, 25 * 1000);// 间隔25秒
	}

	/**
	 * 1.刷新设备在地图中的位置
	 * 2.添加围栏范围并刷新范围
	 */
	private void refreshMap() {
		// The whole map is cleared only when a shape exists. The device marker is then redrawn
		// before the fence shape.
		if (circle != null || polyline != null) {
			mGaodeMap.clear();
		}
		initDeviceInMap();//设备在地图中的位置
		// Indexes 0 and 1 give a circle (center only, or center plus an edge point). Index 2 and
		// up gives a polygon, and the radius slider is hidden.
		if (currentIndex < 2 && currentIndex > -1) {//刷新围栏
			addCircle();
		}
		if (currentIndex >= 2) {//添加围栏
			addPolygon();
			id_llSeekbar.setVisibility(View.GONE);
		}
	}

	private void addCircle() {
		logger.w("addCircle", "开始添加...");
		Device dev = VellezaConfig.getCurDevice();
		// With no points, the center is seeded from the device's last known location, and the
		// index is set to -2 so that the first map tap discards this point.
		if (currentIndex == -1) {
			if (VellezaConfig.getCurDevice() != null) {
				if(dev.LastLocation != null){
					double lat1 = dev.LastLocation.OffsetLat;
					double lng1 = dev.LastLocation.OffsetLng;
					LatLng lat = new LatLng(lat1, lng1);
					fencePoints.add(lat);
					currentIndex = -2;
				}
			}
		}
		// The second tap sets the radius as the distance from the center. For example, taps 1200 m
		// apart give 1000 and hide the slider, while 300 m gives 500 with a toast.
		if (currentIndex == 1) {
			radius = (int) AMapUtils.calculateLineDistance(fencePoints.get(0), fencePoints.get(1));
			if (radius < 500) {
				radius = 500;
				ToastUtil.show(context, R.string.text_area_raduis);
			}
			if (radius > 1000) {
				radius = 1000;
			}
			if (radius == 1000) {
				id_llSeekbar.setVisibility(View.GONE);
			}
		}
		// Nothing is drawn without a map or at least one point, so circle keeps its previous
		// value.
		if (mGaodeMap != null && fencePoints.size() > 0) {
			circle = mGaodeMap.addCircle(new CircleOptions()
					.center(fencePoints.get(0))
					.radius(radius)
					.strokeColor(strokeColor)
					.fillColor(fillColor)
					.strokeWidth(strokeWidth));
			logger.w("addCircle", "添加完成");
		}
		return;

	}

	private void addPolygon() {
		PolygonOptions polygonOptions = new PolygonOptions();
		// Vertices 0..currentIndex are used, then the first point is added again to close the
		// ring. For example, index 3 gives 5 vertices.
		for (int i = 0; i <= currentIndex; i++) {
			polygonOptions.add(fencePoints.get(i));
		}
		polygonOptions.add(fencePoints.get(0));
		polyline = mGaodeMap.addPolygon(polygonOptions.strokeWidth(strokeWidth)
				.strokeColor(strokeColor)
				.fillColor(fillColor));
	}

	/**
	 * 清除所有标记
	 * 停止定时器
	 */
	void clearMap() {

		// Unlike ClearMap, this cancels only the Timer (not its task) and leaves polyline as it
		// is. It is also called from the polling task's UI callback.
		if (mGaodeMap != null) {
			mGaodeMap.clear();
		}
		circle = null;
		marker = null;
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			logger.e("clearMap()", e.getMessage());
		}
		logger.w("clearMap", "clearMap called!!!");

	}


	/**
	 * 定位成功后回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only fixes with error code 0 reach the map's location layer, and they are stored in
		// Constants.CurrentLatLng.
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				Constants.CurrentLatLng = new LatLng( aLocation.getLatitude(), aLocation.getLongitude());
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once per activation, in high-accuracy mode with mock locations
		// disabled.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置是否允许模拟位置,默认为false，不允许模拟位置
			mLocationOption.setMockEnable(false);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The client is destroyed and nulled, so the next activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onMapClick(LatLng point) {
		// Taps are ignored while viewing a stored fence.
		if (VellezaConfig.CurGeography == null) {
			if (fencePoints == null) {
				fencePoints = new ArrayList<>();
			}
			// A value of -2 means the only point came from the device's last location. That point
			// is removed, and resetting to -1 lets the first tap become index 0.
			if (currentIndex < -1) {
				currentIndex = -1;
				if (!fencePoints.isEmpty()) {
					fencePoints.remove(fencePoints.size() - 1);
				}
			}
			// For example, on an empty list the index goes from -1 to 0 and the point is added at
			// 0. The third tap reaches index 2, and refreshMap switches to a polygon.
			currentIndex++;
			// The tapped point is inserted at currentIndex rather than appended.
			// addPolygon only reads indexes 0..currentIndex.
			if (currentIndex > -1) {
				fencePoints.add(currentIndex, point);
				refreshMap();
			}
		}
	}

	public void doSave(View view) {
		if (type == 2) {
			// Needs at least one point. One or two points are saved as a circle, keeping only the
			// center.
			if (fencePoints == null || fencePoints.size() <= 0) {
				Toast.makeText(context, R.string.draw_electronicfence, Toast.LENGTH_LONG).show();
				return;
			}
			if (fencePoints.size() <= 2) {
				//圆形围栏只保留圆心
				if(fencePoints.size() == 2){
					fencePoints.remove(1);
				}
				if(fencePoints.size() == 0){
					if(mMoMobileDevice != null){
						double lat1 = mMoMobileDevice.getOffsetLat();
						double lng1 = mMoMobileDevice.getOffsetLng();
						LatLng lat = new LatLng(lat1, lng1);
						fencePoints.add(lat);
					}
				}
			}
			//判断前后两次的点是否相同，相同则提示用户重新设置
			if (tempName.equals(txt_name.getText().toString())) {//有相同名称
				if (tempPoints.size() == fencePoints.size()) {//点的数量相同
					LatLng latLng1;
					LatLng latLng2;
					for (int i = 0; i < fencePoints.size(); i++) {
						latLng1 = tempPoints.get(i);
						latLng2 = fencePoints.get(i);
						if (latLng1.latitude == latLng2.latitude || latLng1.longitude == latLng2.longitude) {
							Toast.makeText(context, R.string.reset_electronicfence, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
			// Each point is written as "lat,lng;" with a trailing semicolon, the format showGIS
			// parses. For example, one point at 30.5, 120.1 gives "30.5,120.1;".
			String streamStr = "";
			LatLng latLng;
			for (int i = 0; i < fencePoints.size(); i++) {
				latLng = fencePoints.get(i);
				logger.e(TAG, "doSave添加坐标" + latLng.toString());
				streamStr = streamStr + latLng.latitude + "," + latLng.longitude + ";";
			}
			if (user != null) {
				// A new Device_Geography is built with a fresh random UUID id. The serial number
				// is the current device's when one is bound, otherwise the user's login name. The
				// map and points are then reset.
				geography = new Device_Geography();
				geography.setGeography(streamStr);
				geography.setShape(shape);
				if (VellezaConfig.CurGeography != null) {
					geography.set_id(VellezaConfig.CurGeography.get_id());
					logger.e("SSSS", VellezaConfig.CurGeography.get_id());
				}
				geography.set_id(UUID.randomUUID().toString());
				geography.setSerialnumber(VellezaConfig.getCurDevice() != null ? VellezaConfig.getCurDeviceSerialnumber() : user.getLoginName());
				geography.setCreateTime(new Date());
				mGaodeMap.clear();
				fencePoints.clear();
				currentIndex = -1;
			} else {
				geography = VellezaConfig.CurGeography;
				geography.set_id(VellezaConfig.CurGeography.get_id());
				geography.setSerialnumber(VellezaConfig.getCurDevice() == null ? VellezaConfig.getCurDeviceSerialnumber() : user.getLoginName());
				geography.setCreateTime(new Date());
				mGaodeMap.clear();
				fencePoints.clear();
			}

		} else if (type == 1) {

			// The type 1 path only shows a naming dialog. OK switches type to 2 and rebinds
			// txt_name to the dialog's field, so a later doSave call performs the save.
			dialog = new Dialog(context, R.style.myWeekMealDialogTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_gaode_electronic_fence_diaolog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			Button bt_ok = (Button) dialog.findViewById(R.id.bt_ok);
			Button bt_qx = (Button) dialog.findViewById(R.id.bt_qx);

			dialog.show();

			bt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					type = 2;
					finViews();
					txt_name = (EditText) dialog.findViewById(R.id.txt_name);
					dialog.dismiss();
				}
			});

			bt_qx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});
		}
	}

	private class TaskSave extends AsyncTask<Device_Geography, Void, String> {

		@Override
		protected String doInBackground(Device_Geography... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the text button that onCreateView added to the host activity's toolbar, and
		// stops polling.
		if (tab != null && tv_task != null) tab.removeView(tv_task);
		stopTimer();
		// The marker icons are recycled here and the list emptied, so it is filled again when the
		// view is recreated.
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).recycle();
		}
		markerList.clear();
	}

	/**
	 * 初始化地图
	 */
	public void initmap() {
		// Runs Api.SHX520SigleAddressQuery for the current device's serial number on a new thread.
		// Success requires the base check to pass and the result to be exactly "0". Either outcome
		// is reported with a toast.
		mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
			@Override
			public String request(int actionName) {
				Map<String, Object> p = new HashMap<>();
				/**serialnumber	 	String	M	设备序列号	*/
				p.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());

				return mNetHelper.invoke(actionName, p, String.class, context);
			}

			@Override
			public void response(ReturnValue returnValue) {
				if (returnValue.isSuccess) {
					ToastUtil.show(context, R.string.tips_position_success);
				} else {
					ToastUtil.show(context, R.string.tips_position_fail);
				}
			}

			@Override
			public boolean isSuccessed(String result) {
				return super.isSuccessed(result) && "0".equals(result);
			}
		}, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Wipes overlays and stops polling. onResume redraws the fence shape from the remaining
		// points.
		ClearMap();
		super.onPause();
	}

	void ClearMap() {
		// Clears circle, polyline and marker references, so that onResume sees no shapes and
		// redraws them.
		mGaodeMap.clear();
		logger.w("clearMap", "clearMap called!!!");
		circle = null;
		polyline = null;
		marker = null;
		stopTimer();
	}

	/**
	 * 保存或更新电子围栏：
	 * 设置名称、报警类型、图形、半径和设备序列号后提交
	 */
	private void update() {
		final Device_Geography geograp = geography;
		logger.e(TAG, "update 添加" + geography.toString());
		mApiExcutor.excuteWithRetrofit(Api.SaveOrUpdateGeography, new ApiAction<String>() {
			@Override
			public Call request(String actionName, Class clazz, HttpCallback httpCallback) {
				httpCallback.setResultParseSetting(false, String.class);

				// Name, alert type, shape and radius are copied into geography when the request is
				// built, not when doSave ran. A bound device is required for its serial number.
				if (VellezaConfig.CurGeography != null) {
					isAdd = false;
				}
				geography.setName(nameString);
				geography.setType(alertType);
				geography.setShape(shape);
				geography.setRadius(radius);
				Log.e("lym", "param === " + geography.toString());
				geography.Serialnumber = VellezaConfig.getCurDevice().SerialNumber;
				// The body is built by hand from geography's toString output and the IsAdd flag.
				String str = "{\"entity\":" + geography + "," +
						"IsAdd:" + isAdd + "}";
				Log.e(TAG, "添加电子围栏 str=" + str);

				Log.e(TAG, "添加电子围栏23 str=" + str);
				return mNetHelper.invoke(actionName, false, str, GpsService.class, httpCallback);
			}

			@Override
			public void response(ReturnValue returnValue) {
				// On success, this fragment is removed both from the activity's own list and
				// through a transaction, ElectronicfenceFragment.isLoad is set, and the last
				// fragment is shown again.
				if (returnValue.isSuccess) {
					Log.e("lym", "SaveOrUpdateGeography response=====" + returnValue.result.toString());
					ToastUtil.show(context, R.string.tips_save_success);

					context.removeFragmnet(ElectronicfenceMapFragment.this);
					ElectronicfenceFragment.isLoad = true;
					FragmentManager manager = context.getSupportFragmentManager();
					FragmentTransaction ft = manager.beginTransaction();
					ft.remove(ElectronicfenceMapFragment.this);
					Fragment f = context.getAtlastFragment();
					if (f != null && f.isAdded()) {
						ft.show(f);
					}
					ft.commit();
					ToastUtil.showToastCenter(context, R.string.tips_save_success);
				} else {
					ToastUtil.showToastCenter(context, R.string.tips_save_fail);
				}
			}

			@Override
			public boolean isSuccessed(String result) {
				// Only a response body of exactly "0" counts as success.
				return "0".equals(result);
			}
		});
	}


}
