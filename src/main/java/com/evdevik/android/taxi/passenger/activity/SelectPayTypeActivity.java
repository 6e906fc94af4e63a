/*
 * Offers two payment options and a cancel row, and each of them closes the screen at once. The
 * option rows report the choice only through the result code, with no Intent data: 1561 for the
 * zhifubaoLv row and 1562 for the weixinlv row. The cancel row sets no result, so the caller
 * receives RESULT_CANCELED.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.base.BaseActivity;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;

public class SelectPayTypeActivity extends BaseActivity implements Constant{
	
	private LinearLayout zhifubaoLv;
	private LinearLayout weixinlv;
	private LinearLayout cancellv;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_type);
		findViews();
		setListeners();
	}

	private void findViews(){
		zhifubaoLv = (LinearLayout) findViewById(R.id.zhifubaoLv);
		weixinlv = (LinearLayout) findViewById(R.id.weixinlv);
		cancellv = (LinearLayout) findViewById(R.id.cancellv);
	}
	
	private void setListeners(){
		zhifubaoLv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(1561);
				SelectPayTypeActivity.this.finish();
			}
		});
		weixinlv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(1562);
				SelectPayTypeActivity.this.finish();
			}
		});
		cancellv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectPayTypeActivity.this.finish();
			}
		});
	}
	

}
