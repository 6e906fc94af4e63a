/*
 * Submits a request to redeem one gift item with points, and reports the outcome to the
 * ExchangeCreditActivity that created the task. It sends a form POST to the base API URL from
 * resources, with module and action parameters choosing the operation, the current passenger's id
 * from MyApp, and the delivery details given to the constructor. The reply's JSON "Result" string
 * becomes a Message what code, which the activity's handler receives. The task is built on the UI
 * side and then run on a worker thread, and a current passenger must already be set in MyApp.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ExchangeCreditActivity;
import com.evdevik.android.taxi.passenger.entity.MaterialDetail;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCreditTask implements Runnable, Constant {
	Context mContext;
	Activity activity;
	MyApp myApp;

	private MaterialDetail materialDetail;
	String name;
	String address;
	String phone;
	String marks;
	
	/**
	 * mContext must be an Activity whose Application is MyApp; the two casts throw
	 * ClassCastException otherwise, before any request is made.
	 */
	public ExchangeCreditTask(Context mContext,MaterialDetail materialDetail, String name,
			String address, String phone, String marks) {
		super();
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.materialDetail = materialDetail;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.marks = marks;
		Log.d("TAXI_PASSENGER", "Thread ExchangeCreditTask started...");
	}

	@Override
	public void run() {
		// If the thread is already interrupted, nothing is sent and the activity gets no message.
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//标记做什么操作
			params.add(new BasicNameValuePair("module", "KongtouStore"));
			// This task posts to the bare API URL and picks the operation by module and action,
			// while the other tasks append a .faces path.
			params.add(new BasicNameValuePair("action", "MaterialEntityPurchase"));
			//传递用户ID
			params.add(new BasicNameValuePair("userID", passenger.getId()));
			//传递请选择礼品ID
			params.add(new BasicNameValuePair("materialID", materialDetail.getMaterialID()));
			//传递礼品的数量
			params.add(new BasicNameValuePair("amounts", "1"));
			//传递所需消费孔头
			params.add(new BasicNameValuePair("chargeKingtou",materialDetail.getKingtouAmount()));
			//传递收件人
			params.add(new BasicNameValuePair("name", name));
			//传递收件人地址
			params.add(new BasicNameValuePair("address", address));
			//传递收件人电话
			params.add(new BasicNameValuePair("phone", phone));
			//传递备注信息
			params.add(new BasicNameValuePair("marks", marks));
			
			Message msg = new Message();
			// 703 stays as the result when the request, the body read or the JSON parse throws,
			// because neither catch block changes msg.
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:" + response);
					if (null != response) {
						response = response.trim();
							// A body with no "Result" key makes getString throw JSONException,
							// which also leaves 703.
							JSONObject jsonObj = new JSONObject(response);
							String result = jsonObj.getString("Result");
							// For example, {"Result":"KS0002"} gives 502, and an unlisted code
							// such as "KS0009" falls through to 202, the same code as a non-200
							// status.
							if(result.equals("KS0001")){
								msg.what = 501;
							}else if (result.equals("KS0002")) {
								msg.what = 502;
							}else if(result.equals("PK0005")){
								msg.what = 505;
							}else if(result.equals("PK0008")){
								msg.what = 508;
							}else{
								msg.what =202;
							}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on success and on any exception, so the activity is told
				// in every case once the request has started.
				httpclient.getConnectionManager().shutdown();
				((ExchangeCreditActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
