/*
 * Shows the outcome of a payment and then returns to the caller. findViews reads the "payStatus",
 * "payModel" and "orderId" extras and shows either the success or the error layout. Three seconds
 * after onCreate, or earlier if the back layout is tapped, close() finishes with result code -1.
 * The hardware back key is swallowed with a toast, so back does not leave the screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 页面：支付结果信息
 */
public class PayResultActivity extends Activity implements Constant,Handler.Callback{
	private TextView tvTitle;
	private Button backBtn;
	private LinearLayout backLayout;
	Thread thread ;
	private MyApp myApp;
	private Handler handler;
	private String orderId;
	ProgressDialog dialog = null;
	private LinearLayout paySuccessLayout;
	private LinearLayout payErrorLayout;
	/**
	 * These defaults are overwritten in findViews by the intent extras, which yield null when an
	 * extra is missing.
	 */
	private String payStatus = "0";
	private String payModel = "1";
	private boolean payResult = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// Closes the screen automatically 3000 ms after creation, through a Handler bound to the
		// UI thread's looper.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				System.out.println("延迟5秒后执行 支付成功");
				close();
			}	
		},3000);
	}

	private void findViews(){
		tvTitle = (TextView)this.findViewById(R.id.title);
		backBtn = (Button)this.findViewById(R.id.btn);
		backLayout = (LinearLayout)this.findViewById(R.id.backLayout);
		tvTitle.setText(this.getResources().getString(R.string.wallet_pay_way_title));
		paySuccessLayout = (LinearLayout)this.findViewById(R.id.paySuccessLayout);
		payErrorLayout = (LinearLayout)this.findViewById(R.id.payErrorLayout);
		Intent intent = this.getIntent();
		payStatus = intent.getStringExtra("payStatus");
		payModel = intent.getStringExtra("payModel");
		Bundle bundle=this.getIntent().getExtras();
		orderId = bundle.getString("orderId");
		// orderId is only logged in the code shown.
		System.out.println("====orderId payResult:"+orderId);
		// payStatus must be present in the intent, or equals throws. Only "1" shows the success
		// layout. Every other value shows the error layout.
		if(payStatus.equals("1")){
			paySuccessLayout.setVisibility(View.VISIBLE);
			payErrorLayout.setVisibility(View.GONE);
		}else{
			paySuccessLayout.setVisibility(View.GONE);
			payErrorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭支付进入系统中
	 */
	private void close() {
		Intent intent = new Intent();
		// -1 is the value of Activity.RESULT_OK, so the caller receives the same result code
		// whether the payment succeeded or failed.
		setResult(-1, intent);
		finish();
	}
	
	private void setListeners(){
		backLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
			}
			
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message, whatever its code, dismisses the progress dialog; no code has its own
		// case.
		closeProgressDialog();
		switch (msg.what) {
			
		default:
			break;
		}
		return false;
	}
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss(); // 可以取消进度条
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public Handler getHandler() {
		return handler;
	}
	
	//增加一个返回事件的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press shows a toast and is consumed instead of finishing the activity; all
		// other keys get the default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Toast.makeText(getApplicationContext(), "处理中请稍后。", Toast.LENGTH_SHORT).show();
			handled = true;
		} else{
			 handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
