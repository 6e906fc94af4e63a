/*
 * Submits a coupon gift from the logged-in passenger to another phone number as a form POST and
 * reports the result to DonateCouponActivity. The constructor copies the sender's phone number and
 * password references from MyApp's current passenger at construction time. run posts phoneNum,
 * password, toPhoneNum and money. It sets 712 when the trimmed body is exactly "ok", 713 for any
 * other body, and leaves 10000 if the request throws.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DonateCouponActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SubmitDonateCouponTask implements Runnable,Constant{
	private String fromActivity;
	DonateCouponActivity activity;
	Context mContext;
	MyApp myApp;
	private String toPhoneNum;//赠送的手机号
	private String money;  //赠送的金额
	
	private String phoneNum;
	private String passworld;
	public SubmitDonateCouponTask(Context context,String toPhoneNum,String money) {
		// The context must be a DonateCouponActivity, because it is cast here and its handler
		// receives the result.
		this.activity = (DonateCouponActivity)context;
		this.mContext = context;
		this.myApp =((MyApp)((Activity)mContext).getApplication());
		// A current passenger must exist in MyApp when the task is built, since its phone number
		// and password are read right away.
		Passenger passenger = myApp.getCurPassenger();
		
		this.toPhoneNum = toPhoneNum;
		this.money = money;
		this.phoneNum = passenger.getPhoneNum();
		this.passworld = passenger.getPassword();
		
		Log.d("TAXI_PASSENGER", "Thread SubmitDonateCouponTask started...");
	}
	
	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		if(!currentThread.isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			
			url += "/taxi_passenger/giveCoupon.faces";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", phoneNum));
			params.add(new BasicNameValuePair("password", passworld));
			params.add(new BasicNameValuePair("toPhoneNum", toPhoneNum));
			params.add(new BasicNameValuePair("money", money));
			
			Message msg = new Message();
			Log.d("TAXI_PASSENGER", "giveCoupon: phoneNum="+phoneNum+"&toPhoneNum="+toPhoneNum+"&money="+money);
			  try {
				   HttpPost request = new HttpPost(url);
				   request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				   // 10000 is set just before the request, so any exception reports failure. That
				   // includes the one BasicResponseHandler throws for a status of 300 or above.
				   msg.what = 10000;	
				   String response = httpclient.execute(request, new BasicResponseHandler());
				   Log.d("TAXI_PASSENGER", "response text:"+response);					   
				   if (response!=null){
					   response  = response.trim();
					   Log.d("TAXI_PASSENGER", "response!=null:"+response);
					   if(response.equals("ok")){
						   msg.what = 712;
					   }else{
						   // Any non-"ok" reply text, such as an error word from the server, is
						   // collapsed into 713.
						   msg.what = 713;
					   }
				   }	
			   }catch (Exception e) {
				   Log.e("TAXI_PASSENGER", "giveCoupon failed", e);
			  } finally {
				   httpclient.getConnectionManager().shutdown();
			  }
			// Once run gets past the interrupt check, the message is sent in every case, carrying
			// 712, 713 or 10000.
			activity.getHandler().sendMessage(msg);
			
		}
	}
}
