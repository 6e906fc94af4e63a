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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 成为会员（会费已用支付宝付清之后）：POST /taxi_passenger/updateAcountBecomeVipPrepare.faces，
 * 表单 phoneNum、password、name（真实姓名）、city（所在城市）、department（服务部名称）、payPrice（所付会费）。
 * 应答 "ok" 发 4001，"login_error" 发 20010，"forbidden"/"error" 发 4003，请求失败发 703。
 */
public class SaveVipOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	private String name;
	private String city;
	private String department;
	private String payPrice;

	public SaveVipOrderTask(Context context, Handler handler, String name, String city, String department,
			String payPrice) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.name = name;
		this.city = city;
		this.department = department;
		this.payPrice = payPrice;
		Log.d("TAXI_PASSENGER", "Thread SaveVipOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/updateAcountBecomeVipPrepare.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("department", department));
			params.add(new BasicNameValuePair("payPrice", payPrice));
			Log.d("TAXI_PASSENGER", "url:" + url);
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("ok")) {
					msg.what = 4001;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
