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
 * 申请服务部：POST /taxi_passenger/saveBusinessDepartment.faces，表单 phoneNum、password、name（真实姓名）、
 * province、city、pic1base64 / pic2base64（身份证正面 / 反面，PNG 的 Base64）、payPrice（已付的申请费用，免费时为 0）。
 * 应答 "ok" 发 4001（申请待审核），"login_error" 发 20010，"forbidden"/"error" 发 4003，请求失败发 703。
 */
public class SaveBusinessDepartmentTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	private String name;
	private String province;
	private String city;
	private String pic1base64;
	private String pic2base64;
	private String payPrice;

	public SaveBusinessDepartmentTask(Context context, Handler handler, String name, String province, String city,
			String pic1base64, String pic2base64, String payPrice) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.name = name;
		this.province = province;
		this.city = city;
		this.pic1base64 = pic1base64;
		this.pic2base64 = pic2base64;
		this.payPrice = payPrice;
		Log.d("TAXI_PASSENGER", "Thread SaveBusinessDepartmentTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/saveBusinessDepartment.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("pic1base64", pic1base64));
			params.add(new BasicNameValuePair("pic2base64", pic2base64));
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
