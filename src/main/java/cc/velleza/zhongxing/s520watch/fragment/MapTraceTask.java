/*
 * Replays a queued trace on an AMap map, one point per timer tick. Each run polls the next point
 * of t.fragment.totlaLatlngList, moves one device marker there, extends latlngList, draws or
 * updates a red polyline and pans the camera. It cancels the fragment's timer once the queue is
 * empty. All state is read and written on t.fragment.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.graphics.Color;

import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.TimerTask;

class MapTraceTask extends TimerTask{
	private MapFragment$26 t=null;
	
	MapTraceTask(MapFragment$26 t){
		this.t=t;
	}
	
	@Override
	public void run() {
		// The timer runs this on its own thread; the map is drawn on the UI thread.
		t.fragment.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(t.fragment.totlaLatlngList.size() != 0){
					if(t.fragment.tracePointCount  == 0){
						t.fragment.tracePointCount  = t.fragment.totlaLatlngList.size();
					}
					// Example with only Q queued and the list holding P: tick 1 adds the start
					// marker at P. Because the list has a single point, Q is appended without
					// comparison and the polyline P–Q is created. Tick 2 finds the queue empty and
					// cancels the timer.
					t.fragment.lastLatLng = t.fragment.totlaLatlngList.poll();
					if(t.fragment.Startmarker==null && t.fragment.latlngList != null && t.fragment.latlngList.size()>0){
						LatLng s=t.fragment.latlngList.get(0);
						t.fragment.Startmarker = t.fragment.addMarker(s);
					}
					//获得Gaode中的addMarker(MarkerOptions markerOptions) 方法。
					if (t.fragment.marker == null) {
			    
					    // The moving marker is created once, with the icons from markerList cycled
					    // at period 24 and the current device's name as its title. Later ticks
					    // only move it.
					    MarkerOptions markerOption = new MarkerOptions()
					            .position(t.fragment.lastLatLng)
					            .anchor(0.5f, 0.5f)
					            .title(VellezaConfig.getCurDevice().DeviceName)
					            .icons(t.fragment.markerList)
					            .draggable(true)
					            .period(24);
					    t.fragment.marker = t.fragment.mGaodeMap.addMarker(markerOption);
					} else {
					    t.fragment.marker.setPosition(t.fragment.lastLatLng);
					} 
					if(t.fragment.latlngList.size() > 1){//自动轨迹点只有一个点的时候不要画轨迹
						LatLng s=t.fragment.latlngList.get(t.fragment.latlngList.size()-1);
						if(!t.fragment.lastLatLng.equals(s)){
							t.fragment.latlngList.add(t.fragment.lastLatLng);
						}else{
							//最后一个点没有变化，只显示最后一个marker
							t.fragment.addMarker(s);
						}
					}else{
						t.fragment.latlngList.add(t.fragment.lastLatLng);
					}
					if(t.fragment.lineCs == null && t.fragment.latlngList.size() > 1){
						PolylineOptions polylineOptions= new PolylineOptions();
						polylineOptions.color(Color.RED).width(6).addAll(t.fragment.latlngList);
						t.fragment.lineCs = t.fragment.mGaodeMap.addPolyline(polylineOptions);
					}
					if(t.fragment.latlngList.size()>2){
						t.fragment.lineCs.setPoints(t.fragment.latlngList);
					}
					t.fragment.mGaodeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							t.fragment.lastLatLng,
							t.fragment.zoom));
				}else {
					// Any exception thrown while cancelling is only logged.
					try {
						t.fragment.timer.cancel();
					} catch (Exception e) {
						t.fragment.logger.e("StartTrace()", e);
					}
				}
			}
		});
	}
}
