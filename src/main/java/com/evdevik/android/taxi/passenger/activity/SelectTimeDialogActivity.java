/*
 * Wraps a date-and-time wheel picker in a dialog-style screen and returns the chosen time to the
 * caller only when it lies in the future.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.timepicker.TimePicker;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.Date;

/**
 * 选择预约时间（对话框）：日期、时、分三个滚轮，确定后以 RESULT_OK 返回 extra "reservetime"
 * （"yyyy-MM-dd HH:mm"），调用方请求码 905（OrderComfirmActivity、ReserveActivity）或 1588（MarriageActivity）。
 */
public class SelectTimeDialogActivity extends Activity {
	private MyApp myApp;
	private TimePicker timePicker;
	private Button cancelBtn;
	private Button confirmBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_dialog);
		myApp = (MyApp) getApplication();
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker value is read as text and parsed with the pattern yyyy-MM-dd HH:mm,
				// and the same string is returned under "reservetime".
				String reservetime = timePicker.getDateTime().toString();
				Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
				// A time equal to now or earlier keeps the dialog open with a toast; cancelling
				// calls no setResult, so callers get RESULT_CANCELED.
				if (!reserveDate.after(new Date())) {
					myApp.displayToast("预约时间须晚于当前时间");
					return;
				}
				Intent i = new Intent();
				i.putExtra("reservetime", reservetime);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
