/*
 * Shows the text passed in the "alert_text" extra and closes itself when the button is pressed.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

/**
 * 提示对话框：显示MyApp.displayAlertDialog传来的"alert_text"（如网络不可用提示），点确定关闭。
 * 在清单中以对话框主题声明。
 */
public class ActivityAlertDialog extends Activity {
	private TextView messageTv;
	private Button alertBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_layout);
		messageTv = (TextView) findViewById(R.id.messageTv);
		alertBtn = (Button) findViewById(R.id.btn_alert);
		// A missing extra gives null, which TextView shows as empty text.
		messageTv.setText(getIntent().getStringExtra("alert_text"));
		alertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes; no result is set for the caller.
				finish();
			}
		});
	}
}
