/*
 * Shows a wheel picker filled from the picker_sex string array and returns the chosen entry to the
 * caller. findViews seeds selectStr with the wheel's starting item so that confirming without
 * scrolling still returns a value. onPick replaces it on each pick. Confirm sends it under
 * "selectStr" with RESULT_OK, while cancel finishes without setting a result.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSexDialogActivity extends BaseActivity  implements SexPickerListener{
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private Button cancelBtn;
	private Button confirmBtn;
	String selectStr = "";
	Thread thread;
	private MyApp myApp;
	
	ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
	}
	
	private void findViews(){
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		// The entries are the display strings themselves, so the caller receives the label text
		// and not an index.
		String[] sexArray = TextUtil.getStringArray(R.array.picker_sex);
		sexPicker.initData(sexArray);
		sexPicker.setSexPickerListener(this);
		selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		Log.d("default selectStr==", this.selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}
	
	private void setListeners(){
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectSexDialogActivity.this.finish();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectStr == ""){
					myApp.displayToast("请选择");
				}else{
					System.out.println("selectStr :" + selectStr);
					Intent i = new Intent();
					i.putExtra("selectStr", selectStr);
					setResult(RESULT_OK,i);
					SelectSexDialogActivity.this.finish();
				}
				
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		this.selectStr=sexValueStr;
	}
	
}
