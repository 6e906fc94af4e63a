package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 会员卡（申请会员的条件）：GET /taxi_passenger/vipInfo.faces?phoneNum&password，
 * 应答 JSON {"vipPrice":会费(元),"yearNum":年限,"donationCouponPrice":入会赠送的优惠券(元)}。
 * 成功发 701（Bundle "result" 为应答），"forbidden"/"error" 发 4003，"login_error" 发 20010，请求失败发 703。
 */
public class GetVipInfoTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;

	public GetVipInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		Log.d("TAXI_PASSENGER", "Thread GetVipInfoTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/vipInfo.faces?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + passenger.getPassword();
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(new HttpGet(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("forbidden") || response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 701;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
