/*
 * Shows an age picker built from the picker_age array on the shared picker layout, and returns the
 * chosen string to the caller under "selectStr" with RESULT_OK. Cancel finishes with no result.
 * Item 1 is selected and read at start, so confirming without scrolling returns that item, while
 * onPick replaces it on each wheel change.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectAgeDialogActivity extends com.example.base.BaseActivity implements SexPickerListener{
	
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private MyApp myApp;
	private Button cancelBtn;
	private Button confirmBtn;
	Thread thread;
	String selectStr="";
	ProgressDialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
	}

	private void findViews() {
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		
		String[] tempItems = TextUtil.getStringArray(R.array.picker_age);
		
		sexPicker.initData(tempItems);
		sexPicker.setSexPickerListener(this);
		// Selects wheel index 1 before reading the value, so selectStr already holds a real item
		// when the dialog opens.
		sexPicker.mWheelSex.select(1);
		selectStr=sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		Log.d("default selectStr==",selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}

	private void setListeners() {
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only while selectStr is still the empty literal it started
				// with. Otherwise the value is returned and the activity finishes.
				if(selectStr==""){
					myApp.displayToast("请选择");
				}else{
					Intent i=new Intent();
					i.putExtra("selectStr", selectStr);
					setResult(RESULT_OK,i);
					finish();
				}
			}
		});

	}

	@Override
	public void onPick(String sexValueStr) {
		selectStr=sexValueStr;
	}

}
