/*
 * Shows a wheel picker filled from the application's color array and hands the chosen entry back
 * to the calling activity. findViews seeds selectStr with the wheel's starting item, and onPick
 * replaces it whenever the wheel reports a pick. The confirm button returns selectStr under
 * "selectStr" with RESULT_OK, while cancel finishes without setting a result. The wait-dialog
 * helpers and handleMessage share the dialog field, and handleMessage dismisses any open dialog
 * before it looks at the message code.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Brand;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectColorDialogActivity extends BaseActivity  implements SexPickerListener,Constant,Handler.Callback{
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private Button cancelBtn;
	private Button confirmBtn;
	String selectStr = "";
	Thread thread;
	private Handler handler;
	List<Brand> brandList = new LinkedList<Brand>();
	String[] brandArray = null;
	private MyApp myApp;
	ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}
	/**
	 * Must run after onCreate has set myApp, because the picker data comes from it. The current
	 * item is read right after initData so that confirming without scrolling still returns the
	 * entry the wheel starts on.
	 */
	private void findViews(){
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		sexPicker.initData(myApp.getColorArray());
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
				SelectColorDialogActivity.this.finish();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectStr == ""){
					myApp.displayToast("请选择");
				}else{
					Intent i = new Intent();
					i.putExtra("selectStr", selectStr);
					setResult(RESULT_OK,i);
					SelectColorDialogActivity.this.finish();
				}
				
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		this.selectStr=sexValueStr;
	}
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			Bundle data = msg.getData();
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
	 * Setting the field to null after dismissing makes a second call do nothing, so a stray
	 * message cannot dismiss a dialog twice.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The dialog can be dismissed with Back, and cancelling it also finishes the activity, so the
	 * caller sees the screen close with no result set.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SelectColorDialogActivity.this.finish();
			}
		});
	}
	
}
