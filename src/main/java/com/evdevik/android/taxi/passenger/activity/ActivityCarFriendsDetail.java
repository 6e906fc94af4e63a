/*
 * Compares the "car_friends_id" extra with MyApp's service passenger id. If they match, the screen
 * shows that account as customer service, with its phone number and a call button that asks for
 * confirmation first. Any other id shows a toast and closes the screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 聊天对象（乘客账号）的资料，由聊天界面ActivityFormClient的"详情"打开（extra "car_friends_id"）。
 * 应用里的乘客聊天对象只有客服账号（getSysInfo.faces给出的passengerId和phoneNum），显示其号码并可拨打。
 */
public class ActivityCarFriendsDetail extends Activity {
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_friends_detail);
		myApp = (MyApp) getApplication();

		((TextView) findViewById(R.id.title)).setText("详情");
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);
		TextView nameTv = (TextView) findViewById(R.id.nameText);
		TextView phoneTv = (TextView) findViewById(R.id.phoneNumTv);
		Button callBtn = (Button) findViewById(R.id.callBtn);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing extra reads as 0 and is then compared as the string "0".
		int id = getIntent().getIntExtra("car_friends_id", 0);
		Passenger service = myApp.getServicePassenger();
		// The int id is turned into a String because the service passenger's id is compared as a
		// String.
		if (!String.valueOf(id).equals(service.getId())) {
			myApp.displayToast("没有该用户的资料");
			finish();
			return;
		}
		// Final so the click listeners can read it.
		final String phone = service.getPhoneNum();
		nameTv.setText("客服");
		phoneTv.setText(phone);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCarFriendsDetail.this);
				builder.setTitle("提示");
				builder.setMessage("呼叫" + phone + "？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL dials at once without showing the dialer, so the app needs
						// the CALL_PHONE permission.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}
}
