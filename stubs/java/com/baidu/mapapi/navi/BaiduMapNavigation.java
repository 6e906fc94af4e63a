// Stands in for the Baidu map SDK class of this name: navigation is handed to the Baidu map app;
// without it installed, openBaiduMapNavi refuses as the SDK does, and getLatestBaiduMapApp opens
// the app's page in the app market.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
	private static final String MAP_APP = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		try {
			context.getPackageManager().getPackageInfo(MAP_APP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("the Baidu map app is not installed");
		}
		Uri uri = Uri.parse("baidumap://map/direction?mode=driving"
				+ "&origin=latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName
				+ "&destination=latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude + "|name:" + para.endName);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void getLatestBaiduMapApp(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAP_APP))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
