/*
 * Fragment base for screens that host a Gaode (AMap) map view, a Google map view, or both, and
 * forwards fragment lifecycle events to whichever view field is non-null. Subclasses assign the
 * view fields and then call onGoogleMapViewCreate or onGaodeMapViewCreate with the saved state.
 * Each view's state travels in its own nested bundle, written in onSaveMapViewState and read back
 * on create. The Google map object arrives later through onMapReady, while the Gaode map is
 * fetched at once. chooseMapType checks two such fragments against the stored map-type preference
 * and returns the one to show, or null.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.velleza.zhongxing.s520watch.Constant;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * 从此界面继承的Fragment实现显示Map的功能，该类完成国内外地图切换的逻辑处理
 */
public class BaseMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Keys of the nested bundles that hold each map view's own saved state, so the two views never
     * overwrite each other's entries in the fragment's outState.
     */
    protected static final String GOOGLE_MAPVIEW_BUNDLE_KEY = "InternalGoogleMapViewBundleKey497464";
    protected static final String GAODE_MAPVIEW_BUNDLE_KEY = "InternalGaodeMapViewBundleKey41968";

    protected MapView mGaodeMapView;
    protected AMap mGaodeMap;

    protected com.google.android.gms.maps.MapView mGoogleMapView;
    protected GoogleMap mGoogleMap;

    /**
     * chooseMapType compares this value between fragments, so a fragment that never changes it
     * counts as a Gaode fragment.
     */
    protected int mapServiceType = Constant.MapServiceType_Gaode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle guideFragmentInstanceState) {
        return super.onCreateView(inflater, container, guideFragmentInstanceState);
    }

    /**
     * Does nothing unless mGoogleMapView was assigned first; on first creation the nested bundle
     * is null. getMapAsync registers this fragment, so mGoogleMap stays null until onMapReady
     * runs.
     */
    protected void onGoogleMapViewCreate(Bundle bundle) {
        if (mGoogleMapView != null) {
            Bundle gmapBundle = null;
            if (bundle != null) {
                gmapBundle = bundle.getBundle(GOOGLE_MAPVIEW_BUNDLE_KEY);
            }
            mGoogleMapView.onCreate(gmapBundle);
            mGoogleMapView.getMapAsync(this);
        }
    }

    /**
     * 判断两个mapFragment是否需要切换，以及哪个地图显示
     *
     * @param mapFragment1 The 1st {@link BaseMapFragment} object to be compared.
     * @param mapFragment2 The 2nd {@link BaseMapFragment} object to be compared.
     * @return If mapFragment1 depicts the same application service type as mapFragment2, the
     * method returns null;otherwise, it returns mapFragment1 or mapFragment2 depends on the
     * map service type which has been set to preference settings.
     */
    public static BaseMapFragment chooseMapType(BaseMapFragment mapFragment1, BaseMapFragment mapFragment2) {
        // Two fragments of the same type need no switch, so null is returned before the preference
        // is even read.
        if (mapFragment1.mapServiceType == mapFragment2.mapServiceType) {
            return null;
        }
        int mapTypeSetting = VellezaConfig.get(VellezaConfig.Config.AppMapType, Integer.class, Constant.AppDefaultMapType);

        int mapType = Constant.MapServiceType_Gaode;

        // bit 2 selects map type 2, bit 1 selects map type 1
        boolean isSelectGoogle = (mapTypeSetting & 2) == 2 ? true
                : false;
        boolean isSelectGaode = (mapTypeSetting & 1) == 1 ? true
                : false;
        if (isSelectGoogle && isSelectGaode) {
            mapType = VellezaApplication.isChinese() ? Constant.MapServiceType_Gaode : Constant.MapServiceType_Google;
        } else if (isSelectGaode) {
            mapType = Constant.MapServiceType_Gaode;
        } else if (isSelectGoogle) {
            mapType = Constant.MapServiceType_Google;
        } else {
            mapType = -1;
        }
        // The fragment whose type equals the chosen type wins; with -1, or a type neither fragment
        // has, the result is null.
        if (mapType == mapFragment1.mapServiceType) {
            return mapFragment1;
        }else if (mapType == mapFragment2.mapServiceType) {
            return mapFragment2;
        }else{
            return null;
        }
    }

    //高德地图无需OnMapReadyCallback
    protected void onGaodeMapViewCreate(Bundle bundle) {
        if (mGaodeMapView != null) {
            Bundle gmapBundle = null;
            if (bundle != null) {
                gmapBundle = bundle.getBundle(GAODE_MAPVIEW_BUNDLE_KEY);
            }
            mGaodeMapView.onCreate(gmapBundle);
            // mGaodeMap can be read right after onCreate, unlike the Google map.
            mGaodeMap = mGaodeMapView.getMap();
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        // Code using mGoogleMap must allow for null, since this callback may not have run yet.
        mGoogleMap = gMap;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Map view state is written into outState before the base class saves its own state.
        onSaveMapViewState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onSaveMapViewState(Bundle outState) {
        if (mGoogleMapView != null) {
            // An existing nested bundle is reused; otherwise a new one is created and attached
            // under the key before the view fills it.
            Bundle gMapView = outState.getBundle(GOOGLE_MAPVIEW_BUNDLE_KEY);
            if (gMapView == null) {
                gMapView = new Bundle();
                outState.putBundle(GOOGLE_MAPVIEW_BUNDLE_KEY, gMapView);
            }
            mGoogleMapView.onSaveInstanceState(gMapView);
        }

        if (mGaodeMapView != null) {
            Bundle gMapView = outState.getBundle(GAODE_MAPVIEW_BUNDLE_KEY);
            if (gMapView == null) {
                gMapView = new Bundle();
                outState.putBundle(GAODE_MAPVIEW_BUNDLE_KEY, gMapView);
            }
            mGaodeMapView.onSaveInstanceState(gMapView);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Resume is forwarded after super.onResume, and pause before super.onPause, so the views
        // run inside the fragment's resumed span.
        if (mGoogleMapView != null) {
            mGoogleMapView.onResume();
        }
        if (mGaodeMapView != null) {
            mGaodeMapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the Google view receives onStart and onStop; the Gaode view gets resume, pause, low
        // memory and destroy only.
        if (mGoogleMapView != null) {
            mGoogleMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleMapView != null) {
            mGoogleMapView.onStop();
        }
    }



    @Override
    public void onPause() {
        logger.e(TAG, "onPause()");
        if (mGoogleMapView != null) {
            mGoogleMapView.onPause();
        }
        if (mGaodeMapView != null) {
            mGaodeMapView.onPause();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        logger.e(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mGoogleMapView != null) {
            mGoogleMapView.onLowMemory();
        }
        if (mGaodeMapView != null) {
            mGaodeMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // Each view is destroyed, then detached by clearing its parent, which also removes any
        // sibling views in that parent. The fields are set to null, so any later lifecycle call
        // skips them. Each map is cleared before its reference is dropped.
        super.onDestroyView();
        if (mGoogleMapView != null) {
            mGoogleMapView.onDestroy();
        }
        if (mGaodeMapView != null) {
            mGaodeMapView.onDestroy();
        }

        logger.e(TAG, "onDestroyView()");
        if (mGaodeMapView != null
                && mGaodeMapView.getParent() != null
                && mGaodeMapView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGaodeMapView.getParent()).removeAllViews();
        }
        mGaodeMapView = null;
        if(mGaodeMap != null){
            mGaodeMap.clear();
        }
        mGaodeMap = null;

        if (mGoogleMapView != null
                && mGoogleMapView.getParent() != null
                && mGoogleMapView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGoogleMapView.getParent()).removeAllViews();
        }
        mGoogleMapView = null;
        if(mGoogleMap != null){
            mGoogleMap.clear();
        }
        mGoogleMap = null;


    }
}
