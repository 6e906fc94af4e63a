/*
 * Changes the passenger's phone number on the server and reports to ActivityChangePhoneNumber. The
 * current number, password and verification code authorise the change. All four values are
 * URL-encoded into the query of a form POST, and the trimmed plain-text reply is mapped to a
 * message code.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityChangePhoneNumber;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReplacePhoneTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	ActivityChangePhoneNumber activity;
	private String newPhoneNum;
	private String PhoneNum;
	private String password;
	private String verificationCode;

	
	/**
	 * PhoneNum is the current number and newPhoneNum its replacement. The Context must be an
	 * ActivityChangePhoneNumber.
	 */
	public ReplacePhoneTask(Context mContext, String newPhoneNum, String PhoneNum,String password,String verificationCode) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (ActivityChangePhoneNumber) mContext;
		this.newPhoneNum = newPhoneNum;
		this.PhoneNum = PhoneNum;
		this.password=password;
		this.verificationCode=verificationCode;
		Log.d("TAXI_PASSENGER","Thread ReplacePhoneTask started...");
	}


	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url+= "/taxi_passenger/updatePhoneNum.faces?newPhoneNum="+Uri.encode(newPhoneNum);
			url+= "&phoneNum="+Uri.encode(PhoneNum);
			url+= "&password="+Uri.encode(password);
			url+= "&verificationCode="+Uri.encode(verificationCode);
			Message msg = new Message();
			// 10000 covers caught I/O failures and any reply other than the three known words.
			msg.what = 10000;
			try {
				HttpPost request = Utils.formPost(url);
				
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseBody = httpclient.execute(request,responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+responseBody);
				responseBody=responseBody.trim();
				// code_error maps to 10004, error to 10005 and ok to 10006. Matching is exact
				// after trimming, so surrounding whitespace is tolerated but extra text is not.
				if(responseBody.equals("code_error")){
					msg.what = 10004;
				}else if(responseBody.equals("error")){
					msg.what = 10005;
				}else if(responseBody.equals("ok")){
					msg.what = 10006;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// Sent after finally, so the screen gets one message on success and on caught I/O
			// failures.
			activity.getHandler().sendMessage(msg);
		}
	}

}
