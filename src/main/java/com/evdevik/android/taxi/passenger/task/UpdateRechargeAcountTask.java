/*
 * Records a wallet top-up for the current passenger after payment. run() posts the credentials, a
 * fixed payType=A and the caller's amount to updateAcountByRecharge.faces through Utils.formPost.
 * It then sends the Handler one Message coded 4001, 20010, 4003 or 703.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 充值到账（支付宝付款成功之后）：表单 POST /taxi_passenger/updateAcountByRecharge.faces
 * ?phoneNum&password&payType=A&payPrice（与 MyWallentActivity 同一请求）。
 * "ok" 发 4001，"login_error" 发 20010，"forbidden"/"error" 发 4003，请求失败发 703。
 */
public class UpdateRechargeAcountTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	/**
	 * Amount as text, for example "50.00". It is appended to the query string without encoding.
	 */
	private String payPrice;

	public UpdateRechargeAcountTask(Context context, Handler handler, String payPrice) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.payPrice = payPrice;
		Log.d("TAXI_PASSENGER", "Thread UpdateRechargeAcountTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/updateAcountByRecharge.faces?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + Uri.encode(passenger.getPassword()) + "&payType=A&payPrice=" + payPrice;
			// The logged text stops just before "&password=", which was appended above, so
			// everything from the password onward stays out of the log.
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(Utils.formPost(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("ok")) {
					msg.what = 4001;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					// Any reply other than "ok" or "login_error" is treated as refused, whatever
					// the text.
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// Once the try block is entered, the handler gets exactly one message on both
				// success and failure.
				handler.sendMessage(msg);
			}
		}
	}
}
