/*
 * Posts an image file to the server as a Base64 form field from a worker thread. run reads the
 * file at filePath, Base64-encodes it, URL-encodes the result, and adds it to fixed module and
 * action fields. The form is then sent with explicit UTF-8 headers, and the status code and reply
 * are logged. No Message is sent, so the starting activity is not told the outcome, and a failure
 * reading the file simply returns.
 */
package com.evdevik.android.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UploadImageTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	String filePath;

	public UploadImageTask(Context context,String filePath) {
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		// The context must be an Activity, since the constructor casts it to reach the
		// application.
		activity = (Activity) context;
		this.filePath = filePath;
		Log.d("TAXI_PASSENGER", "Thread UploadImageTask started...");
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {

			//http地址
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url); 
			System.out.println("httpUrl:"+httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);

			//使用NameValuePair来保存要传递的Post参数 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//添加要传递的参数 
			params.add(new BasicNameValuePair("module","Public"));
			params.add(new BasicNameValuePair("action","UpImage"));

			try {
				FileInputStream in = new FileInputStream(new File(filePath));
				System.out.println("---filePath:"+filePath);
				byte[]buffer=StreamUtil.read(in);
				String imgToBase64 = Base64.encodeToString(buffer,Base64.DEFAULT);
				System.out.print(imgToBase64);
				String encoder = URLEncoder.encode(imgToBase64);
				System.out.println("------");
				System.out.print(encoder);
				// This UTF-8 encoded value is the one sent; the form entity below URL-encodes it
				// once more.
				String encoderUTF8 = URLEncoder.encode(imgToBase64, "UTF-8");
				System.out.println("------");
				System.out.print(encoderUTF8);

				params.add(new BasicNameValuePair("strbase64", encoderUTF8));
			}
			catch (Exception e) {
				e.printStackTrace();			
				// A read or encoding failure returns here without making any request.
				return;
			}

			try {
				HttpEntity   httpentity = new UrlEncodedFormEntity(params, "UTF-8");

				// Declares the form body as UTF-8 to the server in both a charset header and the
				// Content-Type header.
				httpRequest.addHeader("charset", "UTF-8"); 
				httpRequest.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("---statusCode:"+statusCode);
				//取得返回的字符串 
				String response = EntityUtils.toString(httpResponse.getEntity());            
				Log.d("TAXI_PASSENGER", "response text:" + response);
			} 
			catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

}
