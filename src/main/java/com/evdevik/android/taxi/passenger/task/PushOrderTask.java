/*
 * Asks the server to push an existing order to a chosen driver, named by phone number, on behalf
 * of the current passenger, and reports the outcome to OrderWaitingActivity. The credentials come
 * from MyApp's current passenger and are put into the query of a form POST.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PushOrderTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	String driverPhoneNum;
	String orderId;

	
	public PushOrderTask(Context mContext,String driverPhoneNum,String orderId) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity) mContext;
		this.orderId=orderId;
		this.driverPhoneNum=driverPhoneNum;
		Log.d("TAXI_PASSENGER","Thread PushOrderTask started...");
	}


	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			Message msg = new Message();
			// 4006 stays for any reply other than error or ok, and for any exception, since all
			// are caught.
			msg.what = 4006;

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			Passenger curPassenger=myApp.getCurPassenger();
			url+= "/taxi_passenger/pushOrderToDriver.faces?phoneNum="+curPassenger.getPhoneNum();
			url+= "&password="+curPassenger.getPassword();
			url+= "&orderId="+orderId;
			url+= "&driverPhoneNum="+driverPhoneNum;
			try {
				HttpPost request = Utils.formPost(url);
				
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseBody = httpclient.execute(request,responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+responseBody);
				responseBody=responseBody.trim();
				
				if(responseBody.equals("error")){
					// error maps to 703 and ok to 1070, both matched exactly after trimming.
					msg.what = 703;
				}else if(responseBody.equals("ok")){
					msg.what=1070;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Because the message is sent in finally, the waiting screen gets a result even
				// when the request throws. The Context must be an OrderWaitingActivity for the
				// cast to succeed.
				httpclient.getConnectionManager().shutdown();
				((OrderWaitingActivity)activity).getHandler().sendMessage(msg);	
			}
		}
	}

}
