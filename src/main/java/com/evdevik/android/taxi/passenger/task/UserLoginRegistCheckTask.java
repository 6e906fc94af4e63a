/*
 * Sends a phone number and verification code to the passenger login_regist endpoint on a worker
 * thread. Known text replies map to error codes. Any other reply is parsed as JSON into a
 * Passenger, which is stored on the application object as the current passenger, and code 20004 is
 * then posted to the ActivityLogin handler. After a successful parse, a separate thread is started
 * to bind the device's JPush registration ID. That thread runs on its own and does not affect the
 * message sent here.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客登录校验
 */
public class UserLoginRegistCheckTask implements Runnable, Constant {
	Context mContext;
	ActivityLogin activity;
	MyApp myApp;
	private String phoneNum;
	private String verificationCode;

	/**
	 * The context must be an ActivityLogin, because it is cast to both Activity and ActivityLogin
	 * before any request is made.
	 */
	public UserLoginRegistCheckTask(Context context, String phoneNum, String verificationCode) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (ActivityLogin) context;
		this.phoneNum = phoneNum;
		this.verificationCode = verificationCode;

		Log.d("TAXI_PASSENGER", "Thread UserLoginRegistCheckTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		String url = mContext.getResources().getString(R.string.api_http_url);
		// Both the phone number and the code are passed through Uri.encode, so reserved URL
		// characters in user input stay inside their parameter.
		url += "/taxi_passenger/login_regist.faces?phoneNum=" + Uri.encode(phoneNum) + "&verificationCode=" + Uri.encode(verificationCode);
		Log.d("TAXI_PASSENGER", "url:" + url);
		HttpGet request = new HttpGet(url);
		Message msg = new Message();
		// 10000 is left in place only when the response body is null.
		msg.what = 10000;
		try {
			String responseText = httpclient.execute(request, new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + responseText);
			if (responseText != null) {
				responseText = responseText.trim();
				if (responseText.equals("forbidden")) {
					msg.what = 707;
				} else if (responseText.equals("password_error")) {
					msg.what = 706;
				} else if (responseText.equals("passenger_not_exists")) {
					msg.what = 707;
				} else if (responseText.equals("acount_forbid_error")) {
					msg.what = 709;
				} else if (responseText.equals("error")) {
					msg.what = 703;
				} else if (responseText.equals("code_error")) {
					msg.what = 710;
				} else {
					try {
						JSONObject obj = new JSONObject(responseText);
						// A JSONException from parsing or from building the Passenger skips
						// SetCurPassenger, so any previously stored passenger is kept and 703 is
						// sent.
						Passenger curPassenger = new Passenger(obj);
						myApp.SetCurPassenger(curPassenger);
						// The passenger is stored before the handler receives 20004, so the login
						// screen can read it as soon as the message arrives.
						msg.what = 20004;
						//极光ID
						String registrationID = JPushInterface.getRegistrationID(mContext);
						Log.d("TAG", registrationID);
						System.out.println("=======registrationID:" + registrationID);
						System.out.println("=======myApp.isLogin():" + myApp.isLogin());

						// 绑定用户的手机号与极光ID
						if(registrationID!=null){
							new Thread(new JPushBindAccountTask(mContext, registrationID)).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 703;
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			msg.what = 702;
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = 702;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 702;
		} finally {
			// The client is shut down on every path before the result is posted.
			httpclient.getConnectionManager().shutdown();
		}

		// Exactly one message is sent per uninterrupted run, after cleanup has finished.
		activity.getHandler().sendMessage(msg);
	}

}
