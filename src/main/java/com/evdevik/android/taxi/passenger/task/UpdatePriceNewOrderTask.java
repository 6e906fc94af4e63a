/*
 * Changes the tip on the order currently waiting for a driver and reports the result to
 * OrderWaitingActivity. run posts phoneNum and password from MyApp's current passenger, orderId
 * from the current order, and the tip, all through StreamUtil. It then maps the trimmed reply.
 * "ok" gives 4001 and writes the new price and tip back into MyApp's order. "login_error" gives
 * 20010. Anything else, including a null reply, keeps 4003.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新等待接单中的orderTip
 *
 */
public class UpdatePriceNewOrderTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String price;
	String tip;
	/**
	 * price must parse as a double; it is not sent to the server and is used only after an "ok"
	 * reply.
	 */
	public UpdatePriceNewOrderTask(Context context, String price,String tip) {
		this.mContext = context;
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.price = price;
		this.tip = tip;
		Log.d("TAXI_PASSENGER", "Thread UpdatePriceNewOrderTask started...");
	}

	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		if(!currentThread.isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);	                                    
		    url += "/taxi_passenger/updateOrderTip.faces";
			Message msg = new Message();
			// 4003 is preset so that a null or unrecognised reply still sends a failure code.
			msg.what = 4003;
			Map<String,String> params = new HashMap<String,String>();
			// Requires both a current order and a current passenger in MyApp, since their fields
			// are read directly.
			TaxiOrder order = myApp.getCurTaxiOrder();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("orderId", order.getOrderId());
			params.put("tip", tip);
			
			  Log.d("TAXI_PASSENGER", "url:"+url);
			  String responseStr = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params,"utf-8"); 
			  Log.d("TAXI_PASSENGER", "UpdatePriceNewOrderTask:response text:"+responseStr);		   
			  if(responseStr!=null){
				   responseStr = responseStr.trim();
				   if (responseStr.equals("forbidden"))  //操作禁止
				   {   
					   msg.what =4003;   
				   }else if (responseStr.equals("login_error"))  //密码错误
				   { 
					   msg.what =20010;   
				   
				   }else if (responseStr.equals("error"))  //更新失败
				   {
					   msg.what = 4003;   
				   }
				   else if (responseStr.equals("ok")) //订单更新成功操作
				   {
					   msg.what = 4001;
					    // For example, "25.5" is stored as 25.5; a non-numeric string throws here,
					    // before the message is sent.
					    double priceDouble  = Double.parseDouble(price);
					    order.setPrice(priceDouble);
						order.setTip(tip);
						// The local order changes only after the server confirms, so a failed
						// request leaves the price and tip held in MyApp as they were.
						myApp.setCurTaxiOrder(order);
			 		  }
			  }
			  ((OrderWaitingActivity)activity).getHandler().sendMessage(msg);
		}
	}

}
