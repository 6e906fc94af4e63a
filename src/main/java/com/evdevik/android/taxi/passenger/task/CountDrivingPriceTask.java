/*
 * Asks the server for the price and coupon of a driving-service trip, given a distance and
 * duration, and hands both to DrivingServiceComfirmActivity. run() posts distance, minuteTime, a
 * fixed car type and order type, the current passenger's phone and password, and the city when
 * known, to count_price_coupon via StreamUtil. The reply text decides the Message code. On success
 * the two values are stored on the activity before the message is posted, so the handler can read
 * them when it runs.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DrivingServiceComfirmActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class CountDrivingPriceTask implements Runnable,Constant{
	Context mContext;
	MyApp myApp;
	Activity activity;

	String distance;
	String minuteTime;

	/**
	 * context must be a DrivingServiceComfirmActivity whose application is MyApp; the casts in
	 * run() throw otherwise.
	 */
	public CountDrivingPriceTask(Context context, String distance, String minuteTime){
		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		
		this.distance = distance;
		this.minuteTime = minuteTime;

		Log.d("TAXI_PASSENGER", "Thread CountDrivingPriceTask started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			String url=mContext.getResources().getString(R.string.api_http_url);
			url = url+"/taxi_passenger/count_price_coupon.faces";

			String response = "";

			Message msg = new Message();
			msg.what = 4003;
			Map<String, String> params = new HashMap<String,String>();

			params.put("distance", this.distance);
			params.put("minuteTime", this.minuteTime);
			
			BDLocation location = myApp.getCurLocation();

			params.put("carTypeId", "4");
			
			// A current passenger must be set in MyApp, or these calls throw before any message is
			// sent.
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			
			// Without a location fix the city parameter is left out of the request.
			if(location!=null)
			{
				params.put("city", location.getCity());
			}
			
			params.put("orderType", "d");
			
			// password is masked so it never reaches the log
			String urlTest = url+"?distance="+this.distance+"&carTypeId=4&phoneNum="+curPassenger.getPhoneNum()+
					"&password=***"+"&city="+(location!=null?location.getCity():"")+"&orderType=d";
			Log.d("TAXI_PASSENGER", "url:"+urlTest);

			response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");

			Log.d("TAXI_PASSENGER", "response text:"+response);
			// A null reply keeps the preset 4003.
			if(response!=null)
			{
				response=response.trim();
				// "login_error" yields 20010; "error", or a reply with fewer than two
				// comma-separated fields, yields 4003.
				if(response.equals("login_error"))
				{
					msg.what=20010;
				}else if(response.equals("error") || response.split(",").length<2)
				{
					// split drops trailing empty strings, so "18.5," has one field and lands here,
					// while "18.5,2,7" passes and its third field is ignored.
					msg.what=4003;
				}else{
					// response format: "price,coupon"
					String strArray[] = response.split(",");
					// "18.5,2" gives countPrice "18.5" and couponPrice "2"; a reply without two
					// fields is handled above as 4003, like "error".
					String countPrice = strArray[0];
					String couponPrice = strArray[1];
					((DrivingServiceComfirmActivity)activity).setCountPrice(countPrice);
					((DrivingServiceComfirmActivity)activity).setCouponPrice(couponPrice);
					msg.what=1072;
				}
			}
			((DrivingServiceComfirmActivity)activity).getHandler().sendMessage(msg);
		}
	}

}
