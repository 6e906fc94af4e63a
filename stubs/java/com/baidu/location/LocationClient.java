// Stands in for the Baidu location SDK class of this name: a device whose position is the system
// property stub.location ("lat,lng" or "lat,lng,accuracy in metres", bd09ll; default in 深圳's
// Futian centre). start() reports one fix to the listeners on the main looper, as the SDK reports
// asynchronously; with an address asked for, the fix carries the province, city, city code and
// address of the nearest known place within CITY_RADIUS, else none.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String POSITION_PROPERTY = "stub.location";
	public static final String DEFAULT_POSITION = "22.543900,114.068200,30";
	private static final double CITY_RADIUS = 30000;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		// The stand-in device reads its position from a system property, so it needs no service.
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** Stops locating; a fix not yet delivered is dropped. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private BDLocation locate() {
		String[] f = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).split(",");
		double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
		float radius = f.length > 2 ? Float.parseFloat(f[2].trim()) : 0;
		List<PoiTable.Place> near = PoiTable.near(new LatLng(lat, lng), CITY_RADIUS);
		if (!option.needAddress || near.isEmpty()) {
			return new BDLocation(lat, lng, radius, null, null, null, null);
		}
		PoiTable.Place place = near.get(0);
		return new BDLocation(lat, lng, radius, place.province, place.city, place.cityCode,
				place.province + place.city + place.address);
	}
}
