/*
 * Logs in again with the stored phone number and password to refresh the current passenger from
 * login_verification.faces. On a JSON reply, MyApp's current passenger is replaced with a new
 * Passenger built from it, and the code 20006 is sent. A reply containing "error", or one that is
 * not valid JSON, gives 10000. If the request itself throws, what stays at Message's default of 0.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ExchangeCreditActivity;
import com.evdevik.android.taxi.passenger.activity.WalletActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户详细信息
 * 
 */
public class GetClientDetailTask implements Runnable, Constant {
	Context mContext;

	MyApp myApp;

	private String companyid;
	private String fromActivity;

	/**
	 * With this constructor fromActivity is null, so run updates MyApp but sends no message.
	 */
	public GetClientDetailTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread GetClientDetailTask started...");
		companyid = ((Activity) mContext).getResources().getString(R.string.companyid);

	}

	public GetClientDetailTask(Context mContext, String fromActivity) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread GetClientDetailTask started...");
		companyid = ((Activity) mContext).getResources().getString(R.string.companyid);
		this.fromActivity = fromActivity;
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger passenger = myApp.getCurPassenger();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The credentials are placed in the POST URL's query string, appended without URL
			// encoding.
			url += "/taxi_passenger/login_verification.faces?phone_num=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();
			// The log cuts the URL at "&password=", so the password is not printed.
			System.out.println("url:" + url.substring(0, url.indexOf("&password=")));
			Message msg = new Message();
			try {
				HttpPost request = Utils.formPost(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// 10000 is set before parsing so that bad JSON also reports 10000; only a
				// successful parse changes it to 20006.
				msg.what = 10000;
				if (response.indexOf("error") > -1) {
					msg.what = 10000;
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (null != jsonObj) {
							Passenger curPassenger = new Passenger(jsonObj);
							myApp.SetCurPassenger(curPassenger);
							msg.what = 20006;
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
			// fromActivity must be exactly "wallectActivity" or "exchangeCredit", and mContext
			// must be that activity, because it is cast to reach the handler.
			if (fromActivity != null) {
				if (fromActivity.equals("wallectActivity")) {
					((WalletActivity) mContext).getHandler().sendMessage(msg);
				} else if (fromActivity.equals("exchangeCredit")) {
					((ExchangeCreditActivity) mContext).getHandler().sendMessage(msg);
				}
			}
		}
	}
}
