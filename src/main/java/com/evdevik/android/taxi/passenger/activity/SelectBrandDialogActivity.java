/*
 * Shows the car brands held in MyApp on the same wheel layout used for age and sex. It returns the
 * chosen brand under "selectStr" with RESULT_OK, while cancel finishes with no result. selectStr
 * starts as whatever item the wheel holds at startup and follows each onPick. A Handler bound to
 * this activity routes messages to handleMessage, which closes any wait dialog and shows a toast
 * for known failure codes. showWaitDialog and closeProgressDialog share the single dialog field.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Brand;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectBrandDialogActivity extends com.example.base.BaseActivity implements SexPickerListener,Constant,
		Callback {
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private MyApp myApp;
	private Button cancelBtn;
	private Button confirmBtn;
	String selectStr="";
	List<Brand> brandList=new LinkedList<Brand>();
	String[] brandArray=null;
	private Handler handler;
	ProgressDialog dialog = null;
	Thread thread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		
	}

	private void findViews() {
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		String[] tempItems = new String[1];
		tempItems[0]="test";
		// The wheel is filled from MyApp's brand array, and selectStr is read at whatever index
		// the wheel starts on, since no item is selected explicitly here.
		sexPicker.initData(myApp.getBrandArray());
		sexPicker.setSexPickerListener(this);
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
				// The toast appears only while selectStr is still the empty literal it was
				// initialized with. Otherwise the brand is returned.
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
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			msg.getData();
			break;
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Nulls the field after dismissing, so repeated calls are harmless.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Unlike a plain progress dialog, cancelling this one also finishes the activity, so backing
	 * out of a wait leaves the picker with no result.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SelectBrandDialogActivity.this.finish();
			}
		});
	}
}
