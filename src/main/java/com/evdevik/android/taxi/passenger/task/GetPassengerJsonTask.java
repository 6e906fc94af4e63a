/*
 * Posts the current passenger's credentials to a caller-chosen server action and hands the raw
 * reply text back through a Handler. Unlike GetOrderDetailTask, nothing is parsed here. A
 * successful reply is put into a Bundle under "result", so the receiving code decides how to read
 * the JSON for each action. The keyword-to-code mapping and the 703 default for thrown exceptions
 * work the same way.
 */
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
import com.evdevik.android.taxi.passenger.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 取当前乘客的一份 JSON：表单 POST /taxi_passenger/&lt;action&gt;?phoneNum&password，action 为
 * <ul>
 * <li>getAccountInfo.faces：帐户信息（余额 money、优惠券 coupon、积分 integral、喵币 mbCoin）；</li>
 * <li>vipInfo.faces：会员卡（申请会员的条件）{"vipPrice":会费(元),"yearNum":年限,"donationCouponPrice":入会赠送的优惠券(元)}；</li>
 * <li>getPassengerDepart.faces：我的服务部。已申请过服务部时有
 * "department":{"id","name","city","startDateStr","endDateStr","statusName"}；否则 "canApply"（true/false）、
 * "canApplyResult"（不能申请的原因）、"businessName"（所属事业部）、"validDate"（有效期）、"price"（申请费用，元）。</li>
 * </ul>
 * 成功发 701（Bundle "result" 为应答 JSON），"forbidden"/"error" 发 4003，"login_error" 发 20010，请求失败发 703。
 */
public class GetPassengerJsonTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	/**
	 * Path segment placed right after "/taxi_passenger/", for example "vipInfo.faces". It is
	 * inserted as given, with no encoding.
	 */
	private String action;

	public GetPassengerJsonTask(Context context, Handler handler, String action) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.action = action;
		Log.d("TAXI_PASSENGER", "Thread GetPassengerJsonTask started: " + action);
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/" + action + "?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + passenger.getPassword();
			// Only the part of the URL before "&password=" is logged. That marker is always
			// present because it was appended just above, so indexOf never returns -1 here.
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// Trimming first lets replies with surrounding whitespace or newlines still match
				// the keyword comparisons below.
				response = response.trim();
				if (response.equals("forbidden") || response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					// On success the data is in getData().getString("result") and msg.obj stays
					// null. Receivers must read the Bundle, not obj.
					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 701;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// After the try block starts, one message is sent on every path, and the client's
				// connections are released first.
				handler.sendMessage(msg);
			}
		}
	}
}
