/*
 * Asks the server to cancel one reservation order by POSTing to a URL taken from resources. The
 * query carries the passenger id, the reservation id, the account phone, and an MD5 string of the
 * third account entry. The reply is reported to ActivityReservationCancel's handler: 2101 when the
 * trimmed body is "ok", 2102 for any other body, and 2103 when the request throws.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityReservationCancel;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * 取消预约。
 */
public class CancelReservationTask implements Runnable, Constant {

	private Context mContext;
	private int orderId;// 预约单ID号
	private MyApp myApp;
	private ActivityReservationCancel activityReservationCancel;

	/**
	 * The context must be an ActivityReservationCancel; orderId identifies the reservation to
	 * cancel.
	 */
	public CancelReservationTask(Context context, int orderId) {
		this.mContext = context;
		this.orderId = orderId;
		this.activityReservationCancel = (ActivityReservationCancel) mContext;
		myApp = (MyApp) activityReservationCancel.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CancelReservationTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;

		}

		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		String url = mContext.getResources().getString(R.string.cancel_reservation_order_url);
		url += "?passenger_id=" + myApp.getPassengerId() + "&reservation_order_id=" + orderId + "&phone_num=" + myApp.getAccount()[1];
		// logged before the password hash is appended
		Log.d("TAXI_PASSENGER", "url:" + url);
		// MD5.makeMD5Str is applied to getAccount()[2], so the server receives the hashed form and
		// not the stored value.
		url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
		// Utils.formPost builds the request from the full URL, so every parameter, including the
		// hash, travels in the query string.
		HttpPost request = Utils.formPost(url);
		Message msg = new Message();
		// 2102 is the default and covers a null body as well as any trimmed text other than "ok".
		msg.what = 2102;
		try {
			String responseText = httpclient.execute(request, new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + responseText);
			if (responseText != null) {
				responseText = responseText.trim();
				if (responseText.equals("ok")) {
					msg.what = 2101;
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			msg.what = 2103;
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = 2103;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2103;
		} finally {
			// Because the message is sent from finally, the handler gets exactly one message
			// whether the call succeeded, was refused, or threw an exception.
			activityReservationCancel.getHandler().sendMessage(msg);
		}
	}
}
