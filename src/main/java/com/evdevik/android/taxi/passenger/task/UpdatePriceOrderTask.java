/*
 * Sends a new price and tip for the current taxi order to the server from a worker thread, then
 * reports the outcome to the screen that started it. The constructor captures the calling
 * activity, the app object that holds the current passenger and order, and a number naming the
 * screen. run reads the passenger's phone number, password and the order ID from that shared app
 * state, posts them, and maps the trimmed text reply to a message code. Only on "ok" are the new
 * price and tip written back into the stored order.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderUpdatePriceActivity;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class UpdatePriceOrderTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	/**
	 * Chooses which activity's handler gets the result: 1 and 2 pick the two screens cast to at
	 * the end of run, and any other value sends no message.
	 */
	int fromActivity;
	String price;
	String tip;

	public UpdatePriceOrderTask(Context context,String price,String tip,int fromActivity) {
		this.mContext = context;
		// The context must be an Activity, since both the application lookup and the activity
		// field cast it.
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (Activity) context;
		this.price = price;
		this.tip = tip;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread UpdatePriceOrderTask started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {

			new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/update_price_order.faces";
			// Starts as 4003, so a reply that matches none of the strings below, such as an
			// unknown word, is reported the same way as "error".
			Message msg = new Message(); msg.what = 4003; // 默认发送的消息

			Map<String,String> params = new HashMap<String,String>();  
			TaxiOrder order = myApp.getCurTaxiOrder();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("orderId", order.getOrderId());
			params.put("price", price);
			params.put("tip", tip);
			Log.d("TAXI_PASSENGER", "url:" + url);

			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);

			// A null reply becomes "error", so the equals checks never see null and it ends in the
			// 4003 branch.
			if(response!=null)
				response = response.trim();
			else
				response = "error";

			if(response.equals("forbidden")) {
				msg.what = 4003;
			}
			else if(response.equals("login_error")) {//登录信息过期
				msg.what = 20010;
			}
			else if(response.equals("error")) {
				msg.what = 4003;
			}
			else if(response.equals("ok")) {
				msg.what = 4001;
				//更新本地保存的订单
				double priceDouble = Double.parseDouble(price);
				order.setPrice(priceDouble);
				order.setTip(tip);

				myApp.setCurTaxiOrder(order);
			}

			if(fromActivity == 1) {
				((OrderUpdatePriceActivity)activity).getHandler().sendMessage(msg);			
			}
			else if(fromActivity == 2) {
				((OrderWaitingActivity)activity).getHandler().sendMessage(msg);			
			}
		}
	}

}
