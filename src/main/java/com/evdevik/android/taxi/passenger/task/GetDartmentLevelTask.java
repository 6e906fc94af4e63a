/*
 * Fetches the service department's member list, level by level, and sends one Message to the
 * handler unless the thread is already interrupted, in which case nothing is sent. run performs a
 * blocking GET, so it belongs on a worker thread; the trimmed reply is sorted into an empty list,
 * a parsed list or an unexpected answer. The HTTP client is shut down and the message sent in the
 * finally block whatever happened.
 */
package com.evdevik.android.taxi.passenger.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.PassengerList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * 服务部名单：GET /taxi_passenger/getDartmentLevel.faces?departmentId，应答为 PassengerList 的 JSON 数组
 * （每级 {"levelNum","count","passengerList":[{"name","time"}…]}，与 getPassengerLevel.faces 相同），"no_data" 为空。
 * 成功发 716（obj 为 List&lt;PassengerList&gt;），其它发 4003，请求失败发 703。
 */
public class GetDartmentLevelTask implements Runnable {
	Context mContext;
	private Handler handler;
	private String departmentId;

	public GetDartmentLevelTask(Context context, Handler handler, String departmentId) {
		this.mContext = context;
		this.handler = handler;
		this.departmentId = departmentId;
		Log.d("TAXI_PASSENGER", "Thread GetDartmentLevelTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url)
					+ "/taxi_passenger/getDartmentLevel.faces?departmentId=" + departmentId;
			Log.d("TAXI_PASSENGER", "url:" + url);
			Message msg = new Message();
			// 703 is the default, so any exception (a network error, a non-2xx status that
			// BasicResponseHandler throws on, or bad JSON) leaves it unchanged with obj unset.
			msg.what = 703;
			try {
				String response = httpclient.execute(new HttpGet(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				List<PassengerList> levels = new ArrayList<PassengerList>();
				// no_data still counts as success, with an empty list.
				if (response.equals("no_data")) {
					msg.obj = levels;
					msg.what = 716;
				} else if (response.startsWith("[")) {
					JSONArray array = new JSONArray(response);
					for (int i = 0; i < array.length(); i++) {
						// If parsing fails partway, the partial list is dropped and the 703
						// default stands.
						levels.add(new PassengerList(array.getJSONObject(i)));
					}
					msg.obj = levels;
					msg.what = 716;
				} else {
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
		}
	}
}
