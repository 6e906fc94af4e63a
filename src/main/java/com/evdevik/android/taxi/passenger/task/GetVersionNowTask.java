/*
 * Fetches the newest version information and gives the parsed Version to the screen that
 * fromActivity selects. The value "activityLoad" selects ActivityLoad, and any other value selects
 * ActivityAbout. It then sends that screen's handler 20005 on success or 10000 otherwise. The
 * constructor stores a screen reference only for "activityLoad" or "aboute", and run uses the same
 * strings to choose where to deliver the result.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityAbout;
import com.evdevik.android.taxi.passenger.activity.ActivityLoad;
import com.evdevik.android.taxi.passenger.entity.Version;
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

/***
 * 获取当前版本信息
 *
 */
public class GetVersionNowTask implements Runnable, Constant {
	MyApp myApp;
	Context mContext;
	ActivityAbout activity;
	ActivityLoad activityLoad;
	String fromActivity;

	public GetVersionNowTask(Context mContext, String fromActivity) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.fromActivity = fromActivity;
		// Matching is exact and case-sensitive. For example, "ActivityLoad" sets neither screen
		// field.
		if (fromActivity.equals("activityLoad")) {
			this.activityLoad = (ActivityLoad) mContext;
		} else if (fromActivity.equals("aboute")) {
			this.activity = (ActivityAbout) mContext;
		}
		Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			myApp.getCurPassenger();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url) + "/taxi_passenger/newest_version_no.faces";
			System.out.println("url:" + url);
			Version version;
			Message msg = new Message();
			// 10000 is the result whenever the request or the parsing throws, because neither
			// catch block changes msg.
			msg.what = 10000;
			try {
				HttpGet request = new HttpGet(url);
				String contents = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + contents);
				contents = contents.trim();
				msg.what = 10000;
				// Any reply containing "error" anywhere counts as failure. For example,
				// {"note":"no error"} also gives 10000.
				if (contents.indexOf("error") > -1) {
					msg.what = 10000;
				} else {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(contents);
						if (jsonObj != null) {
							// The Version is handed to the screen on this worker thread before the
							// message is sent, so the handler can read it when 20005 arrives.
							version = new Version(jsonObj);
							if (fromActivity.equals("activityLoad"))
								activityLoad.setVersion(version);
							else
								activity.setVersion(version);
							msg.what = 20005;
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
				httpclient.getConnectionManager().shutdown();
			}
			// Delivery happens after the try block, so the chosen screen receives a message on
			// every path.
			if (fromActivity.equals("activityLoad"))
				activityLoad.getHandler().sendMessage(msg);
			else
				activity.getHandler().sendMessage(msg);
		}
	}
}
