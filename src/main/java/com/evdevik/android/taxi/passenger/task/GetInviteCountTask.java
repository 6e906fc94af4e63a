/*
 * Asks the server how many passengers registered with the current passenger's invite code, sending
 * the phone number and password of the passenger held in MyApp. run makes one blocking request and
 * sends one Message back unless the thread was interrupted before starting; the code in what tells
 * the page how to read obj.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 已邀请的人数（用我的邀请码注册的乘客数）：表单 POST /taxi_passenger/getInviteCount.faces?phoneNum&password，
 * 应答为人数（如 "3"）。成功发 716（obj 为人数字符串），"forbidden"/"error" 发 4003，"login_error" 发 20010，请求失败发 703。
 */
public class GetInviteCountTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;

	public GetInviteCountTask(Context context, Handler handler) {
		this.mContext = context;
		// The context must be an Activity, since the application is taken from it.
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		Log.d("TAXI_PASSENGER", "Thread GetInviteCountTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getInviteCount.faces?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + passenger.getPassword();
			// The log line is cut at the password parameter so the password is not written to the
			// log.
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			Message msg = new Message();
			// 703 stays when the request or reading the reply throws.
			msg.what = 703;
			try {
				String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.matches("\\d+")) {
					msg.obj = response;
					msg.what = 716;
				} else {
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down and the message sent even after an exception.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
		}
	}
}
