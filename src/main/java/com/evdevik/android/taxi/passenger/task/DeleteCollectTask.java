/*
 * Removes one driver from the current passenger's saved list with a GET request and reports the
 * outcome to ActivityCollectList through its Handler. The "Result" code in the JSON reply picks
 * the message code. Request or parse failures keep the default.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityCollectList;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DeleteCollectTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private Car car;
	
	public DeleteCollectTask(Context context, Car car){
		mContext = context;
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.car = car;
		Log.d("TAXI_PASSENGER", "Thread DeleteCollectTask started...");
	}
	
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String detailUrl = mContext.getResources().getString(R.string.api_http_url);
			// userID comes from the logged-in passenger and driversID from the given Car. Both are
			// appended to the query unencoded.
			detailUrl += "/?__from=android&module=User&action=AbolirDriverStore&userID="
					+ passenger.getId()
					+ "&driversID=" + car.getDriversID();
			Log.d("TAXI_PASSENGER", "url:" + detailUrl);
			HttpGet detailHttpGet = new HttpGet(detailUrl);
			Message msg = new Message();
			// 703 reaches the screen when the request or JSON parsing throws, or when the body is
			// null.
			msg.what = 703;
			try {
				String responseBody = httpclient.execute(detailHttpGet, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseBody);
				if(responseBody != null){
					responseBody = responseBody.trim();
					JSONObject jsonOBJ = new JSONObject(responseBody);
					String result = jsonOBJ.getString("Result");
					// Any Result other than these two codes is reported as 202.
					if(result.equals("US0015")){
						msg.what = 201;
					}else if(result.equals("US0016")){
						msg.what = 203;
					}else{
						msg.what = 202;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs after success or any exception alike, so the connection manager is shut
				// down and one message is sent either way.
				httpclient.getConnectionManager().shutdown();
				((ActivityCollectList)activity).getHandler().sendMessage(msg);
			}
		}
	}

}
