/*
 * Requests an authentication code for a phone number with a GET to the configured API host and
 * reports the outcome as a Message to the calling screen's handler. The constructor captures the
 * calling Activity. run, meant for a background thread, builds the URL, turns the reply into a
 * what code, and then picks the receiving Activity by the model string. The code becomes 10000 on
 * an "error" body or a network failure and 10002 on Result SM0002. Any other Result is turned into
 * a number by SMresultEnum.getCodeIntByCode.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.activity.ActivityRegister;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordActivity;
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

public class SendAuthCodeTask implements Runnable,Constant{	Context mContext;
	MyApp myApp;
	Activity activity;
		private String phoneNum;
		private String model;
		private int type;
	/**
	 * The context must be an Activity whose Application is MyApp, because both casts run here and
	 * would throw otherwise.
	 */
	public SendAuthCodeTask(Context context, String phoneNum, String model,int type) {
		this.mContext = context;		
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;		
		this.phoneNum = phoneNum;
		this.model = model;
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	}
	
	@Override
	public void run(){
		Thread currentThread = Thread.currentThread();
		if(!currentThread.isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);		

			 // Phone number and type are appended as raw query parameters, with type written as
			 // the int the caller passed.
			 url += "/?__from=android&module=Public&action=SendAuthCode&PhoneNo="+phoneNum+"&type="+type;
	
		  System.out.println("url:"+url);
		  Message msg = new Message();
		  
		  try {
		   HttpGet request = new HttpGet(url);	
		   String response = httpclient.execute(request, new BasicResponseHandler());
		   Log.d("TAXI_PASSENGER", "response text:"+response);		   
		   
		   // Trimming first lets a reply of "error" followed by a newline still match the exact
		   // comparison below.
		   response = response.trim();
		   
		   if (response.equals("error")){
			   msg.what = 10000;
		   }else{
			   try{
			    JSONObject jsonObj = new JSONObject(response);
			    // A reply that parses but has no Result key leaves what at the Message default of
			    // 0, and a JSON parse failure does the same.
			    if(jsonObj.has("Result")){
			    	String result = jsonObj.getString("Result");		  	  		    	
			    	if(result.equals("SM0002")){
			    		msg.what = 10002;
			    	}else{
			    	int resultInt = SMresultEnum.getCodeIntByCode(result);
			    		msg.what = resultInt;
			    	}
			    }
			   }catch(JSONException e){
			    e.printStackTrace();
			   }
		   }
		  
		  }
		  catch (ClientProtocolException e) {
		   e.printStackTrace();
		   msg.what = 10000;
		  }
		  catch (IOException e) {
		   e.printStackTrace();
		   msg.what = 10000;
		  } finally {
		   httpclient.getConnectionManager().shutdown();
		  }
		  
		  // Only the three model values below deliver the message; any other value ends the run
		  // without notifying a screen. Each branch casts the stored Activity to the class that
		  // matches its model.
		  if(model.equals("regist")){
			((ActivityRegister) activity).getHandler().sendMessage(msg);
		  }
		  else if(model.equals("forgetPassword"))
		  {((ForgetPasswordActivity) activity).getHandler().sendMessage(msg);
		  }	
		  else if(model.equals("verficationLogin"))
		  {((ActivityLogin)activity).getHandler().sendMessage(msg);}
		 }

}
}
