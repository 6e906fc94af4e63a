/*
 * Asks get_bond.faces for a bond id for the current passenger and passes it to
 * OrderComfirmActivity's handler. The passenger's phone number and password are posted through
 * StreamUtil. Any reply that is not one of the keywords is taken as the bond id itself.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class GetBondTask implements Runnable, Constant {
	Context mContext;
	Activity activity;

	MyApp myApp;

	public GetBondTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		Log.d("TAXI_PASSENGER", "Thread GetBondTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			new DefaultHttpClient();

			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/get_bond.faces";

			Message msg = new Message();
			// 4003 stays when StreamUtil returns null, and it is also used for "forbidden" and
			// "error".
			msg.what = 4003;

			Map<String, String> params = new HashMap<String, String>();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());

			Log.d("TAXI_PASSENGER", "url:" + url);

			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);

			if (null != response) {
				response = response.trim();
				if (response.equals("forbidden")) { // 操作被禁止
					msg.what = 4003;
				} else if (response.equals("login_error")) { // 需要登录
					msg.what = 20010;
				} else if (response.equals("error")) { // 出错
					msg.what = 4003;
				} else if (response.equals("no_data")) {
					// "no_data" gets its own code, 4006, so the activity can tell "no bond" apart
					// from a failure.
					msg.what = 4006;
				} else {
					// 将返回的bondId发送出去
					Bundle b = new Bundle();
					// The trimmed reply is the id; for example, " 123\n" arrives under the Bundle
					// key "bondId" as "123", with code 1074.
					b.putString("bondId", response);
					msg.setData(b);
					msg.what = 1074;
				}
			}
			((OrderComfirmActivity) activity).getHandler().sendMessage(msg);
		}
	}
}
