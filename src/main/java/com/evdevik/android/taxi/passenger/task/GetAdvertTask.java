/*
 * Fetches the advertisement currently released by the server with a GET to getReleaseAD.faces. It
 * parses the reply into an Advertisement, stores it on MyApp, and tells HomeActivity's handler
 * whether ad content arrived. The code is 20009 only when the JSON carries an "AdContent" key;
 * otherwise it is 4003.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.entity.Advertisement;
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

/**
 * 获取广告的任务
 * 
 * 
 */
public class GetAdvertTask implements Runnable, Constant {
	Context mContext;
	Activity activity;

	MyApp myApp;

	public GetAdvertTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		Log.d("TAXI_PASSENGER", "Thread GetAdvertTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getReleaseAD.faces";

			Message msg = new Message();
			// 4003 covers a "no_data" reply and a JSON reply without AdContent.
			msg.what = 4003;

			Log.d("TAXI_PASSENGER", "url:" + url);

			HttpGet request = new HttpGet(url);
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for a status of 300 or more, so such replies go straight to the catch blocks.
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (null != response) {
					response = response.trim();

					if (!response.equals("no_data")) {
						JSONObject jsonObj = new JSONObject(response);
						Advertisement adv = new Advertisement(jsonObj);
						Log.d("Advertisement1", adv.getAdContent() + "  " + adv.getAdType());
						// The advertisement is stored even when AdContent is missing, so MyApp can
						// hold an ad while the handler gets 4003.
						myApp.setAdvertisement(adv);
						if (jsonObj.has("AdContent")) {
							msg.what = 20009;
						}
					}
				}
				((HomeActivity) activity).getHandler().sendMessage(msg);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The message is sent inside the try block, so after any caught exception
				// HomeActivity receives nothing; only the client shutdown runs here.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
