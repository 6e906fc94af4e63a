package com.baidu.mapapi.search.geocode;

// Stands in for the Baidu search SDK interface of this name.
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
