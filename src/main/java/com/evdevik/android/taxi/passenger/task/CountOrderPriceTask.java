/*
 * Fetches the current fare details of an order and pushes them into OrderGetOnActivity. run()
 * posts orderId, carTypeId and, when a location is known, the city to count_order_price via
 * StreamUtil. It then copies whichever of the distance, price, orderStatus and driver fields
 * appear in the JSON reply onto the activity before posting a Message to its handler.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountOrderPriceTask implements Runnable,Constant{

	Context mContext;
	MyApp myApp;
	Activity activity;

	String orderId;
	String carTypeId;
	String fromActivity;

	/**
	 * context must be an OrderGetOnActivity whose application is MyApp; run() casts it without
	 * checking.
	 */
	public CountOrderPriceTask(Context context, String orderId, String carTypeId){
		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		
		this.orderId = orderId;
		this.carTypeId = carTypeId;

		Log.d("TAXI_PASSENGER", "Thread CountOrderPriceTask started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			String url=mContext.getResources().getString(R.string.api_http_url);
			url = url+"/taxi_passenger/count_order_price.faces";

			String response = "";

			Message msg = new Message();
			msg.what = 4003;
			Map<String, String> params = new HashMap<String,String>();

			params.put("orderId", this.orderId);
			params.put("carTypeId", this.carTypeId);
			BDLocation location = myApp.getCurLocation();
			if(location!=null)
			{
				params.put("city", location.getCity());
			}
			Log.d("TAXI_PASSENGER", "url:"+url+"?orderId="+this.orderId+"&carTypeId="+this.carTypeId);

			response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");

			Log.d("TAXI_PASSENGER", "response text:"+response);
			// A null reply or the text "error" sends 4003.
			if(response!=null)
			{
				response=response.trim();
				if(response.equals("error"))
				{
					msg.what=4003;
				}else{
					try {
						JSONObject jsonObj = new JSONObject(response);
						if(jsonObj!=null){
							// Each field is optional and only present keys are copied;
							// {"price":"25"} updates the price alone and leaves distance, status
							// and driver unchanged.
							if(jsonObj.has("distance")){
								((OrderGetOnActivity)activity).setDistance(jsonObj.getString("distance"));
							}
							if(jsonObj.has("price")){
								((OrderGetOnActivity)activity).setPrice(jsonObj.getString("price"));
							}
							if(jsonObj.has("orderStatus")){
								((OrderGetOnActivity)activity).setOrderStatus(jsonObj.getString("orderStatus"));
							}
							// The nested "driver" object is handed as-is to the Driver
							// constructor.
							if(jsonObj.has("driver")){
								((OrderGetOnActivity)activity).setDriver(new Driver(jsonObj.getJSONObject("driver")));					
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This is assigned after the catch, so 1077 is sent even when parsing fails
					// partway, and setters that already ran keep their values.
					msg.what=1077;
				}
			}
			((OrderGetOnActivity)activity).getHandler().sendMessage(msg);

		}
	}

}
