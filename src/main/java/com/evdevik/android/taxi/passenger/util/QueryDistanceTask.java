/*
 * Looks up a driver's current position by phone number and car code with an HTTP GET. On success
 * it copies latitude, longitude and distance into the shared myApp.historyDriver and then sets
 * myApp.showHistoryOrderDriverLocation. No message is sent, so other code must read those
 * application fields to see the result.
 */
package com.evdevik.android.taxi.passenger.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Driver;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 查询历史订单司机（MyApp.historyDriver）的当前位置与距离：ActivityMyHistoryOrder启动后即关闭，
 * 结果写入myApp.historyDriver，并置myApp.showHistoryOrderDriverLocation。
 */
public class QueryDistanceTask implements Runnable, Constant {
	MyApp myApp;
	private String phoneNum;
	private String carCode;

	public QueryDistanceTask(Activity activity, String phoneNum, String carCode) {
		this.myApp = (MyApp) activity.getApplication();
		this.phoneNum = phoneNum;
		this.carCode = carCode;
		Log.d("TAXI_PASSENGER", "Thread QueryDistanceTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		HttpClient httpclient = new DefaultHttpClient();
		// The base URL comes from the query_driver_location_url resource. Unlike the passenger
		// tasks, this uses GET and encodes both parameters with Uri.encode.
		String url = myApp.getResources().getString(R.string.query_driver_location_url);
		url += "?phone_num=" + Uri.encode(phoneNum) + "&car_code=" + Uri.encode(carCode);
		Log.d("TAXI_PASSENGER", "url:" + url);
		try {
			String response = httpclient.execute(new HttpGet(url), new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + response);
			response = response.trim();
			// A reply containing "error" anywhere is treated as a failure and leaves historyDriver
			// untouched.
			if (response.indexOf("error") > -1) {
				return;
			}
			// The reply is parsed into a separate Driver first, so a parse failure throws before
			// any historyDriver field changes, and the driver's other fields are never
			// overwritten.
			Driver located = new Driver(new JSONObject(response));
			myApp.historyDriver.setLati(located.getLati());
			myApp.historyDriver.setLongi(located.getLongi());
			myApp.historyDriver.setDistanceDouble(located.getDistanceDouble());
			// The flag is set last, only after all three position fields have been copied.
			myApp.showHistoryOrderDriverLocation = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path out of the try block, including
			// the early return on an error reply.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
