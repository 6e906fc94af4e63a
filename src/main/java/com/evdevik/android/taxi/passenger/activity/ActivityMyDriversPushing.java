/*
 * Shows a waiting screen while a background task submits a reservation together with its chosen
 * drivers to the server, then closes and returns the outcome as the result code. onCreate reads
 * the driver ids and the reservation id from the intent, joins the non-zero ids into
 * reserveDriversStr and starts TaskServerOperation. The task keeps its request in pushRequest so
 * it can be aborted, and it always posts one message. handleMessage turns that message into result
 * 701 ("ok" reply), 702 (request failed) or 703 (other reply) before finishing. Two back presses
 * in a row cancel the task, abort the request and finish with result 103.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

// 等待服务器响应界面
public class ActivityMyDriversPushing extends Activity implements Constant,
		Handler.Callback, GestureDetector.OnGestureListener {
	private MyApp myApp;
	private Handler handler;// 消息处理
	// 返回键计数，连按两次取消
	private int intBackCount;
	Thread thread;
	private TaskServerOperation task;

	private int[] reserveDrivers;
	/**
	 * Underscore-separated list of the non-zero driver ids. It stays empty when every id is 0 or
	 * the array is empty, and is then sent as an empty reserve_drivers value.
	 */
	private String reserveDriversStr = "";
	private int reservationId;
	/**
	 * Volatile since the worker thread writes it while onKeyDown, on the UI thread, reads it to
	 * abort.
	 */
	private volatile HttpPost pushRequest;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主界面样式
		this.setContentView(R.layout.waiting);
		myApp = (MyApp) getApplication();
		// Bound to the UI thread's looper, so the worker's result message is handled where finish
		// may be called.
		handler = new Handler(this);

		TextView tv = (TextView) findViewById(R.id.tvWaiting);
		tv.setText("正在提交，请稍候……");
		reserveDrivers = this.getIntent().getIntArrayExtra("reserve_drivers");
		// Defaults to 0 when the intent carries no reservation id.
		reservationId = this.getIntent().getIntExtra("new_reservation_id", 0);
		// Zero entries are skipped, and a separator is added only before the second and later ids,
		// e.g. {5, 0, 12} becomes "5_12".
		for (int i = 0; i < reserveDrivers.length; i++) {
			if (reserveDrivers[i] != 0) {
				if (reserveDriversStr.length() > 0) {
					reserveDriversStr += "_";
				}
				reserveDriversStr += reserveDrivers[i];
			}
		}
		task = new TaskServerOperation();
		task.execute();

	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Copies the worker's code straight into the activity result; any other code finishes
		// without setting a result.
		switch (msg.what) {
		case 701:
			this.setResult(701);
			break;
		case 702:
			this.setResult(702);
			break;
		case 703:
			this.setResult(703);
			break;
		default:
			break;
		}
		this.finish();

		return false;
	}

	protected void onPause() {
		super.onPause();

	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key (code 4): the first press only shows a toast and the second cancels. Other keys
		// reset the count, and returning true consumes every key.
		if (keyCode == 4) {
			intBackCount++;
			if (intBackCount <= 1) {
				myApp.displayToast(this.getResources().getString(
						R.string.back_again_to_cancel));
			} else {
				// 取消后台线程
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				task.cancel(true);
				if (pushRequest != null) {
					pushRequest.abort();
				}
				this.setResult(103);
				this.finish();
			}
		} else {
			intBackCount = 0;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Resetting here means the two back presses must come with no touch between them.
		intBackCount = 0;
		return true;
	}

	/**
	 * 推送订单
	 *
	 */
	private class TaskServerOperation extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			// 向服务器发送请求
			HttpClient httpclient = new DefaultHttpClient();
			String url = ActivityMyDriversPushing.this.getResources()
					.getString(R.string.my_drivers_push_url);
			// Sends the phone number from account slot 1, the MD5 hash of slot 2 as the password,
			// then the driver list and the reservation id, all as query parameters.
			url = url + "?phone_num=" + myApp.getAccount()[1] + "&password="
					+ MD5.makeMD5Str(myApp.getAccount()[2]) + "&reserve_drivers="
					+ reserveDriversStr + "&reservation_id=" + reservationId;

			// Only the password value up to the next '&' is replaced with *** in the logged URL.
			Log.d("TAXI_PASSENGER", "url:"
					+ url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			pushRequest = request;
			String response = null;
			Message msg = new Message();
			// Stays 703 unless the body matches "ok" below.
			msg.what = 703; // 服务器未返回ok
			try {

				response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// Success only for a body that is exactly "ok" after trimming.
				if (response != null && response.trim().equals("ok")) {
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 702;
				return null;
			} catch (IOException e1) {
				msg.what = 702;
				e1.printStackTrace();
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg.what = 702;
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}

	}
}
