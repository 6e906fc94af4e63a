/*
 * Asks the server to send a code for changing the account's phone number. It uses a GET that
 * carries the number and a key built by MD5Util from that number and MyApp's MD5 key. run maps the
 * plain-text replies "error", "had_passenger" and "ok" to 10003, 10009 and 10002. It keeps 10000
 * for any other body or a failed request. Only a task built with fromActivity
 * "ActivityChangePhoneNumber" posts the result; the two-argument constructor leaves fromActivity
 * null, so its run sends nothing.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityChangePhoneNumber;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendVerificationTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String phoneNum;
	private String fromActivity;

	/**
	 * Leaves fromActivity null, so run sends no message for a task built this way.
	 */
	public SendVerificationTask(Context context, String phoneNum) {
		this.mContext = context;
		this.myApp = ((MyApp) ((Activity) mContext).getApplication());
		this.activity = (Activity) context;
		this.phoneNum = phoneNum;

		Log.d("TAXI_PASSENGER", "Thread SendVerificationTask started...");
	}

	public SendVerificationTask(Context context, String phoneNum, String fromActivity) {
		this.mContext = context;
		this.myApp = ((MyApp) ((Activity) mContext).getApplication());
		this.activity = (Activity) context;
		this.phoneNum = phoneNum;
		this.fromActivity = fromActivity;

		Log.d("TAXI_PASSENGER", "Thread SendVerificationTask started...");
	}

	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		if (!currentThread.isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String key = MD5Util.getParamsMd5(phoneNum, myApp.getMd5Key());

			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/smsForUpdatePhoneNum.faces?phoneNum=" + phoneNum + "&key="+key;

			System.out.println("url:" + url);
			Message msg = new Message();
			// 10000 is set before the request so that exceptions and unrecognised replies still
			// reach the handler with a defined code.
			msg.what = 10000;
			/*
			 * 返回码 error，had_passenger，ok
			 */
			try {
				HttpGet request = new HttpGet(url);
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				
				response = response.trim();
				// Matching is exact after trimming: surrounding whitespace does not matter, but
				// any other extra text falls through to 10000.
				if (response.equals("error")) {
					msg.what = 10003;
				}else if (response.equals("had_passenger")) {
					msg.what = 10009;
				}
				else if (response.equals("ok")) {
					msg.what = 10002;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			// Putting the literal first keeps a null fromActivity from throwing and simply skips
			// the send.
			if ("ActivityChangePhoneNumber".equals(fromActivity)) {
				((ActivityChangePhoneNumber) activity).getHandler().sendMessage(msg);
			}

		}

	}
}
