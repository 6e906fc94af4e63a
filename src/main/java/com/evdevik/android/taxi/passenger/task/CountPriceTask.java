/*
 * Asks the server for a fare estimate and passes the parts of the answer to an order-confirmation
 * screen. The first constructor (trip minutes and reservation time) leaves fromActivity null and
 * targets OrderComfirmActivity. The second sets fromActivity and targets OrderComfirmTaxi, so it
 * sends minuteTime as 0 and ordertime as null. run posts the form, stores the parsed values
 * through the activity's setters, then sends one Message to that activity's Handler.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmTaxi;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class CountPriceTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String distance;
	String carTypeId;
	String fromActivity;
	int minuteTime;
	String orderType;
	String reserveTimeStr=null;
	
	/**
	 * context must be an Activity whose application is MyApp, or the casts throw
	 * ClassCastException.
	 */
	public CountPriceTask(Context context, String distance, String carTypeId, int minuteTime, String orderType, String reserveTimeStr){
		mContext = context;
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.distance = distance;
		this.carTypeId = carTypeId;
		this.minuteTime = minuteTime;
		this.orderType = orderType;
		this.reserveTimeStr = reserveTimeStr;
		Log.d("TAXI_PASSENGER", "Thread CountPriceTask started...");
	}
	public CountPriceTask(Context context, String distance, String carTypeId, String fromActivity, String orderType){
		mContext = context;
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.distance = distance;
		this.carTypeId = carTypeId;
		this.fromActivity = fromActivity;
		this.orderType = orderType;
		Log.d("TAXI_PASSENGER", "Thread CountPriceTask started...");
	}
	
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			String response = null;
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/count_price_coupon.faces";
			// 4003 stays the code both when the reply is null and when it is "error".
			Message msg = new Message();
			msg.what = 4003;
			Map<String, String> params = new HashMap<String, String>();
			Passenger curPassenger = myApp.getCurPassenger();
			
			params.put("distance", distance);
			params.put("carTypeId", carTypeId);
			params.put("minuteTime", minuteTime+"");
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("ordertime", reserveTimeStr);
			BDLocation location = myApp.getCurLocation();
			// Without a known location the city key is left out of the request.
			if(location!=null){
				String city=location.getCity();
				params.put("city", city);
			}
			
			params.put("orderType", orderType);
			
			// The log shows only three of the posted fields; the request itself posts the whole
			// map.
			Log.d("TAXI_PASSENGER", "url:"+url + "?distance="+ distance + "&carTypeId=" + carTypeId + "&minuteTime=" + minuteTime);
			response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			if(response != null){
				response = response.trim();
				if(response.equals("error")){
					msg.what = 4003;
				}else if(response.equals("login_error")) {
					msg.what = 20010;
				}else{
					// Needs at least four comma-separated fields in this order:
					// "25.0,5.0,30.0,1.2" gives price 25.0, coupon 5.0, pre-discount fee 30.0 and
					// peak multiple 1.2. With fewer fields an uncaught
					// ArrayIndexOutOfBoundsException ends run, and no message is sent.
					String[] strArray=response.split(",");
					String price=strArray[0];
					String coupon=strArray[1];
					String before_derate_fee=strArray[2];
					String peakPeriodMultiple=strArray[3];
					
					// The setters run before the message goes out, so the handler can read the new
					// values when it gets 1072. Only OrderComfirmTaxi receives the fourth field.
					if(fromActivity == null)
					{
						((OrderComfirmActivity)activity).setCountPrice(price);
						((OrderComfirmActivity)activity).setCouponPrice(coupon);
						((OrderComfirmActivity)activity).setBeforeDerateFee(before_derate_fee);
						
					}else if(fromActivity!=null){
						((OrderComfirmTaxi)activity).setCountPrice(price);
						((OrderComfirmTaxi)activity).setCouponPrice(coupon);
						((OrderComfirmTaxi)activity).setBeforeDerateFee(before_derate_fee);
						((OrderComfirmTaxi)activity).setPeakPeriodMultiple(peakPeriodMultiple);
					}
					msg.what = 1072;
				}
			}
			// As above, the target screen depends only on whether fromActivity is null.
			if(fromActivity == null)
			{
				((OrderComfirmActivity)activity).getHandler().sendMessage(msg);
			}
			else if(fromActivity!=null){
				((OrderComfirmTaxi)activity).getHandler().sendMessage(msg);
			}
		}
	}
}
