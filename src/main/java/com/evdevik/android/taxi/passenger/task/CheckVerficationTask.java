/*
 * Sends a phone number and verification code to the chk_verfication_code endpoint by GET and
 * reports the server's verdict to the VerficationCode activity. run() turns the trimmed reply into
 * a Message code. Once the initial interrupt check passes, it always posts that message to the
 * activity's handler, so the UI thread learns the outcome even when the request fails.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckVerficationTask implements Runnable,Constant{
	Context mContext;
	MyApp myApp;
	VerficationCode activity;

	private String phoneNum;
	private String verificationCode;

	/**
	 * context must be a VerficationCode activity whose application is MyApp; both casts throw
	 * otherwise.
	 */
	public CheckVerficationTask(Context context, String phoneNum, String verificationCode){

		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (VerficationCode) context;

		this.phoneNum = phoneNum;
		this.verificationCode = verificationCode;
		Log.d("TAXI_PASSENGER", "Thread CheckVerficationTask started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url=mContext.getResources().getString(R.string.api_http_url);
			url = url+"/taxi_passenger/chk_verfication_code.faces?phoneNum="+
					this.phoneNum+"&verificationCode="+this.verificationCode;
			System.out.println("url:"+url);

			String result = "";

			Message msg=new Message();
			// Presetting 10000 means a network failure, a status of 300 or more (thrown by
			// BasicResponseHandler) or an unrecognised reply all report the same code as an
			// "error" reply.
			msg.what=10000;
			try {
				HttpGet request=new HttpGet(url);
				String response = httpclient.execute(request,new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);
				result = response;
				result=result.trim();
				// "code_error" gives 710 and "ok" gives 715.
				if(result.equals("error"))
				{
					msg.what=10000;
				}
				else if(result.equals("code_error")){
					msg.what=710;
				}
				else if(result.equals("ok")){
					msg.what=715;
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			activity.getHandler().sendMessage(msg);
		}
	}

}
