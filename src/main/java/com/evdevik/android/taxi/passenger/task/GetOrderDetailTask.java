/*
 * Fetches one order's details for the current passenger on a worker thread and reports the outcome
 * to the caller's Handler as a single Message. The constructor takes the application object from
 * the context. run() builds a query URL from the passenger's phone number and password plus the
 * order id, posts it through Utils.formPost, and maps the trimmed reply to a what code. A parsed
 * TaxiOrder travels in msg.obj.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 订单详情：表单 POST /taxi_passenger/orderDetail.faces?phoneNum&password&orderId（与 OrderDetailActivity 同一请求）。
 * 成功发 701（obj 为 TaxiOrder），"forbidden"/"error" 发 4003，"login_error" 发 20010，请求失败发 703。
 */
public class GetOrderDetailTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	private String orderId;

	/**
	 * The context must be an Activity whose application is MyApp, otherwise the two casts throw
	 * ClassCastException here, before any thread runs.
	 */
	public GetOrderDetailTask(Context context, Handler handler, String orderId) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.orderId = orderId;
		Log.d("TAXI_PASSENGER", "Thread GetOrderDetailTask started...");
	}

	@Override
	public void run() {
		// An interrupted thread returns without sending any message, so a caller waiting on the
		// handler hears nothing in that case.
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + passenger.getPassword() + "&orderId=" + orderId;
			Log.d("TAXI_PASSENGER", "orderDetail request, orderId:" + orderId);
			Message msg = new Message();
			// 703 is the preset outcome. If execute, trim or the JSON parse throws, the catch
			// block leaves msg.what untouched.
			msg.what = 703;
			try {
				String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("forbidden") || response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					// Any reply other than the three keywords is parsed as JSON. A malformed body
					// throws JSONException, so the message still goes out as 703 with obj left
					// null.
					msg.obj = new TaxiOrder(new JSONObject(response));
					msg.what = 701;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Once the try block is entered, finally releases the connection manager and sends
				// the one message, whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
		}
	}
}
