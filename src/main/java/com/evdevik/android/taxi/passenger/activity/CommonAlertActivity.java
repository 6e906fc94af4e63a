/*
 * Offers two choices and reports the pick to the caller as a result code: 1561 for zhifubaoLv and
 * 1562 for weixinlv. The cancel row finishes without setting a result, so the caller receives the
 * default cancelled code. No intent data is returned.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.base.BaseActivity;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;

public class CommonAlertActivity extends BaseActivity implements Constant {
	private LinearLayout zhifubaoLv;
	private LinearLayout weixinlv;
	private LinearLayout cancellv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_alert_layout);
		findViews();
		setListeners();
	}

	/*
	 * 实例化控件对象
	 */
	private void findViews() {
		zhifubaoLv = (LinearLayout) findViewById(R.id.zhifubaoLv);
		weixinlv = (LinearLayout) findViewById(R.id.weixinlv);
		cancellv = (LinearLayout) findViewById(R.id.cancellv);
	}

	/*
	 * 设置监听
	 */
	private void setListeners() {
		zhifubaoLv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The caller tells the choices apart only by this result code.
						CommonAlertActivity.this.setResult(1561);
						finish();
					}

				});
		

		weixinlv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonAlertActivity.this.setResult(1562);
						finish();
					}

				});
		
		cancellv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
	}

	
	

	

}
