// Stands in for the Baidu map SDK class of this name: keeps the application context that the
// map views need; a MapView made before initialize() fails as the SDK's does.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		if (appContext == null) {
			throw new IllegalStateException("call SDKInitializer.initialize(Context) before using the map");
		}
		return appContext;
	}
}
