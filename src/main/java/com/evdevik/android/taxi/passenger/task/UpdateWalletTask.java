/*
 * Sends the passenger's new wallet value to the server with a GET request on a worker thread and
 * tells the pay-way screen the result. run builds the query from the current passenger's ID held
 * in the app object and the wallet argument, then executes it. Unless the reply contains "error",
 * it parses the reply as JSON and maps its Result code to a handler message. On any other outcome
 * the default 10000 is sent.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWalletTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	/**
	 * The constructor's context must be this activity, since it is cast here and its handler
	 * receives the result.
	 */
	WallectPayWayActivity activity;
	private String wallet;

	public UpdateWalletTask(Context context,String wallet) {
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (WallectPayWayActivity) context;
		this.wallet = wallet;
		Log.d("TAXI_PASSENGER", "Thread UpdateWalletTask started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {

			Passenger curPassenger = myApp.getCurPassenger();

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// Only wallet is URL-encoded; the user ID is appended as-is, and tradeType=1 with an
			// empty tradeAccount is fixed.
			url += "/?__from=android&module=Pocket&action=UpdateWallet&userID="+curPassenger.getId()+"&tradeType=1&tradeAccount=&wallet="+URLEncoder.encode(wallet);
			System.out.println("url:" + url);
			Message msg = new Message(); 
			try {
				HttpGet	request = new HttpGet(url);
				BasicResponseHandler handler = new BasicResponseHandler();  
				String response = httpclient.execute(request,handler);            
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// 10000 remains when the reply contains "error", is not valid JSON, or carries a
				// Result other than the four codes below.
				msg.what = 10000;
				// A substring test, so any reply containing "error" anywhere, even inside JSON,
				// takes the failure path.
				if(response.indexOf("error") > -1) {
					msg.what = 10000;
				}
				else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String result = jsonObj.getString("Result");
						if(result.equals("PK0001")) {
							msg.what = 40001;
						}
						else if(result.equals("PK0002")) {
							msg.what = 40002;
						}
						else if(result.equals("PK0006")) {
							msg.what = 40006;
						}
						else if(result.equals("PK0007")) {
							msg.what = 40007;
						}
					}
					catch (JSONException e) {			
						e.printStackTrace();
					}
				}
			}
			catch (ClientProtocolException e) {			
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			// Sent after the finally block, so the screen gets one message even when the request
			// throws an IOException.
			activity.getHandler().sendMessage(msg);
		}
	}

}
