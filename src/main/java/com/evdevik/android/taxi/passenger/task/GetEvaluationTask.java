/*
 * Asks the server for the evaluation of one order, turns the reply's "Result" code into a message
 * code, and hands that message to the StatusFinishOrder screen's handler. The constructor needs an
 * Activity whose Application is MyApp. run blocks on the HTTP call, so it belongs on a worker
 * thread, and it reports back only through the Handler message. The message is delivered only when
 * fromActivity is exactly "StatusFinishOrder".
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.StatusFinishOrder;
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

public class GetEvaluationTask implements Runnable,Constant {
	MyApp myApp;
	Context mContext;
	Activity activity;
	private String orderId;
	private String driverId;
	private String fromActivity;

	/**
	 * Casts the context to Activity twice, so passing a non-Activity context throws
	 * ClassCastException here rather than later in run.
	 */
	public GetEvaluationTask(Context mContext,String orderID,String driverId,String fromActivity) { 
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) mContext; 
		this.orderId=orderID;
		this.driverId=driverId;
		this.fromActivity=fromActivity;
		Log.d("TAXI_PASSENGER", "Thread GetEvaluationTask started...");

	}
	@Override
	public void run() {
		// The interrupt flag is checked once before starting, so an interrupt that arrives during
		// the request does not stop it.
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = mContext.getResources().getString(
					R.string.api_http_url); 
			HttpPost httpRequest = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Evaluation"));
			params.add(new BasicNameValuePair("action", "GetEvaluation"));
			params.add(new BasicNameValuePair("orderID", orderId));
			Message msg = new Message();
			// 703 stays as the result when the request or the JSON parsing throws, because both
			// catch blocks leave msg untouched.
			msg.what=703;
			try {
				// The parameters go as a UTF-8 form body, for example
				// module=Evaluation&action=GetEvaluation&orderID=<id>.
				HttpEntity httpentity= new UrlEncodedFormEntity(params,"utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse=httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200)
				{
					String response=EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:" + response);
					if (response != null){
						response = response.trim();
						JSONObject jsonObj = new JSONObject(response);
						// getString throws JSONException when "Result" is missing, which leaves
						// the code at 703. For example, {"Result":"EL0005"} gives 40104, "EL0002"
						// gives 40102, and any other value gives 202.
						String  error = jsonObj.getString("Result");
						if (error.equals("EL0005")) {
							msg.what = 40104;
						}else if (error.equals("EL0002")) {
							msg.what = 40102;
						}else
							msg.what = 202;
					}
				}
				else
					msg.what = 202;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Running in finally makes every path shut the client's connections and still
				// notify the screen, including the exception paths.
				httpclient.getConnectionManager().shutdown();
				if(fromActivity.equals("StatusFinishOrder"))
					((StatusFinishOrder) activity).getHandler().sendMessage(
							msg);
			}
		}
	}
}
