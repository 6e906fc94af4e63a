/*
 * Fetches system settings for the current passenger with a GET request to getSysInfo.faces and
 * copies each key present in the JSON reply into MyApp. The values are the service passenger's id
 * and phone number, the VIP and non-VIP ratios, the marry price, and the close flag and its
 * message. A key that is absent leaves the value MyApp already holds. No message is sent, so other
 * code sees the result only by reading MyApp later.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 客户端请求获取系统信息
 */
public class GetSysInfoTask implements Runnable,Constant {
	MyApp myApp;
	Context mContext;

	public GetSysInfoTask(Context mContext) {
		this.mContext = mContext;
		// The context must be an Activity whose Application is MyApp, or this cast throws.
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread GetSysInfoTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/getSysInfo.faces";
			Passenger curPassenger = myApp.getCurPassenger();
			// The id is concatenated without encoding, so an id of 15 gives
			// .../getSysInfo.faces?passengerId=15.
			url = url + "?passengerId=" + curPassenger.getId();
			String contents;
			try {
				Log.d("TAXI_PASSENGER", "url:" + url);
				HttpGet request = new HttpGet(url);
				contents = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + contents);
				// This return still runs the finally block below, so the client is shut down even
				// on an empty result.
				if (contents == null)
					return;
				contents = contents.trim();
				try {
					JSONObject jsonObj = new JSONObject(contents);
					// The existing service passenger object is changed in place and then set back
					// at the end.
					Passenger sysPassenger = myApp.getServicePassenger();
					if (jsonObj.has("passengerId"))
						sysPassenger.setId(jsonObj.getInt("passengerId") + "");
					if (jsonObj.has("phoneNum"))
						sysPassenger.setPhoneNum(jsonObj.getString("phoneNum"));
					if (jsonObj.has("noVipRadio"))
						myApp.setNoVipRadio(jsonObj.getString("noVipRadio"));
					if (jsonObj.has("vipRadio"))
						myApp.setVipRadio(jsonObj.getString("vipRadio"));
					if (jsonObj.has("marryPrice"))
						myApp.setMarryPrice(jsonObj.getString("marryPrice"));
					// Only the exact string "true" sets the flag. "TRUE" or "1" store false.
					if (jsonObj.has("closePassenger"))
						myApp.setClosePassenger(jsonObj.getString(
								"closePassenger").equals("true") ? true : false);
					if (jsonObj.has("closePassengerMsg"))
						myApp.setClosePassengerMsg(jsonObj
								.getString("closePassengerMsg"));
					myApp.setServicePassenger(sysPassenger);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
