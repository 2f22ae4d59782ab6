/*
 * Turns the two LatLng extras into NaviLatLng points, shows the address and the rounded
 * straight-line distance, then initialises the speech controller and registers both this page and
 * that controller as listeners on the shared AMapNavi instance. From then on the engine drives
 * everything through callbacks: onInitNaviSuccess asks for a walking route,
 * onCalculateRouteSuccess(int[]) starts GPS navigation, and each navigation text replaces the
 * prompt line. A failure at init, request or route calculation only shows a toast, and nothing is
 * retried. onDestroy stops navigation, then destroys the engine and the speech controller.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.Bundle;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.TTSController;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * 步行导航: walks from the phone (extra "my_LatLng") to the watch ("watch_LatLng", its address in
 * "addressName") with AMap's navigation, which TTSController speaks. The page shows the address,
 * the distance in a straight line and the last prompt. The route is planned once navigation is
 * ready and followed by GPS as soon as it is planned.
 */
public class SimpleGPSNaviActivity extends BaseActivity implements AMapNaviListener {

    private AMapNavi mAMapNavi;
    private TTSController mTtsManager;
    private NaviLatLng mStartLatLng;
    private NaviLatLng mEndLatLng;
    private TextView tv_navi_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_gps_navi);
        LatLng my = getIntent().getParcelableExtra("my_LatLng");
        LatLng watch = getIntent().getParcelableExtra("watch_LatLng");
        // A missing extra leaves its point null and skips the distance line below; the null point
        // is still what onInitNaviSuccess hands to calculateWalkRoute.
        mStartLatLng = my == null ? null : new NaviLatLng(my.latitude, my.longitude);
        mEndLatLng = watch == null ? null : new NaviLatLng(watch.latitude, watch.longitude);
        initViews();
        // %.0f rounds the metres from calculateLineDistance to a whole number: 1234.56 is shown as
        // "1235 m". This is the distance in a straight line, not along the route.
        if (my != null && watch != null) {
            ((TextView) findViewById(R.id.tv_navi_distance)).setText(
                    String.format(Locale.getDefault(), "%.0f m", AMapUtils.calculateLineDistance(my, watch)));
        }
        // The controller is initialised here and then added as a second listener, so it receives
        // the same engine reports as this page.
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        // getInstance is given the application context, and the same engine receives this page's
        // listener and the controller's; onDestroy is where it is stopped and destroyed.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.addAMapNaviListener(mTtsManager);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_navi_address)).setText(getIntent().getStringExtra("addressName"));
        tv_navi_text = (TextView) findViewById(R.id.tv_navi_text);
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void onDestroy() {
        // Navigation is stopped before the engine is destroyed, and the speech controller is
        // destroyed last.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        mTtsManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onInitNaviSuccess() {
        // A false return means the request was not made, so the position-failure toast shows and
        // no later route callback is expected; on true the outcome comes later through
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        if (!mAMapNavi.calculateWalkRoute(mStartLatLng, mEndLatLng)) {
            ToastUtil.show(context, R.string.tips_position_fail);
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // Only this int[] overload starts navigation; the AMapCalcRouteResult overloads below are
        // empty.
        mAMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // A failed calculation leaves the page showing only the address and distance; no new route
        // is requested.
        ToastUtil.show(context, R.string.tips_error);
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // The prompt type is ignored, so every kind of text replaces the previous prompt.
        tv_navi_text.setText(text);
    }

    @Override
    public void onGetNavigationText(String text) {
        tv_navi_text.setText(text);
    }

    @Override
    public void onInitNaviFailure() {
        // On init failure no route is requested at all, so the page keeps only the address and
        // distance.
        ToastUtil.show(context, R.string.tips_error);
    }

    // The engine's other reports change nothing on this page.
    @Override public void onStartNavi(int naviType) {}
    @Override public void onTrafficStatusUpdate() {}
    @Override public void onLocationChange(AMapNaviLocation location) {}
    @Override public void onEndEmulatorNavi() {}
    @Override public void onArriveDestination() {}
    /**
     * Both route-result overloads are empty; starting and failing are handled by the int-argument
     * overloads above.
     */
    @Override public void onCalculateRouteSuccess(AMapCalcRouteResult result) {}
    @Override public void onCalculateRouteFailure(AMapCalcRouteResult result) {}
    @Override public void onReCalculateRouteForYaw() {}
    @Override public void onReCalculateRouteForTrafficJam() {}
    @Override public void onArrivedWayPoint(int wayPointIndex) {}
    @Override public void onGpsOpenStatus(boolean enabled) {}
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) {}
    @Override public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {}
    @Override public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}
    @Override public void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera, AMapNaviCameraInfo endCamera, int status) {}
    @Override public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {}
    @Override public void showCross(AMapNaviCross cross) {}
    @Override public void hideCross() {}
    @Override public void showModeCross(AMapModelCross modelCross) {}
    @Override public void hideModeCross() {}
    @Override public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}
    @Override public void showLaneInfo(AMapLaneInfo laneInfo) {}
    @Override public void hideLaneInfo() {}
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {}
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {}
    @Override public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {}
    @Override public void updateAimlessModeStatistics(AimLessModeStat stat) {}
    @Override public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {}
    @Override public void notifyParallelRoad(int type) {}
    @Override public void onPlayRing(int type) {}
}
