/*
 * Shows the current passenger's phone number and opens ActivityChangePhoneNumber when the change
 * button is pressed. The number is read from MyApp in onResume, so it is refreshed each time the
 * screen returns to the foreground.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class ActivityPhoneNumber extends Activity {
	private Button btn_phone;
	private TextView tvTitle,phoneTv;
	private LinearLayout backLayout;
	MyApp myApp;
	private boolean passengerInfoIsChange = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_number);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also on coming back from ActivityChangePhoneNumber, which may have changed the number
		initData();
	}


	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText("手机号");
	}

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityPhoneNumber.this.finish();
			}
		});
		// Opens the change screen without asking for a result; a new number is picked up by
		// initData when this screen resumes.
		btn_phone.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityPhoneNumber.this,
						ActivityChangePhoneNumber.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Leaves the text unchanged when there is no current passenger or no phone number on it;
	 * otherwise shows the stored number after a fixed label.
	 */
	public void initData() {
		Passenger curPassenger = myApp.getCurPassenger();
		if (null != curPassenger && null != curPassenger.getPhoneNum()) {
			phoneTv.setText("您当前的手机号为  "+curPassenger.getPhoneNum());
		}
	}

}
