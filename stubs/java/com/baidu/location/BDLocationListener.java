package com.baidu.location;

// Stands in for the Baidu location SDK interface of this name.
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
