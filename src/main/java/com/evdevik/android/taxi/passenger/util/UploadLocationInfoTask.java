/*
 * Runnable, built from the ServiceBdLocation service, that sends the passenger's coordinates to
 * the configured upload URL as a GET request; it logs the reply and prints failures without
 * reporting back to any caller.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上传地理位置的异步线程类
 *
 */
public class UploadLocationInfoTask implements Runnable, Constant {
	Context mContext;
	ServiceBdLocation service;
	MyApp myApp;
	
	double longi;
	double lati;
	
	public UploadLocationInfoTask(Context context,
			double longi, double lati) {
		this.mContext = context;
		// The context must be the location service itself; any other context throws a
		// ClassCastException here.
		this.service = (ServiceBdLocation) mContext;
		this.myApp = (MyApp) service.getApplication();
		
		this.longi = longi;
		this.lati = lati;
		
		Log.d("TAXI_PASSENGER", "Thread UploadLocationInfoTask started...");
	}
	
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			
			HttpClient httpclient = new DefaultHttpClient();
			String Url=mContext.getResources().getString(R.string.upload_location_url);
			// For example, passenger 12 at latitude 30.5 and longitude 104.1 gives
			// "?passenger_id=12&lati=30.5&longi=104.1"; latitude is written first even though the
			// constructor takes longitude first.
			Url += "?passenger_id=" + myApp.getPassengerId() + "&lati=" + lati + "&longi=" + longi;
			Log.d("TAXI_PASSENGER", "Url:" + Url);
			HttpGet request = new HttpGet(Url);
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body only for 2xx statuses; for other statuses
				// it throws HttpResponseException, a ClientProtocolException, which the first
				// catch handles.
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				
				if (response != null && response.trim().equals("ok")) {
					Log.d("TAXI_PASSENGER", "upload location infomation success");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each run creates its own client, and shutting its connection manager down in
				// finally frees its connections after both success and failure.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
