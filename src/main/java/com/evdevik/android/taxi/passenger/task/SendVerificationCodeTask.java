/*
 * Submits a phone number and the code the user typed to the verification endpoint as a form POST,
 * and delivers the outcome to one of four screens as a Message. The request carries phoneNum,
 * checkNum and a key that MD5Util derives from the phone number and the MD5 key held by MyApp. The
 * two constructors differ only in whether fromActivity is set; with the three-argument form it
 * stays null and the reply goes to ActivityLogin. A reply code of "1" yields 10002, any other code
 * yields 10003, and a non-200 status yields 202.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.activity.MBCodeLogin;
import com.evdevik.android.taxi.passenger.activity.MBRegist;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendVerificationCodeTask implements Runnable,Constant{	Context mContext;
	MyApp myApp;
	Activity activity;
		private String phoneNum;
		private String code;
		private String fromActivity;
	/**
	 * Leaves fromActivity null, which makes run fall through to the ActivityLogin branch.
	 */
	public SendVerificationCodeTask(Context context, String phoneNum,String code) {
		this.mContext = context;		
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;		
		this.phoneNum = phoneNum;
		this.code = code;
		Log.d("TAXI_PASSENGER", "Thread SendVerificationCodeTask started...");
	}
	/**
	 * The argument order differs from the three-argument form: fromActivity comes before the code.
	 */
	public SendVerificationCodeTask(Context context, String phoneNum,String fromActivity,String code) {
		this.mContext = context;		
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		this.activity = (Activity)context;		
		this.phoneNum = phoneNum;
		this.fromActivity = fromActivity;
		this.code = code;
		Log.d("TAXI_PASSENGER", "Thread SendVerificationCodeTask started...");
	}
	
	@Override
	public void run(){
		Thread currentThread = Thread.currentThread();
		if(!currentThread.isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);		
			url += "/taxi_passenger/sms_phonenum.faces";
			
		  System.out.println("url:"+url);
		 
		  HttpPost httpRequest = new HttpPost(url);

          List<NameValuePair> params = new ArrayList<NameValuePair>();  
          params.add(new BasicNameValuePair("phoneNum",phoneNum));    
          // The key is computed from the phone number and MyApp's MD5 key only; checkNum is not
          // part of it.
          String key = MD5Util.getParamsMd5(phoneNum, myApp.getMd5Key());
           params.add(new BasicNameValuePair("key", key));	  
          params.add(new BasicNameValuePair("checkNum", code));	
          System.out.println("phoneNum="+phoneNum+"&key="+key);
          Log.d("TAG","phoneNum="+phoneNum+"&key="+key);
		  //结果集
		  Message msg = new Message();
		  
		  try {
			  // Parameters are form-encoded as UTF-8 so that non-ASCII values are sent intact.
			  HttpEntity httpentity = new UrlEncodedFormEntity(params,"utf-8");
              httpRequest.setEntity(httpentity);
 
              HttpResponse httpResponse = httpclient.execute(httpRequest);
              // The body is read only on status 200. Any other status sets 202 without reading it.
              if(httpResponse.getStatusLine().getStatusCode()==200){
            	  String response = EntityUtils.toString(httpResponse.getEntity());
            	  if(response!=null){
            		  Log.d("TAG","response="+response.toString());
            		  response = response.trim();
            		  JSONObject  obj;
					try {
						obj = new JSONObject(response);
	            		  // Code "0" and any unknown code both map to 10003, so the receiving
	            		  // handler can single out only "1" (10002). A body without a code key
	            		  // makes getString throw JSONException, which leaves what at 0.
	            		  if("0".equals(obj.getString("code"))){
	            			  msg.what = 10003;
	            		  }else if("1".equals(obj.getString("code"))){
	            			  msg.what = 10002;
	            		  }else{
	            			  msg.what = 10003;
	            		  }
					} catch (JSONException e) {
						e.printStackTrace();
					}
            		

            	  }
              }else{
            	  msg.what = 202; //请求失败
              }
           
		  }
		  catch (IOException e) {
		   // An IO failure leaves what at its default 0, because nothing was assigned before the
		   // request, and the message is still sent below.
		   e.printStackTrace();
		  } finally {
		   httpclient.getConnectionManager().shutdown();
		  }
		  //发送结果到不同的ACTIVITY
		  if(fromActivity!=null&&fromActivity.equals("VerficationCode")){
			((VerficationCode) activity).getHandler().sendMessage(msg);
		  }else if (fromActivity!=null&&fromActivity.equals("MBRegist")){
			((MBRegist) activity).getHandler().sendMessage(msg);
		  }else if (fromActivity!=null&&fromActivity.equals("MBCodeLogin")){
				((MBCodeLogin) activity).getHandler().sendMessage(msg);
			  }else{
			((ActivityLogin)activity).getHandler().sendMessage(msg);
		  }		 
		 }

}

		
}
