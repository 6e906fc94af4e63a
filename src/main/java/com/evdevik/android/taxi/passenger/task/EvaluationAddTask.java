/*
 * Posts the passenger's rating of an order and tells EvaluationAddActivity the outcome through its
 * Handler. The form carries orderId, score and the logged-in passenger's phone number and
 * password. The reply text is mapped to a message code. Sending happens in the finally block, so
 * the screen hears back even when the request throws an IOException.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.EvaluationAddActivity;
import com.evdevik.android.taxi.passenger.entity.MaterialDetail;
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

public class EvaluationAddTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String score;
	private String orderId;
	private MaterialDetail materialDetail;

	/**
	 * score is posted exactly as given, with no range check here.
	 */
	public EvaluationAddTask(Context context, String score, String orderId) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.score = score;
		this.orderId = orderId;
		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			// 生成一个HTTP客户端
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			httpUrl += "/taxi_passenger/comment_driver.faces";
			// 生成一个Post对象
			HttpPost httpRequest = new HttpPost(httpUrl);
			// 封装post请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 请求订单ID
			params.add(new BasicNameValuePair("orderId", orderId));
			// 添加乘客评分参数
			params.add(new BasicNameValuePair("score", score));
			// 添加手机号参数
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			// 添加密码参数
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			Message msg = new Message();
			// Stays 703 on IOException, and also when a 200 reply is none of the four known words.
			msg.what = 703;
			try {
				// 编码请求参数
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				// 添加请求参数到请求对象
				httpRequest.setEntity(httpentity);
				// 发送请求并获得响应对象
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获得响应信息
					String loginResult = EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:" + loginResult);
					if (loginResult != null) {
						loginResult = loginResult.trim();
						// "forbidden" and "error" both map to 4003, so the screen cannot tell them
						// apart.
						if (loginResult.equals("forbidden")) {
							msg.what = 4003;
						} else if (loginResult.equals("login_error")) {
							msg.what = 20010;
						} else if (loginResult.equals("error")) {
							msg.what = 4003;
						} else if(loginResult.equals("ok")){
							msg.what = 4001;
						}
					}
				} else {
					// Any status other than 200 gives 202 without reading the body.
					msg.what = 202;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutdown runs before sendMessage; both run after success or IOException alike.
				httpclient.getConnectionManager().shutdown();
				((EvaluationAddActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
