// Stands in for the Baidu location SDK interface of this name.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
