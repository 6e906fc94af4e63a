/*
 * Loads the current passenger's ride statistics on a background thread and shows them in a list.
 * The worker posts the statistics.faces request with the stored phone number and password, parses
 * the JSON array into Statistics objects in the shared list, and always sends one message to a
 * Handler created on the UI thread. handleMessage then either attaches the adapter (701) or shows
 * a load-failure toast for any other code.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.Adaptestatisticslist;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.Statistics;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * 订单统计（MyRecordActivity）：按月/年列出乘车公里数与金额。
 */
public class Activitycarstatistics extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private ListView listView;
	private List<Statistics> list = new ArrayList<Statistics>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carstatistics);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		listView = (ListView) findViewById(R.id.listview);
		((LinearLayout) findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The network call runs off the main thread; results reach the UI only through the handler
		// message sent in finally.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// Starts as the failure code and becomes 701 only after the whole array has
				// parsed, so an exception or partial parse reports failure.
				msg.what = 703;
				try {
					Passenger passenger = myApp.getCurPassenger();
					String url = getResources().getString(R.string.api_http_url)
							+ "/taxi_passenger/statistics.faces?phoneNum=" + passenger.getPhoneNum();
					Log.d("TAXI_PASSENGER", "url:" + url);
					url += "&password=" + passenger.getPassword();
					String response = new DefaultHttpClient().execute(Utils.formPost(url),
							new BasicResponseHandler()).trim();
					Log.d("TAXI_PASSENGER", "response text:" + response);
					// The server answers the plain text "error" on failure; anything else is
					// parsed as a JSON array, one Statistics per element.
					if (!response.equals("error")) {
						JSONArray array = new JSONArray(response);
						for (int i = 0; i < array.length(); i++) {
							list.add(new Statistics(array.getJSONObject(i)));
						}
						msg.what = 701;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the UI gets exactly one message whether the request
					// succeeded, returned "error" or threw.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The list is filled on the worker thread before 701 is sent, so the adapter is built here
		// only after all rows exist.
		if (msg.what == 701) {
			listView.setAdapter(new Adaptestatisticslist(this, list, listView));
		} else {
			myApp.displayToast("加载数据失败，请稍候再试！");
		}
		return false;
	}
}
