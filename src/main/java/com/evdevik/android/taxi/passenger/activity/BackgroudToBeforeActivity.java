/*
 * Shows a notice screen; tapping its confirm area returns RESULT_OK with an empty Intent to the
 * caller and closes the screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class BackgroudToBeforeActivity extends Activity implements Constant {
	private LinearLayout iseeLayout;
	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		myApp = (MyApp) getApplication();
		findView();
		setListen();
	}

	public void findView() {
		iseeLayout = (LinearLayout) findViewById(R.id.iseeLayout);
	}

	public void setListen() {
		iseeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The empty Intent carries no extras, so the caller can only check for RESULT_OK.
				setResult(Activity.RESULT_OK, data);
				BackgroudToBeforeActivity.this.finish();
			}
		});
	}

}
