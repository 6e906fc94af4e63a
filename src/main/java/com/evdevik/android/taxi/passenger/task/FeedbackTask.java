/*
 * Sends a passenger's feedback text to feedback.faces as a UTF-8 form POST and reports the
 * server's plain-text verdict to feedBackActivity's handler. The passenger id and phone number
 * come from MyApp's current passenger, and the message and order id come from the constructor. The
 * reply maps as follows: "ok" gives 4001, "forbidden" and "error" both give 4003, "login_error"
 * gives 20010, and a non-200 status gives 202.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 意见反馈
 * 
 */
public class FeedbackTask implements Runnable, Constant {
	Context mContext;
	Activity activity;

	MyApp myApp;
	String mOrderId;
	String message;

	/**
	 * mContext must be a feedBackActivity, because run casts it to that class to reach the
	 * handler.
	 */
	public FeedbackTask(Context mContext, String message, String orderId) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.message = message;
		Log.d("TAXI_PASSENGER", "Thread FeedbackTask started...");
		mOrderId = orderId;
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			httpUrl += "/taxi_passenger/feedback.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 传递用户标示，这里是当前登陆的乘客
			params.add(new BasicNameValuePair("passenger_id", passenger.getId()));
			// 传递反馈内容
			params.add(new BasicNameValuePair("feedback_content", message));
			// 传递乘客电话号码
			params.add(new BasicNameValuePair("phone_num", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("orderId", mOrderId));
			Message msg = new Message();
			// 703 is what the activity sees after an IOException, and also after a 200 reply whose
			// body matches none of the four keywords.
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:" + response);
					if (null != response) {
						// The comparisons are exact and case-sensitive after trimming, so "ok\n"
						// counts as ok but "OK" keeps 703.
						response = response.trim();
						if (response.equals("forbidden")) { // 操作被禁止
							msg.what = 4003;
						} else if (response.equals("login_error")) { // 需要登录
							msg.what = 20010;
						} else if (response.equals("error")) { // 出错
							msg.what = 4003;
						} else if (response.equals("ok")) {
							msg.what = 4001;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is shut down and the message is sent after success or failure alike.
				httpclient.getConnectionManager().shutdown();
				((feedBackActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
