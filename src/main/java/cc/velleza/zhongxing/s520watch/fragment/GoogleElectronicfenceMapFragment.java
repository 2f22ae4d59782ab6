/*
 * Lets the user draw one fence on a Google map and save it for the current device. Taps go into
 * fencePoints, and currentIndex marks the last point that counts. refreshMap redraws the device
 * marker, then a circle for one or two points or a polygon for three or more. A seek bar sets the
 * circle radius, and a popup sets the zone name and alert type. Saving turns the points into a
 * "lat,lng;" string through doSave, and update() sends it with SaveOrUpdateGeography. onMapReady
 * then either starts the 25-second location poll or draws the stored fence with showGIS.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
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
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.MobileDevicAndLocation;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.DrawableUtils;
import cc.velleza.zhongxing.s520watch.utils.GoogleApiUtils;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.SmartPopupWindow;

import com.google.android.gms.common.GooglePlayServicesUtil;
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;

/**
 * Map screen for drawing one electronic fence, either a circle (shape 2) or a polygon (shape 1),
 * and saving it for the current device. While VellezaConfig.CurGeography is set, the screen only
 * shows the existing fence.
 */
public class GoogleElectronicfenceMapFragment extends BaseMapFragment
        implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {
    private LinearLayout view_map;
    /**
     * Points in tap order. Index 0 is always the circle centre. refreshMap, addCircle and
     * addPolygon read this list through currentIndex, not through its size.
     */
    private ArrayList<LatLng> fencePoints = new ArrayList<>();
    /**
     * Snapshot of the points loaded by showGIS. doSave compares it with the current points to
     * detect an unchanged fence.
     */
    private ArrayList<LatLng> tempPoints = new ArrayList<>();
    /**
     * Kept in step with the camera by the OnCameraChangeListener in setUpMap, so later camera
     * moves keep the user's zoom.
     */
    private float zoom = 15;
    private int strokeColor = Color.RED;
    /**
     * An alpha of 127 out of 255 makes the fill about half transparent, so the map stays visible
     * under the fence.
     */
    private int fillColor = Color.argb(127, 255, 255, 204);
    private int strokeWidth = 3;
    /**
     * Index of the last counted point. -1 means none. -2 means fencePoints holds only the device
     * location seeded by addCircle, which the first map tap throws away.
     */
    private int currentIndex = -1;
    /**
     * Name of the loaded fence, compared with txt_name in doSave.
     */
    private String tempName = "";
    private LogUtil.AndroidLogger logger = LogUtil.getLogger(this);
    /**
     * doSave saves the points when this is 2 and opens the naming dialog when it is 1. The only
     * assignment shown, in that dialog's OK button, sets it to 2.
     */
    private int type = 2;
    private ImageButton imageButton_add = null;
    private Device_Geography geography = null;
    private VellezaUser user = null;
    private TextView tv_task;
    private ViewGroup tab;
    private FrameLayout frameLayout;
    private Button button_commit = null;
    private Button button_clear = null;
    private TextView btn_clear;
    private EditText txt_name;
    /**
     * Set in onResume. setUpMap calls initmap only while this is still false.
     */
    private boolean is_init = false;
    private Marker marker;
    private Dialog dialog;
    /**
     * Latest reply from the polling timer. It stays null until the first successful poll. Once
     * set, the marker, the info window, the address lookup and doSave prefer it over the device's
     * LastLocation.
     */
    private MobileDevicAndLocation mMobileDevice;
    /**
     * Created by startTimer. stopTimer cancels it and sets it back to null, so a later startTimer
     * builds a new one.
     */
    private Timer timer;
    private TimerTask timerTask;

    public GoogleElectronicfenceMapFragment() {
        // Sets the map-service type field inherited from BaseMapFragment to the Google constant.
        mapServiceType = Constant.MapServiceType_Google;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Zone name chosen in the popup. The set-area button rejects the save while the label still
     * shows the placeholder electronicfence_name text.
     */
    private String nameString;
    private LinearLayout id_llSeekbar;
    private SeekBar id_sbRadius;
    /**
     * Last polygon drawn by addPolygon. refreshMap clears the map only when this or circle is
     * non-null.
     */
    private Polygon polyline;
    private Circle circle;
    private TextView id_tvSetArea;
    private TextView id_tvZoneName;
    private LinearLayout id_llZoneName;
    /**
     * Layout inflated only so that finViews can find txt_name in it. It is never shown.
     */
    private View diaolog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The user is read before anything else because doSave picks between building a new fence
        // and reusing CurGeography based on it.
        user = VellezaConfig.getCurUser();
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_electronicfence_map, null);

        // Passes the Play Services availability code to the error-dialog helper with request code
        // 0, so a dialog appears only when services are missing or outdated.
        GooglePlayServicesUtil.showErrorDialogFragment(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context), context, 0);
        view_map = (LinearLayout) rootView.findViewById(R.id.view_map);
        diaolog = inflater.inflate(R.layout.activity_gaode_electronic_fence_diaolog,null);
        // The add button lives in the activity's toolbar, not in rootView. The new text view goes
        // into the same parent with the button's layout params, so it takes the button's place,
        // and onDestroyView removes it again.
        imageButton_add = (ImageButton) getActivity().findViewById(R.id.ib_add);
        tab =(ViewGroup) imageButton_add.getParent();
        btn_clear = (TextView) rootView.findViewById(R.id.btn_clear);
        // 添加一个 文字
        tv_task = new TextView(context);
        tv_task.setLayoutParams(imageButton_add.getLayoutParams());
        tv_task.setText(R.string.type);
        tv_task.setTextColor(0xffffffff);
        tv_task.setTextSize(20);
        tab.addView(tv_task);
        imageButton_add.setVisibility(View.GONE);
        tv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Shape chooser shown as a small popup list under the tapped text. Row 0 is the
                // polygon fence and row 1 the circular fence.
                ListView listView = new ListView(context);
                listView.setDividerHeight(2);
                listView.setDivider(new ColorDrawable(0xFF686868));
                //创建 Selector Drawable
                Drawable selectorDrawabel = DrawableUtils.generateCustomStateListDrawable(0, null,
                        new int[][]{{android.R.attr.state_pressed}, {0x8F0F0F0F}},
                        new int[][]{{-android.R.attr.state_pressed}, {0}}
                );
                //设置 SelectorDrawable
                listView.setSelector(selectorDrawabel);

                String[] modes = new String[] {context.getString(R.string.type_polygonal_fence),
                        context.getString(R.string.type_circular_fence)};
                // Index of the longer label. The adapter measures that label once so both rows get
                // the same width. For example, labels of 9 and 6 characters give index 0.
                final int maxLenIndex = modes[0].length() > modes[1].length() ? 0 : 1;
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, modes) {

                    private int itemWidth;

                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        // Only new views are styled. A recycled convertView already has its width,
                        // gravity and colour set.
                        if (convertView == null) {
                            convertView = super.getView(position, convertView, parent);
                            TextView textView = (TextView) convertView;
                            //测量第一个 item 的宽度，其他的 item 与其保持一致，尽量减少 window 创建的次数
                            if (itemWidth == 0) {
                                // Start padding counts only on API 17 and up, and the larger of
                                // start and left padding is used. For example, 120.4 px of text
                                // with 16 px padding gives (int)120.9 + 32 = 152 px.
                                int paddingStart = Math.max(textView.getPaddingLeft(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? textView.getPaddingStart() : 0);
                                float render = textView.getPaint().measureText(getItem(maxLenIndex));
                                itemWidth = (int) (render + 0.5f) + paddingStart * 2;
                            }
                            textView.setGravity(Gravity.CENTER);
                            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                            lp.width = itemWidth;
                            textView.setTextColor(Color.WHITE);
                        }
                        return convertView;
                    }

                });
                final SmartPopupWindow mSmartPopupWindow = SmartPopupWindow.Builder
                        .newBuilder(context)
                        .setContentView(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setArrowGravity(Gravity.TOP)
                        .setCanDismissInOutTouchMode(true)
                        .setCanDismissOnBackKeyUp(true)
                        .setWindowGravity(Gravity.TOP | Gravity.END).setArrowBias(0.8f)
                        .build();
                // Anchored to the tapped text, with the arrow at top and the window at the top
                // end.
                mSmartPopupWindow.show(view, 0, 0);
                if (Build.VERSION.SDK_INT >= 21) {
                    mSmartPopupWindow.getPopupWindow().setElevation(4);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // The row positions follow the modes array, so row 0 selects shape 1
                        // (polygon) and row 1 selects shape 2 (circle).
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
        layoutInflater = inflater;
        id_llBottom = (LinearLayout) rootView.findViewById(R.id.id_llBottom);
        id_tvAddress = (TextView) rootView.findViewById(R.id.id_tvAddress);
        id_llZoneName = (LinearLayout) rootView.findViewById(R.id.id_llZoneName);
        id_llSeekbar = (LinearLayout) rootView.findViewById(R.id.id_llSeekbar);
        id_tvZoneName = (TextView) rootView.findViewById(R.id.id_tvZoneName);
        id_tvSetArea = (TextView) rootView.findViewById(R.id.id_tvSetArea);
        id_sbRadius = (SeekBar) rootView.findViewById(R.id.id_sbRadius);


        // Placeholder object. The set-area and commit buttons replace it with CurGeography, and
        // doSave may replace it again.
        geography = new Device_Geography();
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doClear only when points exist, because it also calls refreshMap. The radius
                // goes back to 500 with seek bar progress 0, which matches the 500 + progress*5
                // formula below.
                if (fencePoints.size() > 0) {
                    doClear(v);
                }
                radius = 500;
                id_sbRadius.setProgress(0);
                id_llBottom.setVisibility(View.VISIBLE);
                if(shape == 2){
                    id_llSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });
        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fencePoints.size() > 0) {
                    doClear(v);
                }
            }
        });
        id_llZoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowDialog(rootView);
            }
        });
        id_tvSetArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save path needs a bound device. When an existing fence is being shown
                // (CurGeography set), this button does nothing.
                if (VellezaConfig.getCurDevice() != null) {
                    nameString = id_tvZoneName.getText().toString().trim();
                    geography = VellezaConfig.CurGeography;
                    if (geography == null) {
                        if (nameString.equals(getResources().getString(R.string.electronicfence_name))) {
                            ToastUtil.show(context, R.string.tips_input_electronic_fence);
                        } else {
                            // Shape comes from the point count. Zero to two points save as a
                            // circle around point 0. Three or more save as a polygon with radius
                            // 0.
                            if(fencePoints.size() <= 2){
                                shape = 2;
                            }else{
                                shape = 1;
                                radius = 0;
                            }
                            // doSave builds this.geography from the points, then clears the map
                            // and fencePoints. update() then sends it 100 ms later on the main
                            // thread.
                            doSave(v);

                            if (geography != null) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        update();
                                    }
                                }, 100);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "You are not bound equipment, please go to bind equipment", Toast.LENGTH_SHORT).show();
                }
            }
        });
        button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Commit works only for a new fence. It saves, hides this view, and 100 ms later
                // opens ElectronicfenceSettingFragment with the saved geography and this class as
                // the "ComeFrom" argument.
                geography = VellezaConfig.CurGeography;
                if (geography == null) {
                    if (fencePoints.size() == 0) {
                        Toast.makeText(getActivity(), R.string.draw_electronicfence, Toast.LENGTH_SHORT).show();
                    } else {
                        doSave(v);
                        rootView.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ElectronicfenceSettingFragment electronicfenceSettingFragment = new ElectronicfenceSettingFragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("geography", geography);
                                bundle.putSerializable("ComeFrom", GoogleElectronicfenceMapFragment.class);
                                electronicfenceSettingFragment.setArguments(bundle);
                                if (!electronicfenceSettingFragment.isAdded()) {
                                    fragmentTransaction.add(R.id.layout_fragment_listitem, electronicfenceSettingFragment);
                                }
                                fragmentTransaction.show(electronicfenceSettingFragment);
                                fragmentTransaction.commit();
                                context.addFragment(electronicfenceSettingFragment);
                            }
                        }, 100);
                    }
                }
            }
        });
        id_sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius in metres grows 5 m per step from 500. For example, progress 60 gives 500
                // + 300 = 800 m. The empty message makes handler remove the old circle and draw
                // the new one.
                radius = 500 + (progress * 5);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The MapView is created and added to view_map only while the inherited field is null.
        if (mGoogleMapView == null) {
            mGoogleMapView = new MapView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_map.addView(mGoogleMapView, params);
            mGoogleMapView.setTag(R.id.layout_sliding_map, false);
        }
        finViews();
        onGoogleMapViewCreate(savedInstanceState);
        // Applies the starting shape, which is 2 by default, so the bottom bar and seek bar show
        // and the circle is seeded at the device's last location.
        switchShape(shape);
        // View-only mode for an existing fence: every editing control and the shape chooser are
        // hidden, and onMapClick ignores taps.
        if(VellezaConfig.CurGeography != null){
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
     * 1 for polygon, 2 for circle. switchShape, the set-area button and update() all read or write
     * it.
     */
    private int shape = 2;
    /**
     * Clears any drawn points first, so switching never mixes shapes. Circle mode restores radius
     * 500 when the set-area path had zeroed it for a polygon, then seeds and draws the circle
     * through addCircle.
     */
    private void switchShape(int shape) {
        this.shape = shape;
        if(fencePoints.size() > 0){
            doClear(null);
        }
        id_llBottom.setVisibility(View.VISIBLE);
        if(this.shape == 1){
            frameLayout.setVisibility(View.VISIBLE);
            id_llSeekbar.setVisibility(View.GONE);
        }else if(this.shape == 2){
            if(radius == 0){
                radius = 500;
            }
            frameLayout.setVisibility(View.GONE);
            id_llSeekbar.setVisibility(View.VISIBLE);
            addCircle();
        }
    }

    /**
     * Full-screen focusable popup for the zone name and alert type. Send accepts a name only when
     * it is non-empty and does not match any trimmed name in Utils.fenceList. The comparison is
     * case-sensitive.
     */
    private void showPopupWindowDialog(final View viewGroop){
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_zone_mesage,null);
        Button buttonCancel = (Button) contentView.findViewById(R.id.id_buttonCancel);
        Button buttonSend = (Button) contentView.findViewById(R.id.id_buttonSend);
        final RadioButton id_rbEnter = (RadioButton) contentView.findViewById(R.id.id_rbEnter);
        final RadioButton id_rbOut = (RadioButton) contentView.findViewById(R.id.id_rbOut);
        final RadioButton id_rbBoth = (RadioButton) contentView.findViewById(R.id.id_rbBoth);
        RadioGroup id_rgAlert = (RadioGroup) contentView.findViewById(R.id.id_rgAlert);
        final EditText id_edZoneName = (EditText) contentView.findViewById(R.id.id_edZoneName);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //event
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = id_edZoneName.getText().toString().trim();
                if(name.equals("")){
                    ToastUtil.show(context, R.string.renametip);
                }else {
                    for(Device_Geography geography : Utils.fenceList){
                        if(name.equals(geography.getName().trim())){
                            ToastUtil.show(context, R.string.hint_fence_exits);
                            // The first duplicate found shows the hint_fence_exits toast and keeps
                            // the popup open.
                            return;
                        }
                    }
                    nameString = name;
                    id_tvZoneName.setText(nameString);
                    popupWindow.dismiss();
                }
            }
        });
        // alertType changes as soon as a radio button is checked, so the choice stays even if the
        // popup is then cancelled. Enter, out and both map to 0, 1 and 2.
        id_rgAlert.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(id_rbEnter.getId() == checkedId){
                    alertType = 0;
                }else if(id_rbOut.getId() == checkedId){
                    alertType = 1;
                }else if(id_rbBoth.getId() == checkedId){
                    alertType = 2;
                }else{ ToastUtil.show(context, "Unkonw error!");}
            }
        });
        // Centred over the given view. Focusable popups take touches and the back key until
        // dismissed.
        popupWindow.showAtLocation(viewGroop, Gravity.CENTER,0,0);
    }
    private LayoutInflater layoutInflater;
    private LinearLayout id_llBottom;
    private TextView id_tvAddress;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // init needs mGoogleMap, so it runs only after the map is ready. It installs the
        // listeners, draws the marker and starts the address lookup.
        init();
        // A fence shown drops the point that onCreateView seeded before the map was there.
        if (VellezaConfig.CurGeography == null) startTimer();
        else {
            doClear(null);
            showGIS();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Runs init again, which re-adds the listeners, redraws the marker and repeats the address
        // lookup on a new thread.
        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // From here on, setUpMap no longer calls initmap.
        is_init = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void finViews() {
        // Binds txt_name to the hidden layout. showGIS writes the stored name into it and doSave
        // reads it back, until the dialog's OK rebinds it.
        txt_name = (EditText) diaolog.findViewById(R.id.txt_name);
    }

    private void init() {
        setUpMap();
        imageButton_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave(v);
                imageButton_add.setVisibility(View.GONE);
            }
        });
    }

    private int alertType = 2;

    public void doPre(View v) {
        // Steps back one point but never below -1. Later points stay in the list. addPolygon draws
        // only up to currentIndex, so four points stepped back to index 2 draw a triangle, and
        // doNext brings back the fourth.
        if (currentIndex >= 0) {
            currentIndex--;
        }
        refreshMap();
    }

    public void doClear(View v) {
        // Resets to no points. refreshMap then clears the map if a shape was drawn and redraws
        // only the device marker.
        currentIndex = -1;
        fencePoints.clear();
        refreshMap();
    }

    public void doNext(View v) {
        // Moves forward only while a stored point exists past currentIndex.
        if (fencePoints.size() > currentIndex + 1) {
            currentIndex++;
        }
        refreshMap();
    }

    //显示已经存在的UI

    public void showGIS() {
        // The stored string is pairs of "lat,lng" ended by ";". split drops the trailing empty
        // part, so "22.5,113.9;22.6,114.0;" gives two points. currentIndex ends at size - 1
        // because onMapReady reset it to -1 first.
        Device_Geography deviceGeography = VellezaConfig.CurGeography;
        if (deviceGeography != null) {
            tempName = deviceGeography.getName();
            txt_name.setText(deviceGeography.getName());
            String geographyStr = deviceGeography.getGeography();
            if (!TextUtils.isEmpty(geographyStr)) {
                String[] points = geographyStr.split(";");
                for (int i = 0; i < points.length; i++) {
                    String string = points[i];
                    String[] gpsdata = string.split(",");
                    LatLng point = new LatLng(Double.parseDouble(gpsdata[0]), Double.parseDouble(gpsdata[1]));
                    fencePoints.add(point);
                    currentIndex++;
                }
            }
        }
        // Saved with tempName so that doSave can tell when the user saves this fence without
        // changing it.
        tempPoints.addAll(fencePoints);
        int size = fencePoints.size();
        initDeviceInMap();
        // One or two points draw a circle. With two points, addCircle derives the radius from the
        // distance between them, clamped to 500–1000 m. Three or more draw a closed polygon.
        if (size > 0 && size < 3) {
            addCircle();
        }
        if (size >= 3) {
            addPolygon();
        }
        // This runs after initDeviceInMap's camera move, so the camera ends on the fence's first
        // point.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fencePoints.get(0), zoom));
    }

    private void initDeviceInMap() {
        //创建一个设备的位置
        if (mMobileDevice != null) {
            try {
                // Uses the offset coordinates from the last poll. Any failure, such as a map that
                // is not ready yet, is only logged.
                LatLng latLng = new LatLng(mMobileDevice.getOffsetLat(), mMobileDevice.getOffsetLng());

                //构建Marker图标
                MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                        .title(mMobileDevice.getDeviecName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .anchor(0.5f, 0.5f);
                marker =  mGoogleMap.addMarker(markerOptions);

                marker.setPosition(latLng);
                marker.setTitle(mMobileDevice.getDeviecName());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            } catch (Exception e) {
                logger.e("initDeviceInMap()", e.getMessage());
            }
        }
    }

    /**
     * 设置地图的属性
     */
    private void setUpMap() {
        // Taps go to onMapClick, which adds fence points.
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                zoom = cameraPosition.zoom;

            }
        });
        initDeviceInMap();
        // Reset before the background lookup, so getInfoWindow shows an empty address until the
        // reverse geocode returns.
        str_point = "";
        //无法在MainThread中请求网络那就放在分线成中去处理
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Network work must stay off the main thread. Zero coordinates tell
                // getAddressByGoogle to use the device's own position.
                getAddressByGoogle(0, 0);

            }
        }).start();
        if (!is_init) {
            initmap();
        }

    }

    private void stopTimer() {
        try {
            if (timer != null) {
                // Timer.cancel drops scheduled runs. Setting both fields to null lets startTimer
                // and later stopTimer calls start from a clean state.
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            logger.w("stopTimer()", "*******************stopTimer*********************");
        } catch (Exception e) {
            logger.e("stopTimer()", e);
        }
    }


    /**
     * 定時器   25秒 刷新一次位置
     */
    void startTimer() {
        // A daemon timer, so it does not keep the process alive. Its task runs on the timer
        // thread, so the network call blocks there, not on the UI.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                MobileDevicAndLocation mobileDevicAndLocation = mNetHelper.invoke(Api.GetMobileDevicAndLocation, param, MobileDevicAndLocation.class, context);
                if (mobileDevicAndLocation != null) {
                    mMobileDevice = mobileDevicAndLocation;
                    // The fragment may already be detached by the time the reply arrives. The view
                    // work is then skipped.
                    if(getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // clearMap removes every map object and sets circle to null, so the
                            // marker is drawn again and, in circle mode, the circle too.
                            id_tvAddress.setText(mMobileDevice.getAddress());
                            clearMap();
                            initDeviceInMap();
                            if(shape == 2 && circle == null)
                                addCircle();
                        }
                    });
                }
            }
        };
        // The first run is immediate (delay 0), then every 25,000 ms (25 s).
        timer.schedule(timerTask, 0, 25000);
    }

    private void refreshMap() {
        // A full clear happens only when a shape was drawn, because clear also removes the marker,
        // which initDeviceInMap adds back. For example, the third tap sets currentIndex to 2 and
        // gets a polygon. At -2, no shape is drawn here.
        if(circle != null || polyline != null)
            mGoogleMap.clear();
        initDeviceInMap();
        if (currentIndex < 2 && currentIndex > -1) {
            addCircle();
        }
        if (currentIndex >= 2) {
            addPolygon();
        }
    }

    /**
     * 计算两个点之间的距离，单位 m（米）
     */
    public static double distanceBetween(LatLng latLng0, LatLng latLng1) {
        // Location.distanceBetween puts the distance in metres in result[0]. Bearings go in
        // further slots only when the array is longer, so one slot is enough.
        float[] result = new float[1];
        Location.distanceBetween((latLng0.latitude), (latLng0.longitude),
                (latLng1.latitude), (latLng1.longitude), result);
        return result[0];
    }

    private void addCircle() {
        Device curDevice = VellezaConfig.getCurDevice();
        // With no tapped points, the device's last known offset position becomes a temporary
        // centre. currentIndex becomes -2 so that this seeding runs once and the next tap replaces
        // the point.
        if (currentIndex == -1 && VellezaConfig.getCurDevice() != null) {
            if (curDevice.LastLocation != null) {
                double offsetlat = curDevice.LastLocation.OffsetLat;
                double offsetlng = curDevice.LastLocation.OffsetLng;
                LatLng mapPoint = new LatLng(offsetlat, offsetlng);
                fencePoints.add(mapPoint);
                currentIndex = -2;
            }
        }
        if (currentIndex == 1) {
            // With exactly two points, the second point sets the radius. For example, points 1,300
            // m apart clamp to 1,000 m and hide the seek bar. Points 200 m apart become 500 m with
            // the text_area_raduis toast.
            radius = distanceBetween(fencePoints.get(0),fencePoints.get(1));
            if(radius < 500){
                radius = 500;
                ToastUtil.show(context, R.string.text_area_raduis);
            }
            if(radius > 1000){
                radius = 1000;
            }
            if(radius == 1000){
                id_llSeekbar.setVisibility(View.GONE);
            }
        }
        // The centre is always point 0, whatever currentIndex is. Without the map or any point,
        // nothing is drawn.
        if (mGoogleMap != null && fencePoints.size() > 0) {
             circle = mGoogleMap.addCircle(new CircleOptions()
                    .center(fencePoints.get(0))
                    .radius(radius)
                    .strokeColor(strokeColor)
                    .fillColor(fillColor)
                    .strokeWidth(strokeWidth));
        }
    }

    /**
     * 绘制一个多边形
     */
    private void addPolygon() {
        PolygonOptions polygonOptions = new PolygonOptions();
        int size = fencePoints.size();

        // Adds points 0..currentIndex, then point 0 again to close the ring. Points past
        // currentIndex after doPre are left out.
        for(int index=0;index<=currentIndex;index++){
            LatLng mapPoint = fencePoints.get(index);
            LatLng gpsPoint = mapPoint;
            polygonOptions.add(gpsPoint);
        }
        LatLng mapPoint = fencePoints.get(0);
        LatLng gpsPoint = mapPoint;
        polygonOptions.add(gpsPoint);
        polyline = mGoogleMap.addPolygon(polygonOptions
                 .strokeWidth(strokeWidth)
                 .strokeColor(strokeColor)
                 .fillColor(fillColor));
    }

    /**
     * 清理地图上所有的物体
     */
    void clearMap() {
        if (mGoogleMap != null)
        {
            mGoogleMap.clear();
        }

        // Set to null so that startTimer's circle == null check redraws the circle after the map
        // is wiped.
        circle = null;
        marker = null;

        try {
            // Clearing the map also stops the location polling.
            stopTimer();
        } catch (Exception e) {
            logger.e("clearMap()", e.getMessage());
        }
    }

    /**
     * 地图点击事件
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (VellezaConfig.CurGeography != null){
            return;
        }
        if (fencePoints == null) {
            fencePoints = new ArrayList<LatLng>();
        }
        // A seeded center (-2) is treated as no points, so the first click gets index 0. The
        // seeded point is dropped, so the click becomes the center.
        if (currentIndex < -1) {
            currentIndex = -1;
            fencePoints.clear();
        }
        currentIndex++;
        if (currentIndex > -1) {
            fencePoints.add(currentIndex, latLng);
            refreshMap();
        }
    }

    /**
     * 确定点击事件
     */
    public void doSave(View v) {
        if (type == 2) {
            if (fencePoints != null && fencePoints.size() > 0) {

                //点数不超过2时只保留圆心，没有点则使用设备位置
                if (fencePoints.size() <= 2) {

                    if (fencePoints.size() == 2) {
                        fencePoints.remove(1);
                    }

                    if (fencePoints.size() == 0 && mMobileDevice != null) {
                        double gpsOldLat = mMobileDevice.getOffsetLat();
                        double gpsOldLng = mMobileDevice.getOffsetLng();
                        LatLng mapPoint = new LatLng(gpsOldLat, gpsOldLng);
                        fencePoints.add(mapPoint);
                    }
                }

                // When name and point count match the loaded fence, any index where latitude or
                // longitude is equal aborts the save with the reset_electronicfence toast.
                if (tempName.equals(txt_name.getText().toString()) && tempPoints.size() == fencePoints.size()) {
                    for (int i = 0; i < fencePoints.size(); i++) {
                        LatLng latLng = tempPoints.get(i);
                        LatLng latLng0 = fencePoints.get(i);
                        if (latLng.latitude == latLng0.latitude || latLng.longitude == latLng0.longitude) {
                            Toast.makeText(getActivity(), R.string.reset_electronicfence, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                String mapPoints = "";
                // Each point becomes "lat,lng;" using Double's string form. For example, one
                // centre at 22.5, 113.9 gives "22.5,113.9;", the same form showGIS parses.
                for (int i = 0; i < fencePoints.size(); i++) {
                    LatLng mapPoint = fencePoints.get(i);
                    LatLng gpsPoint = mapPoint;
                    mapPoints = mapPoints + gpsPoint.latitude + "," + gpsPoint.longitude + ";";
                }
                if (user != null) {
                    this.geography = new Device_Geography();
                    geography.setGeography(mapPoints);
                    geography.setShape(shape);
                    if (VellezaConfig.CurGeography != null) {
                        geography.set_id(VellezaConfig.CurGeography.get_id());
                        logger.e("SSSS", VellezaConfig.CurGeography.get_id());
                    }
                    // This set_id runs last, so every save carries a new random UUID.
                    geography.set_id(UUID.randomUUID().toString());
                    // The serial number comes from the current device, or from the user's login
                    // name when no device is bound.
                    geography.setSerialnumber(VellezaConfig.getCurDevice() != null ? VellezaConfig.getCurDeviceSerialnumber() : user.getLoginName());

                    geography.setCreateTime(new Date());
                    // The map and points are reset so the screen is empty after saving. update()
                    // then works from this.geography alone.
                    mGoogleMap.clear();
                    fencePoints.clear();
                    currentIndex = -1;
                } else {
                    // Without a user, the existing fence object is reused with a new serial number
                    // and time. currentIndex is not reset on this path.
                    this.geography = VellezaConfig.CurGeography;
                    geography.set_id(VellezaConfig.CurGeography.get_id());
                    geography.setSerialnumber(VellezaConfig.getCurDevice() != null ? VellezaConfig.getCurDeviceSerialnumber() : user.getLoginName());

                    geography.setCreateTime(new Date());
                    mGoogleMap.clear();
                    fencePoints.clear();
                }

            } else {
                Toast.makeText(getActivity(), R.string.draw_electronicfence, Toast.LENGTH_LONG).show();
            }
        } else if (type == 1) {
            // The dialog shows the naming layout. OK sets type to 2 and rebinds txt_name to the
            // dialog's field, so the next save takes the name from it.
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

    @Override
    public View getInfoContents(Marker arg0) {
        // getInfoWindow always returns a view, so this content variant is not consulted.
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Builds the marker popup from mMobileDevice when a poll has succeeded, and otherwise from
        // the device's LastLocation.
        View view = layoutInflater.inflate(R.layout.popupwindow_deviceinfo, null);
        //设置地址
        TextView txt_address = (TextView) view.findViewById(R.id.pop_device_address);
        //设置电量
        TextView txt_power = (TextView) view.findViewById(R.id.pop_device_power);
        //设置最后刷新时间
        TextView txt_time = (TextView) view.findViewById(R.id.pop_device_loc_time);
        //设置电量图标
        ImageView imageView_power = (ImageView) view.findViewById(R.id.pop_device_power_state);
        ImageView pop_device_loc_type = (ImageView) view.findViewById(R.id.pop_device_loc_type);

        Device currentDevice = VellezaConfig.getCurDevice();
        if (currentDevice != null || mMobileDevice != null) {
            // A null address or the literal text "null" from the lookup shows as an empty address.
            if (!TextUtils.isEmpty(str_point) && !"null".equalsIgnoreCase(str_point)) {
                txt_address.setText(str_point);
            } else {
                txt_address.setText("");
            }


            int lty;
            if(mMobileDevice != null){
                lty = mMobileDevice.getLty();
            }else{
                lty = VellezaConfig.getCurDevice().LastLocation.getLocationType();
            }

            logger.w(TAG, "定位类型:" + lty);

            // Values 1, 2 and 3 each pick one icon. Any other value leaves the layout's default
            // image.
            switch (lty) {
                case 1: {
                    pop_device_loc_type.setImageResource(R.drawable.gps_dw);
                    break;
                }
                case 2: {
                    pop_device_loc_type.setImageResource(R.drawable.jz_dw);
                    break;
                }
                case 3: {
                    pop_device_loc_type.setImageResource(R.drawable.wifi_on);
                    break;
                }
                default:
                    break;
            }


            if(mMobileDevice != null){
                txt_time.setText(mMobileDevice.getGpsTime());
            }else{
                txt_time.setText(DateUtil.getDateString(VellezaConfig.getCurDevice().LastLocation.GpsTime));
            }


            short home_power;
            if(mMobileDevice != null){
                // The battery value is cast to short before banding. The bands are 0, 1–10, 11–20,
                // 21–40, 41–60, 61–80 and 81–100. For example, 35 selects power_2. Values outside
                // 0–100 set no background.
                home_power = (short) mMobileDevice.getElectricity();
            }else{
                home_power = (short) VellezaConfig.getCurDevice().LastLocation.getElectricity();
            }
            txt_power.setText(home_power + "%");
            if (home_power == 0) {
                imageView_power.setBackgroundResource(R.drawable.power_dw);
            } else if (0 < home_power && home_power <= 10) {
                imageView_power.setBackgroundResource(R.drawable.power_0);
            } else if (10 < home_power && home_power <= 20) {
                imageView_power.setBackgroundResource(R.drawable.power_1);
            } else if (20 < home_power && home_power <= 40) {
                imageView_power.setBackgroundResource(R.drawable.power_2);
            } else if (40 < home_power && home_power <= 60) {
                imageView_power.setBackgroundResource(R.drawable.power_3);
            } else if (60 < home_power && home_power <= 80) {
                imageView_power.setBackgroundResource(R.drawable.power_4);
            } else if (80 < home_power && home_power <= 100) {
                imageView_power.setBackgroundResource(R.drawable.power_5);
            }
        }
        return view;
    }

    /**
     * doInBackground does no work and returns null, and onPostExecute only calls the superclass.
     */
    private class TaskSave extends AsyncTask<Device_Geography, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Device_Geography... paramses) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the text view that onCreateView added to the activity's toolbar, so re-creating
        // the view does not stack copies. Polling also stops with the view.
        if (tab != null && tv_task != null)
            tab.removeView(tv_task);
        stopTimer();
    }

    /**
     * Sent as IsAdd. update() sets it to false when an existing fence is being shown, and nothing
     * shown sets it back to true.
     */
    private boolean isAdd = true;
    /**
     * Circle radius in metres. Seek-bar and two-point values fall in 500–1000. A polygon save sets
     * it to 0.
     */
    private double radius = 500;
    /**
     * Created on the thread that builds the fragment, so circle changes run on the UI thread.
     * Every message, whatever its what value, replaces the circle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(circle != null){
                circle.remove();
            }
            addCircle();
        }
    };
    public void initmap() {
        // Runs SHX520SigleAddressQuery for the current serial number on a new thread and reports
        // the result only through toasts.
        mApiExcutor.excuteOnNewThread(Api.SHX520SigleAddressQuery, new ApiAction<String>() {
            @Override
            public String request(int api) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                return mNetHelper.invoke(api, param, String.class, context);

            }

            @Override
            public void response(ReturnValue result) {
                String rtnStatus = (String) result.result;
                if (result.isSuccess) {
                    ToastUtil.show(context, R.string.tips_position_success);
                } else {
                    // A null status shows the device-offline toast before the failure toast.
                    if (rtnStatus == null) {
                        ToastUtil.show(context, R.string.tips_device_no_online);
                        ToastUtil.show(context, R.string.tips_position_fail);
                    } else {
                        ToastUtil.show(context, R.string.tips_position_fail);
                    }
                }
            }

            @Override
            public boolean isSuccessed(String result) {
                // Succeeds only when the base check passes and the reply text is exactly "0".
                return super.isSuccessed(result) && "0".equals(result);
           }
        }, null);
    }

    private void update(){
        mApiExcutor.excuteWithRetrofit(Api.SaveOrUpdateGeography, new ApiAction<String>() {
            @Override
            public Call request(String api, Class resultClass, HttpCallback callback) {
                // The false argument turns off result parsing for this callback, and the reply is
                // handled as a plain String.
                callback.setResultParseSetting(false, String.class);
                if (VellezaConfig.CurGeography != null){
                    isAdd = false;
                }
                geography.setName(nameString);
                geography.setType(alertType);
                geography.setShape(shape);
                // The int cast truncates, so 742.9 m is sent as 742.
                geography.setRadius((int)radius);

                Log.e("lym", "param === " + geography.toString());

                geography.Serialnumber = VellezaConfig.getCurDevice().SerialNumber;
                // The entity value is geography's toString() output placed directly in the text,
                // so that method decides the request body. IsAdd is sent as the string "true" or
                // "false".
                String param = "{\"entity\":" + geography  +",\"IsAdd\":\"" +isAdd +"\"}";
                Log.e("lym", "param2 === " + param);
                return mNetHelper.invoke(api, false, param, GpsService.class, callback);
            }
            @Override
            public boolean isSuccessed(String result) {
                // The save counts as successful only when the reply is exactly "0".
                return "0".equals(result);
            }
            @Override
            public void response(ReturnValue result) {
                if (result.isSuccess) {
                    Log.e("lym", "SaveOrUpdateGeography response=====" + result.result.toString());
                    ToastUtil.show(context, R.string.tips_save_success);
                    // On success this fragment leaves both the fragment manager and the context's
                    // own list. ElectronicfenceFragment.isLoad is set, and the context's last
                    // remaining fragment is shown if it is added.
                    FragmentTransaction beginTransaction = context.getSupportFragmentManager().beginTransaction();
                    beginTransaction.remove(GoogleElectronicfenceMapFragment.this);
                    ElectronicfenceFragment.isLoad = true;
                    context.removeFragmnet(GoogleElectronicfenceMapFragment.this);
                    Fragment list = context.getAtlastFragment();
                    if (list != null && list.isAdded()) beginTransaction.show(list);
                    beginTransaction.commit();
                    ToastUtil.showToastCenter(context, R.string.tips_save_success);
                } else {
                    ToastUtil.show(context, R.string.tips_save_fail);
                }
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Returning false keeps the map's default marker handling: the camera centres on the
        // marker and its info window opens.
        return false;
    }

    private String str_point;
    public String getAddressByGoogle(double latitude, double longitude) {
        Device currentDevice = VellezaConfig.getCurDevice();
        if (currentDevice != null) {
            double longitudeValue = 0;
            double latitudeValue = 0;
            // A zero argument means use the device's position. longitudeValue receives OffsetLat
            // and latitudeValue receives OffsetLng, preferring the polled reply over LastLocation,
            // and they are passed to doReverseGeocoding in that order.
            if (longitude == 0) {
                if(mMobileDevice != null){
                    longitudeValue = mMobileDevice.getOffsetLat();
                }else if (currentDevice.LastLocation != null){
                    longitudeValue = currentDevice.LastLocation.OffsetLat;
                }
            } else {
                longitudeValue = longitude;
            }
            if (latitude == 0) {
                if(mMobileDevice != null){
                    latitudeValue = mMobileDevice.getOffsetLng();
                }else if (currentDevice.LastLocation != null){
                    latitudeValue = currentDevice.LastLocation.OffsetLng;
                }
            } else {
                latitudeValue = latitude;
            }

            Resources resources = VellezaApplication.getInstance().getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;

            str_point = null;
            // Language and lower-cased country from the app's locale set the language of the
            // returned address. setUpMap runs this off the main thread.
            str_point = GoogleApiUtils.doReverseGeocoding(longitudeValue, latitudeValue, locale.getLanguage(), locale.getCountry().toLowerCase());


        }
        // Without a current device, str_point is left as it was and returned.
        return str_point;
    }
}
