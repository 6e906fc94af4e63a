/*
 * Registers the passenger whose account MyApp keeps by posting name, phone and hashed password as
 * a form. It reports the outcome to ActivityRegistering's handler as a message code. The
 * constructor casts its context to that activity, so it must be one.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityRegistering;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 注册乘客：提交本机保存的账号（姓名、手机号、密码），结果发给ActivityRegistering：
 * 701成功，702网络错误，703服务器未返回ok。
 */
public class TaskRegister implements Runnable, Constant {

	Context mContext;
	ActivityRegistering activityRegistering;
	private String[] account;
	MyApp myApp;

	public TaskRegister(Context context) {
		this.mContext = context;
		this.activityRegistering = (ActivityRegistering) mContext;
		this.myApp = (MyApp) activityRegistering.getApplication();
		this.account = myApp.getAccount();
		Log.d("TAXI_PASSENGER", "Thread TaskRegister started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		Message msg = new Message();
		// 703 is the default, kept when the server answers anything but "ok" after trimming.
		msg.what = 703;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.register_passenger_url);
			url += "?phone_num=" + account[1] + "&name=" + URLEncoder.encode(account[0], "utf-8");
			// Logged before the password is appended, so the hash stays out of the log.
			Log.d("TAXI_PASSENGER", "url:" + url);
			url += "&password=" + MD5.makeMD5Str(account[2]);
			// formPost moves the query string into the form body instead of the request line.
			String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + response);
			if (response != null && response.trim().equals("ok")) {
				msg.what = 701;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 702;
		} finally {
			// Sent in finally, so the screen gets exactly one code whatever happened above.
			activityRegistering.getHandler().sendMessage(msg);
		}
	}
}
