// Stands in for the Baidu search SDK class of this name, over the stand-in place table. geocode:
// the place the address means in the city. reverseGeoCode: the address of the nearest place within
// ADDRESS_RADIUS and the POI_COUNT nearest places within POI_RADIUS. Results reach the listener
// on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static final double ADDRESS_RADIUS = 30000, POI_RADIUS = 5000;
	private static final int POI_COUNT = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		if (destroyed || option.address == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				PoiTable.Place place = PoiTable.find(option.city, option.address);
				if (listener != null) {
					listener.onGetGeoCodeResult(new GeoCodeResult(option.address, place == null ? null : place.location));
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (destroyed || option.location == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<PoiTable.Place> near = PoiTable.near(option.location, ADDRESS_RADIUS);
				List<PoiInfo> pois = new ArrayList<PoiInfo>();
				for (PoiTable.Place place : near) {
					if (pois.size() < POI_COUNT && PoiTable.distance(option.location, place.location) <= POI_RADIUS) {
						pois.add(place.toPoiInfo());
					}
				}
				String address = near.isEmpty() ? null : near.get(0).province + near.get(0).city + near.get(0).address;
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, address, pois));
				}
			}
		});
		return true;
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
