/*
 * Presents three choices to a user who cannot log in and reports which one was taken. Cancel
 * finishes with no result. The find-password row finishes this screen and opens VerficationCode.
 * The verification-code-login row returns RESULT_OK with "model" set to "check_login".
 */
package com.evdevik.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;

public class SelectForgetCheck extends BaseActivity implements Constant{

	
	private TextView findPwdTv;
	private TextView verCodeLoginTv;
	private TextView cancelTv;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_forget_check);
		findViews();
		setListeners();
	}


	private void findViews(){
		findPwdTv = (TextView) findViewById(R.id.findPwdTv);
		verCodeLoginTv = (TextView) findViewById(R.id.verCodeLoginTv);
		cancelTv = (TextView) findViewById(R.id.cancelTv);
	}
	
	private void setListeners(){
		cancelTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectForgetCheck.this.finish();
			}
		});
		findPwdTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// finish only schedules teardown, so the startActivity call below still runs; the
				// caller then sees this screen end without a result set.
				SelectForgetCheck.this.finish();
				Intent i = new Intent(SelectForgetCheck.this, VerficationCode.class);
				startActivity(i);
			}
		});
		verCodeLoginTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("model","check_login");
				setResult(RESULT_OK,i);
				SelectForgetCheck.this.finish();
			}
		});
	}
	
}
