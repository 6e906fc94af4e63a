/*
 * Checks on a background thread whether a phone number is already registered, using a GET to the
 * chk_phone_num endpoint under the api_http_url resource. run() turns the trimmed reply text into
 * a Message code. Only when model is "regist" does it post that message to ActivityRegister's
 * handler, which carries the result back to the UI thread.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityRegister;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckPhoneExistTask implements Runnable,Constant{
	Context mContext;
	MyApp myApp;
	Activity activity;

	private String phoneNum;
	private String model;
	private int type;

	/**
	 * context must be an Activity whose application is MyApp, or the casts throw.
	 */
	public CheckPhoneExistTask(Context context, String phoneNum, String model, int type){

		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) context;

		this.phoneNum = phoneNum;
		this.model = model;
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread CheckPhoneExistTask started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			String url=mContext.getResources().getString(R.string.api_http_url);
			url = url+"/taxi_passenger/chk_phone_num.faces?phone_num="+this.phoneNum;
			System.out.println("url:"+url);

			String result = "";

			Message msg=new Message();
			try {
				HttpGet request=new HttpGet(url);
				// BasicResponseHandler returns the body only for a status below 300; any other
				// status throws HttpResponseException, a ClientProtocolException, which is caught
				// below.
				String response = httpclient.execute(request,new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);
				result = response;
				result=result.trim();
				// Replies map as "error" to 10000, "phone_num_exists" to 30003 and "ok" to 30017;
				// any other text, or an exception, leaves what at Message's default of 0.
				if(result.equals("error"))
				{
					msg.what=10000;
				}
				else if(result.equals("phone_num_exists")){
					msg.what=30003;
				}
				else if(result.equals("ok")){
					msg.what=30017;
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// Shutdown runs on both success and failure, releasing the connections of this
				// one-off client.
				httpclient.getConnectionManager().shutdown();
			}
			if(this.model.equals("regist")){
				((ActivityRegister)activity).getHandler().sendMessage(msg);
			}
		}
	}

}
