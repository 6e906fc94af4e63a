/*
 * Links the device's push registration ID to the logged-in passenger's account after login. It
 * posts the phone number, password, registration ID and device type "a" to bindloginAcccount.faces
 * through StreamUtil. The reply is only logged. Nothing is sent to a handler and no MyApp state
 * changes, so the caller gets no feedback about whether the binding worked.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *登录时候，绑定推送账号
 * 
 */
public class JPushBindAccountTask implements Runnable, Constant {
	MyApp myApp;
	Context mContext;
	Activity activity;
	String registrationID;

	public JPushBindAccountTask(Context mContext, String registrationID) {
		this.mContext = mContext;
		// The context must be an Activity whose Application is MyApp, or this cast throws.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.registrationID = registrationID;
		Log.d("TAXI_PASSENGER", "Thread JPushBindAccountTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String url = mContext.getResources().getString(R.string.api_http_url)
					+ "/taxi_passenger/bindloginAcccount.faces";
			Message msg = new Message();
			msg.what = 4003;
			Map<String, String> params = new HashMap<String, String>();
			// A current passenger must already be set in MyApp, because its credentials are read
			// before the request is sent.
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("registrationID", registrationID);//推送注册ID
			params.put("deviceType", "a");//android "a"
			Log.d("TAXI_PASSENGER", "url:" + url);
			// The call blocks until the server answers, so run must execute off the main thread.
			String response = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, params,
							"utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			if (response != null) {
				response.trim().equals("ok");
			}
		}
	}
}
