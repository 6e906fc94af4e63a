/*
 * Shows a waiting screen for a reserved order call and counts the seconds elapsed on screen. A
 * Timer fires once a second on its own thread and hands each tick to the UI thread, where the
 * counter is raised and shown. After 180 ticks it shows a "no driver answered" toast and stops
 * counting. The handler turns codes 701, 702, 703, 705, 706 and 707 into the activity result,
 * using the same number, and closes the screen. The cancel button closes the screen without
 * setting a result.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 预约订单呼叫中
 */
public class AppointReserveCallOrderActivity extends Activity implements
		Constant,Handler.Callback {
	LinearLayout pointCarLayout;
	LinearLayout cancelPointCarLayout;
	TextView timeWait;
	TextView tvTitle;
	TextView carCodeTv;
	TextView carAddressTv;
	TextView distinceTv;
	TextView carStatusTv;
	Driver car;
	Thread thread;
	private MyApp myApp;
	private Handler handler;
	private int intBackCount;
	Timer timer = new Timer();
	boolean isRunning=false;
	/**
	 * Seconds shown so far; it is only read and written inside the UI-thread runnable, so no
	 * locking is needed.
	 */
	private int timeFirst = 0;
	/**
	 * With a 1000 ms period the 180th tick lands about 180 s after onCreate.
	 */
	private int LIMIT_COUNT =180;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_reserve_call_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		// The first run comes after 1000 ms and later runs every 1000 ms; setting isRunning on the
		// next line is early enough because no tick can reach the UI thread before onCreate
		// returns.
		timer.schedule(task, 1000, 1000);
		isRunning=true;

	}

	public void findView() {
		TextView tv=(TextView) this.findViewById(R.id.noticeTv);
		tv.getPaint().setFakeBoldText(true);
		timeWait = (TextView) findViewById(R.id.timeWait);
		cancelPointCarLayout = (LinearLayout) findViewById(R.id.cancelPointCarLayout);
	}

	public void setListen() {
		//取消订单
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Exposes the handler so code holding this activity can post the 70x result codes to it.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each listed code is passed through unchanged as the result code, so the caller's
		// onActivityResult sees, for example, 705; 704 and any other code are ignored.
		switch (msg.what) {
		case 701:
			this.setResult(701);
			finish();
			break; 
		case 702:
			this.setResult(702);
			finish();
			break; 
		case 703:
			this.setResult(703);
			finish();
			break; 
		case 705:
			this.setResult(705);
			finish();
			break; 
		case 706:
			this.setResult(706);
			finish();
			break; 
		case 707:
			this.setResult(707);
			finish();
			break; 
		}
		
		
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Clearing the flag first makes runnables that are already queued on the UI thread do
		// nothing once the activity is being destroyed.
		isRunning = false;
		timer.cancel();
		super.onDestroy();
	}
	
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Views may only be touched on the UI thread, and the TimerTask runs on the Timer's
			// background thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isRunning) {
						timeFirst++;
						Log.d("TAXI_PASSENGER", "timeFirst==" + timeFirst);
						timeWait.setText(timeFirst + "");
						// Only exact equality is checked, so the toast fires once; after that
						// isRunning is false and later ticks skip the update, although the timer
						// keeps firing until onDestroy cancels it.
						if (timeFirst==LIMIT_COUNT) {
							myApp.displayToast("附近没有司机应答！");
							isRunning=false;
						}
					}
				}
			});
		}
	};

}
