/*
 * Fetches the assigned driver's position from the server and sends the passenger's own coordinates
 * with the request. The parsed Driver goes straight to OrderGetOnActivity.searchDistance. That
 * call runs on the thread executing this task, not through a Handler, and no message is sent to
 * the activity.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 查询司机位置并交给 OrderGetOnActivity 处理
 */
public class DriverLocationTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String driverId;

	public DriverLocationTask(Context context, String driverId) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.driverId = driverId;
		Log.d("TAXI_PASSENGER", "Thread DriverLocationTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Message msg = new Message();
			msg.what = 4003;
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			String longti=null;
			String lati=null;
			BDLocation bdLocation = myApp.getCurLocation();
			// With no current location, string concatenation puts the literal text "null" into
			// both coordinate parameters.
			if(bdLocation!=null){
				longti = bdLocation.getLongitude()+"";
				lati=bdLocation.getLatitude()+"";
			}
			url += "/taxi_passenger/query_driver_location.faces?driverId=" + driverId+"&longtitude="+longti+"&latitude="+lati;
			System.out.println("url:" + url);
			try {
				HttpGet detailHttpGet = new HttpGet(url);
				String responseBody = httpclient.execute(detailHttpGet, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseBody);
				responseBody = responseBody.trim();
				// A body that contains "error" anywhere, not only an exact match, skips parsing.
				if(responseBody != null && responseBody.indexOf("error") > -1){
					msg.what = 703;
				}
				else{
					// Invalid JSON or a failure in the Driver constructor is caught below, and
					// then searchDistance is not called.
					JSONObject jsonObj = new JSONObject(responseBody);
					if (jsonObj != null) {
						Driver driver = new Driver(jsonObj);
						((OrderGetOnActivity)activity).searchDistance(driver);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releases the connection whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
