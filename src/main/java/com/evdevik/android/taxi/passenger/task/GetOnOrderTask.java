/*
 * Confirms that the passenger has got on for an order. It posts the current passenger's phone
 * number, password and the order id to confirm_get_on.faces through StreamUtil, then maps the
 * plain-text reply to a message for the OrderGetOnActivity handler. A reply of "ok" also clears
 * MyApp's current taxi order. The context must be an OrderGetOnActivity, because run casts it when
 * it sends the result.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class GetOnOrderTask implements Runnable, Constant {
	MyApp myApp;
	Context mContext;
	Activity activity;
	TaxiOrder order;

	public GetOnOrderTask(Context mContext, TaxiOrder order) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.order = order;
		Log.d("TAXI_PASSENGER", "Thread GetOnOrderTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url)
					+ "/taxi_passenger/confirm_get_on.faces";
			Message msg = new Message();
			// 4003 is the fallback. It also covers a null response and any reply not listed below;
			// for example, "busy" yields 4003.
			msg.what = 4003;
			Map<String, String> params = new HashMap<String, String>();
			// A current passenger must already be set in MyApp, because reading its phone number
			// happens before any request is made.
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("orderId", order.getOrderId());
			Log.d("TAXI_PASSENGER", "url:" + url);
			String response = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, params,
							"utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			if (response != null) {
				// Trimming first lets replies with surrounding whitespace or a trailing newline,
				// such as "ok\n", still match exactly.
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("ok")) {
					msg.what = 4001;
					// The order is cleared only on success, so after "forbidden" or "error" MyApp
					// still holds it for another attempt.
					myApp.setCurTaxiOrder(null);
				} 
			}
			((OrderGetOnActivity) activity).getHandler().sendMessage(
					msg);
		}
	}
}
