/*
 * Shows the service-suspended notice while the passenger service is closed. The text comes from
 * MyApp, falling back to the layout's text when empty. A receiver registered for the
 * "closed_wei_hui" broadcast finishes the screen, and onDestroy unregisters it; the back key only
 * sends the task to the background, so the notice cannot be dismissed by hand.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

/**
 * 系统维护通知：服务暂停时（getSysInfo/getClosePassenger 答 closePassenger=true）由 HomeActivity 打开，
 * 显示 closePassengerMsg。服务恢复时 HomeActivity 的轮询发出广播 "closed_wei_hui"，本页随即关闭；
 * 维护期间返回键不关闭本页，只把应用退到后台。
 */
public class ClosePassengerMsg extends Activity {
	private MyApp myApp;
	private TextView closePassengerMsgTv;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_passenger_msg);
		myApp = (MyApp) getApplication();
		closePassengerMsgTv = (TextView) findViewById(R.id.closePassengerMsgTv);
		String msg = myApp.getClosePassengerMsg();
		// A null or empty message keeps the default text from close_passenger_msg.
		if (msg != null && msg.length() > 0) {
			closePassengerMsgTv.setText(msg);
		}
		// Any broadcast matching the filter closes the notice; the intent's contents are not read.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter filter = new IntentFilter("closed_wei_hui");
		Utils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	public void onBackPressed() {
		// Overrides the default finish so the user cannot get past the notice; the whole task
		// moves to the background instead.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
