/*
 * Hosts a TimePicker from the select_time_dialog layout and registers itself as its listener, so
 * each picked DateTime is shown in a short toast.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.example.timepicker.TimePicker;
import com.evdevik.android.taxi.passenger.R;

import datetime.DateTime;

import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends com.example.base.BaseActivity implements TimePicker.TimePickerListener {

	@ViewInject(id = R.id.time_picker)
	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_dialog);

		// The field is assigned with findViewById after setContentView, so the listener is
		// registered on this looked-up view.
		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		mTimePicker.setTimePickerListener(this);
	}

	@Override
	public void onPick(DateTime time) {
		Toast.makeText(getBaseContext(), "已选时间：" + time.toString(),
				Toast.LENGTH_SHORT).show();
	}

}
