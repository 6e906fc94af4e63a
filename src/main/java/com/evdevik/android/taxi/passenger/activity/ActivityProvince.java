/*
 * Shows a wheel picker filled from the picker_province string array and hands the chosen province
 * back to the activity that started this screen. findViews loads the wheel, registers this
 * activity as its listener and seeds selectProvince from the wheel's current position. onPick then
 * replaces that value each time the picker reports a new choice. Confirm returns the value under
 * the extra "selectProvince" with RESULT_OK, while cancel finishes without setting a result.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.timepicker.ProvincePicker;
import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import net.tsz.afinal.annotation.view.ViewInject;

public class  ActivityProvince extends Activity implements
		ProvincePicker.ProvincePickerListener {

	@ViewInject(id = R.id.province_picker)
	private ProvincePicker provincePicker;

	private Button cancelBtn;
	private Button confirmBtn;
	
	private MyApp myApp;
	
	Thread thread;
	/**
	 * Holds the province last reported by the picker, or the wheel's starting item before any
	 * pick.
	 */
	String selectProvince="";

	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_province);

		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
		
	}

	private void findViews() {
		provincePicker = (ProvincePicker) findViewById(R.id.province_picker);

		String[] provinceArray = TextUtil.getStringArray(R.array.picker_province);
		provincePicker.initData(provinceArray);

		provincePicker.setProvincePickerListener(this);

		// Seeding from the wheel's current position lets a user confirm without scrolling and
		// still return a province.
		selectProvince = provincePicker.mAdapterProvince.getItem(provincePicker.mWheelProvince.getCurrentValue());

		Log.d("default selectProvince==", selectProvince);
		
		cancelBtn = (Button)findViewById(R.id.cancel);
		confirmBtn = (Button)findViewById(R.id.confirm);
	}
	
	private void setListeners(){
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if (selectProvince == "") {
					myApp.displayToast("请选择");
				} else {

					System.out.println("selectProvince :" + selectProvince);

					Intent i = new Intent();
					// The caller reads the choice from the result intent under the key
					// "selectProvince".
					i.putExtra("selectProvince", selectProvince);

					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	@Override
	public void onPick(String provinceValueStr) {
		
		// Called through ProvincePickerListener, which findViews registered. Confirm sends back
		// whatever value was stored last.
		selectProvince = provinceValueStr;
	}

}
