/*
 * Registers a passenger with a phone number, password, verification code and optional invitation
 * code, then reports to the VerficationCode screen. run URL-encodes these into the query of a form
 * POST built by Utils.formPost. On a JSON reply it builds a Passenger and stores it as the current
 * passenger in MyApp before signalling success.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;
import com.evdevik.android.taxi.passenger.entity.Passenger;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePwdRegisterTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	VerficationCode activity;
	private String phoneNum;
	private String pwd;
	private String verificationCode;
	private String invitationCode;

	/**
	 * The Context must be a VerficationCode activity, because run sends its result only to that
	 * screen's Handler.
	 */
	public PhonePwdRegisterTask(Context mContext, String phoneNum, String pwd,String verificationCode,String invitationCode) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (VerficationCode) mContext;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		this.verificationCode = verificationCode;
		this.invitationCode=invitationCode;
		Log.d("TAXI_PASSENGER","Thread PhonePwdRegisterTask started...");
	}

	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url+= "/taxi_passenger/registe_android.faces?phone_num="+Uri.encode(phoneNum);
			url+= "&password="+Uri.encode(pwd);
			url+= "&verificationCode="+Uri.encode(verificationCode);
			// A null invitationCode leaves the parameter out entirely, while an empty string still
			// sends it empty.
			if(invitationCode!=null){
				url+= "&invitationCode="+Uri.encode(invitationCode);
			}
			Message msg = new Message();
			// 10000 stays for network failures, an error reply and JSON that fails to parse.
			msg.what = 10000;
			try {
				HttpPost request = Utils.formPost(url);
				
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseBody = httpclient.execute(request,responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+responseBody);
				responseBody=responseBody.trim();
				if(responseBody.equals("error")){
					msg.what = 10000;
				}else if(responseBody.equals("code_error")){
					msg.what = 710;
				}else{
					try {
						// Any reply other than error or code_error (710) is read as the new
						// passenger's JSON. MyApp is updated before the message is sent, so the
						// handler already sees the new passenger.
						JSONObject jsonObject = new JSONObject(responseBody);
						Passenger curPassenger=new Passenger(jsonObject);
						myApp.SetCurPassenger(curPassenger);
						msg.what = 20002;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// Sent outside the try, so the screen gets one message whether the request succeeded
			// or raised a caught exception.
			activity.getHandler().sendMessage(msg);
		}
	}

}
