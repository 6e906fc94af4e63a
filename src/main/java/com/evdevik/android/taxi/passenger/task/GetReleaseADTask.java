/*
 * Downloads the currently released advertisement with a GET request, builds an Advertisement from
 * the JSON reply, stores it in MyApp and notifies HomeActivity's handler. A reply of plain "error"
 * gives code 10000 and a parsed advertisement gives 20009. On network or JSON failure the message
 * keeps Message's default what of 0. The context must be a HomeActivity, because run casts it to
 * reach the handler.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReleaseADTask implements Runnable, Constant {
	MyApp myApp;
	Context mContext;
	Activity activity;

	public GetReleaseADTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		Log.d("TAXI_PASSENGER", "Thread GetReleaseADTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(
					R.string.api_http_url);
			// The query is appended to the base URL, giving for example
			// <base>/?__from=android&module=Public&action=GetReleaseAD.
			url = url + "/?__from=android&module=Public" + "&action=GetReleaseAD";
			System.out.println("url:" + url);
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				// BasicResponseHandler returns the body only for status codes below 300. It throws
				// for higher codes, and that case is caught below as ClientProtocolException.
				String contents = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + contents);
				Advertisement advertisement;
				contents = contents.trim();
					// The comparison is done after trimming, so only a body of exactly "error"
					// counts as the server's failure reply.
					if (contents.equals("error")){
						msg.what = 10000;
					}else {
						System.out.println("response:" + contents);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(contents);
							if (jsonObj != null) {
								advertisement = new Advertisement(jsonObj);
								// The advertisement is stored in MyApp before the message is sent,
								// so HomeActivity can read it when it receives 20009.
								myApp.setAdvertisement(advertisement);
								msg.what = 20009;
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
				// Shutdown happens in finally so the connections are released on every path. The
				// message is sent afterwards, outside the try, on every path.
				httpclient.getConnectionManager().shutdown();
			}
			((HomeActivity) activity).getHandler().sendMessage(msg);
		}
	}
}
