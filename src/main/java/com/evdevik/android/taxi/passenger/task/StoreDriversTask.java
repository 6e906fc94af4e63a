/*
 * Sends a request to follow a driver for the logged-in passenger and reports the result to the
 * screen that started it. run reads the passenger id from MyApp and builds a GET with userID and
 * driversID. It then turns the reply into a Message code: 41101 for Result US0013 and 41102 for
 * US0014. Anything else gives 10000, as do bodies containing "error" and network failures. The
 * message goes to MyOrderHistoryListActivity or StatusFinishOrder depending on fromActivity; other
 * values send nothing.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.evdevik.android.taxi.passenger.activity.StatusFinishOrder;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机关注 功能
 *
 */
public class StoreDriversTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String driverId;//司机ID
	private String fromActivity;//从何Activity进入StoreDriversTask
	/**
	 * fromActivity is later called with equals, so it must not be null, and the context must be an
	 * Activity whose Application is MyApp.
	 */
	public StoreDriversTask(Context context, String driverId, String fromActivity) {
		this.mContext = context;
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.driverId = driverId;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread StoreDriversTask started...");
	}
	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		if(!currentThread.isInterrupted()){
			// Requires a current passenger in MyApp, because its id is read directly to build the
			// URL.
			Passenger curPassenger = myApp.getCurPassenger();
			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);			
		  url += "/?module=User&action=StoreDrivers"+"&userID="+curPassenger.getId()+"&driversID="+driverId;
		  System.out.println("url:"+url);
		  Message msg = new Message();
		  msg.what = 10000;
		  
		  try {
		   HttpGet request = new HttpGet(url);	
		   String response = httpclient.execute(request, new BasicResponseHandler());
		   Log.d("TAXI_PASSENGER", "response text:"+response);		   
		   
		   response = response.trim();
		   msg.what = 10000;
		   //判断是否有error返回。
		   int errorFlag = response.indexOf("error");
		   // This is a substring search, so any body containing "error" anywhere, even inside a
		   // JSON value, is treated as a failure without being parsed.
		   if (errorFlag>-1){
			   msg.what = 10000;
		   }else{
			   try{
				    JSONObject jsonObj = new JSONObject(response);
				    // A Result other than US0013 or US0014, a missing Result, or a parse error
				    // keeps 10000.
				    if(jsonObj.has("Result")){
				    	String result = jsonObj.getString("Result");		  	  		    	

				    	if(result.equals("US0013")){
				    		msg.what = 41101;
				    	}else if(result.equals("US0014")){
				    		msg.what = 41102;
				    	}
	
				    }
				   }catch(JSONException e){
				    e.printStackTrace();
				   }
		   }
		  }
		  catch (ClientProtocolException e) {
		   e.printStackTrace();
		  }
		  catch (IOException e) {
		   e.printStackTrace();
		  } finally {
		   httpclient.getConnectionManager().shutdown();
		  }
		  // The two names must match exactly, including case, and each branch casts the Activity
		  // to that class before sending.
		  if(fromActivity.equals("MyOrderHistoryListActivity")){
			  ((MyOrderHistoryListActivity)activity).getHandler().sendMessage(msg);
		  }else if(fromActivity.equals("StatusFinishOrder"))
		  {
			  ((StatusFinishOrder)activity).getHandler().sendMessage(msg);
		  }
		  
		 }
			
	}
	}
