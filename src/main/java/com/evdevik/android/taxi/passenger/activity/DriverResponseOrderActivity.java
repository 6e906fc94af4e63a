/*
 * Shows the screen that waits for a driver's response to an order and closes itself with a result
 * code once a matching message reaches its handler. onCreate inflates the layout, wires the cancel
 * row, starts a one-second timer and builds the broadcast receiver. The receiver is registered in
 * onResume and unregistered in onPause. Other components reach handleMessage through the Handler
 * returned by getHandler.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class DriverResponseOrderActivity extends Activity implements Constant,
		Handler.Callback {

	private TextView distanctText;
	private TextView driverNameText;
	LinearLayout cancelLayout;
	
	Timer timer = new Timer();
	Thread thread;

	boolean isRunning = false;
	Driver car;

	private MyApp myApp;
	private Handler handler;
	private BroadcastReceiver receiver;

	private int LIMIT_COUNT = 3;
	private int intBackCount;

	private int timeFirst = 0;
	/**
	 * Runs on the Timer's background thread but posts the increment to the UI thread, so timeFirst
	 * is only changed on the main thread; it counts whole seconds while isRunning is true.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isRunning == true) {
						timeFirst++;
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_response_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		
		// First tick after 1000 ms, then every 1000 ms; a cancelled Timer cannot be rescheduled,
		// so this only works once per activity instance.
		timer.schedule(task, 1000, 1000);
		isRunning =true;
		// onResume passes receiver to registration, and onCreate always runs before the first
		// onResume, so the receiver must be built here.
		initReceiver();
	}

	public void findView() {
		driverNameText = (TextView) findViewById(R.id.driverNameText);
		distanctText = (TextView) findViewById(R.id.distanctText);
		cancelLayout = (LinearLayout)findViewById(R.id.cancelLayout);
	}

	public void setListen() {
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Cancelling reports RESULT_OK with an empty Intent, the same code the caller gets
				// for any cancel.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The Handler was built with this as its callback, so messages sent to it arrive here on the
	 * main thread. For 701, 702, 703, 705, 706 and 707 the result code is msg.what itself; any
	 * other code, such as 704, leaves the screen open. Returning false lets the Handler run its
	 * own handleMessage as well.
	 */
	public boolean handleMessage(Message msg) {
		// 将收到的消息码作为结果返回并关闭页面
		switch (msg.what) {
		case 701:
			setResult(701);
			finish();
			break;

		case 702:
			setResult(702);
			finish();
			break;
		case 703:
			setResult(703);
			finish();
			break;
		case 705:
			setResult(705);
			finish();
			break;

		case 706:
			setResult(706);
			finish();
			break;
		case 707:
			setResult(707);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so ticks do not continue after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registration in onResume, so broadcasts are received only while the screen is
		// in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		registerReceiver();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String str = intent.getAction();
				if (str.equals("reveive_driver_resopnse_success")) {
					
				}
			}
		};
	}


	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		Utils.registerAppReceiver(this, receiver, filter);
	}



}
