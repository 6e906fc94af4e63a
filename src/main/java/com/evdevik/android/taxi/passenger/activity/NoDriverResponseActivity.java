/*
 * Tells the passenger that no driver answered and returns RESULT_OK to the caller from either
 * choice. Only the add-price choice puts the boolean extra addPrice set to true, so that extra is
 * what tells the two choices apart.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;

public class NoDriverResponseActivity extends Activity implements Constant {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_driver_response);
		findView();
		setListen();
	}

	public void findView(){
	}

	public void setListen(){
		
		findViewById(R.id.iseeLayout).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent data = new Intent();
				NoDriverResponseActivity.this.setResult(Activity.RESULT_OK,data);				
				NoDriverResponseActivity.this.finish();
			}
		});
		
		findViewById(R.id.addPriceLayout).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The caller can tell this choice apart only through this extra, since both
				// buttons return RESULT_OK.
				Intent data = new Intent();
				data.putExtra("addPrice", true);
				NoDriverResponseActivity.this.setResult(Activity.RESULT_OK,data);
				NoDriverResponseActivity.this.finish();				
			}
		});
	}
}
