/*
 * Reports a payment result for an order to the server with a GET request and turns the JSON Result
 * code into a message for the screen that started it. The constructor captures the wallet flag,
 * pay status, pay mode, order id and the calling screen's name. run appends these to the query
 * string, executes the request, and sends the message to PayResultActivity or
 * WallectPayWayActivity according to fromActivity.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.PayResultActivity;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String wallet;//是否钱包支付
	private String payStatus;//成功失败
	private String payModel;//支付方式
	private String fromActivity;
	private String orderId;

	
	/**
	 * fromActivity is compared as a plain string in run, so it must be exactly PayResultActivity
	 * or WallectPayWayActivity for any message to be delivered.
	 */
	public PayRecordTask(Context mContext, String wallet,String payStatus,String payModel,String fromActivity,String orderId) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity) mContext;
		this.wallet = wallet;
		this.payStatus = payStatus;
		this.payModel = payModel;
		this.fromActivity = fromActivity;
		this.orderId=orderId;
		Log.d("TAXI_PASSENGER","Thread PayRecordTask started...");
	}


	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			myApp.getCurPassenger();
			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/?__from=android&module=Pocket";
			url += "&action=PayRecord";
			url += "&orderID="+orderId;
			url += "&payStatus="+payStatus;
			url += "&payMode="+payModel;
			url += "&wallet="+wallet;

			System.out.println("url:"+url);
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseBody = httpclient.execute(request,responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+responseBody);
				responseBody=responseBody.trim();
				// Once a reply arrives, 10000 is kept for error replies, unparsable JSON and
				// unlisted codes. If the request itself throws, what keeps Message's default of 0.
				msg.what = 10000;
				if(responseBody.indexOf("error") > -1){
					msg.what = 10000;
				}else {
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						// Each code maps by its digits: PK0001 to 40001, PK0002 to 40002, PK0006
						// to 40006, PK0007 to 40007. A missing Result key throws JSONException,
						// which is caught here.
						String Result=jsonObject.getString("Result");
						if(Result.equals("PK0001")){
							msg.what = 40001;
						}else if(Result.equals("PK0002")){//余额支付成功
							msg.what = 40002;
						}else if(Result.equals("PK0006")){//余额不足
							msg.what = 40006;
						}else if(Result.equals("PK0007")){//支付已完成后再次返回
							msg.what = 40007;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the client's connections whether the request
				// succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
			// The message is sent after the try, so it goes out on failure too. A name other than
			// the two listed sends nothing.
			if(fromActivity.equals("PayResultActivity")){
				((PayResultActivity)activity).getHandler().sendMessage(msg);
			}else if(fromActivity.equals("WallectPayWayActivity")){
				((WallectPayWayActivity)activity).getHandler().sendMessage(msg);
			}
			
		}


}
}
