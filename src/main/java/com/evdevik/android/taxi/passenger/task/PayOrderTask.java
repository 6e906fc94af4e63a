/*
 * Submits one order payment for the current passenger on a worker thread and reports the server's
 * verdict to a Handler. The constructor stores the payment fields. run() builds the query string:
 * credentials, orderType and payModel are URL-encoded, while orderId, payType and payPrice go in
 * as given. Three optional parameters are added only when set. The string is posted through
 * Utils.formPost, and one Message is sent with what 4001, 20010, 4003 or 703.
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

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 支付订单（收银台）：表单 POST /taxi_passenger/order_pay.faces?phoneNum&password&orderId&orderType&payModel
 * &payType&payPrice[&beforeDerateFee][&driverId][&curPeopleCount]。
 * payType：M 钱包余额（从余额扣款）、A 支付宝（已付款，只记录）、C 现金（付给司机，只记录）；
 * payModel：taxi_price 付车费、order_pinche_price 付拼车费用并以 curPeopleCount 个座位加入拼车。
 * 应答 "ok" 发 4001，"login_error" 发 20010，"forbidden"/"error"（含余额不足、订单已付）发 4003，请求失败发 703。
 */
public class PayOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	private String orderId;
	private String orderType;
	private String payModel;
	private String payType;
	private String payPrice;
	/**
	 * Amount before any discount. It is sent only when positive, so 0 leaves the parameter out
	 * entirely.
	 */
	private double beforeDerateFee;
	private String driverId;
	/**
	 * Seats for a shared ride. It is sent only when above 0, so callers pass 0 for ordinary taxi
	 * payments.
	 */
	private int curPeopleCount;

	public PayOrderTask(Context context, Handler handler, String orderId, String orderType, String payModel,
			String payType, String payPrice, double beforeDerateFee, String driverId, int curPeopleCount) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.orderId = orderId;
		this.orderType = orderType;
		this.payModel = payModel;
		this.payType = payType;
		this.payPrice = payPrice;
		this.beforeDerateFee = beforeDerateFee;
		this.driverId = driverId;
		this.curPeopleCount = curPeopleCount;
		Log.d("TAXI_PASSENGER", "Thread PayOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/order_pay.faces";
			// A null phone number or password is sent as an empty value. Plain concatenation would
			// otherwise insert the text "null".
			url += "?phoneNum=" + (passenger.getPhoneNum() == null ? "" : URLEncoder.encode(passenger.getPhoneNum()));
			url += "&password=" + (passenger.getPassword() == null ? "" : URLEncoder.encode(passenger.getPassword()));
			url += "&orderId=" + orderId;
			url += "&orderType=" + (orderType == null ? "" : URLEncoder.encode(orderType));
			url += "&payModel=" + (payModel == null ? "" : URLEncoder.encode(payModel));
			url += "&payType=" + payType;
			url += "&payPrice=" + payPrice;
			// Doubles concatenate in Java's default form: 12.5 becomes "12.5" and 10 becomes
			// "10.0".
			if (beforeDerateFee > 0) url += "&beforeDerateFee=" + beforeDerateFee;
			if (driverId != null) url += "&driverId=" + driverId;
			if (curPeopleCount > 0) url += "&curPeopleCount=" + curPeopleCount;
			// The regex masks the password value up to the next '&'. For example,
			// "password=abc&orderId=7" is logged as "password=***&orderId=7".
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("ok")) {
					msg.what = 4001;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					// Every reply other than "ok" and "login_error" counts as refused, including
					// unexpected text, so new server replies fall into 4003.
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// Once inside the try block, exactly one message reaches the handler on both the
				// success and the exception path.
				handler.sendMessage(msg);
			}
		}
	}
}
