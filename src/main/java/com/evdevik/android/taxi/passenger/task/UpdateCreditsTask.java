/*
 * Exchanges a passenger's credits in the store for a given type, using a GET that carries userID,
 * credit and TouType. run reads Result from the JSON reply. KS0003 starts a GetClientDetailTask on
 * a new thread. KS0004, KS0005 and KS0008 each show a toast through the Activity's UI thread. Any
 * other Result, an "error" body, or a network failure ends the run with no visible effect.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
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
 * 空头店积分兑换 
 *
 */
public class UpdateCreditsTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String credit;

	private String touType;  //兑换投种类

	/**
	 * The context must be an Activity whose Application is MyApp. credit and touType are placed
	 * into the URL as given.
	 */
	public UpdateCreditsTask(Context context, String credit,String touType) {
		this.mContext = context;
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;
		this.credit = credit;
		this.touType = touType;

		Log.d("TAXI_PASSENGER","Thread UpdateCreditsTask started...");
	}
	   @Override
	public void run() {
			Thread currentThread = Thread.currentThread();
			if(!currentThread.isInterrupted()){
				// Requires a logged-in passenger in MyApp to supply the userID parameter.
				Passenger curPassenger = myApp.getCurPassenger();
				
				HttpClient httpclient = new DefaultHttpClient();
				String url = mContext.getResources().getString(R.string.api_http_url);			
			  url += "/?__from=android&module=KongtouStore&action=UpdateCredits"+"&userID="+curPassenger.getId()+"&credit="+credit+"&TouType="+touType;
			  System.out.println("url:"+url);
			  Message msg = new Message();
			  try {
			   HttpGet request = new HttpGet(url);	
			   String response = httpclient.execute(request, new BasicResponseHandler());
			   Log.d("TAXI_PASSENGER", "response text:"+response);		   
			   
			   response = response.trim();
			   msg.what = 10000;
			   //判断是否有error返回。
			   int errorFlag = response.indexOf("error");
			   
			   // Any body containing "error" skips parsing entirely and shows no toast.
			   if (errorFlag>-1){
				   msg.what = 10000;
			   }else{
				   try{
					    JSONObject jsonObj = new JSONObject(response);
					    // getString throws when Result is missing; that lands in the JSONException
					    // catch, which only prints the trace.
					    String result = jsonObj.getString("Result");
					    if(result.equals("KS0003")){
					    	//<KS0003> 更新用户信息成功！兑换记录完毕 
					    	 Thread thread = new Thread(new GetClientDetailTask(mContext));
							 thread.start();
					    }
					    //<KS0004> 更新用户信息错误！兑换记录添加失败 ,
					    else if(result.equals("KS0004")){
					    	// Toasts must be shown on the main thread, so each one is posted
					    	// through runOnUiThread from this worker thread.
					    	activity.runOnUiThread(new Runnable() { public void run() { myApp.displayToast("兑换记录失败"); } });
					    }
					    //<KS0005> 金豆值不合法，必须为整型,
					    else if(result.equals("KS0005")){
					    	activity.runOnUiThread(new Runnable() { public void run() { myApp.displayToast("金豆值非法，必须为整型"); } });
					    }
					    //<KS0008> 您金豆不足，更新用户信息失败,
					    else if(result.equals("KS0008")){
					    	activity.runOnUiThread(new Runnable() { public void run() { myApp.displayToast("金豆不足"); } });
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
			 }
				
		}   
}
