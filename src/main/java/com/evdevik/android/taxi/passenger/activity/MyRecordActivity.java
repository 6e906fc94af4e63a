/*
 * Shows a screen with a title and three tappable rows: back closes the activity, one opens
 * MyOrderHistoryListActivity and one opens Activitycarstatistics. onCreate inflates the layout,
 * builds a Handler that uses this activity as its callback, then looks up the views and attaches
 * listeners in that order. The progress dialog and the handler are linked: handleMessage first
 * dismisses any dialog opened by showProgressDialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 统计
 */
public class MyRecordActivity extends Activity implements Constant,Handler.Callback{
	/** 标题、返回、退出、我的行程（查看历史行程）、订单统计*/
	private TextView tvTitle;
	/**
	 * Row containers used as click targets; each is assigned in findViews and gets its listener in
	 * setListeners.
	 */
	private LinearLayout backLayout,logoutLayout,myHistoryOrderLayout,statisticsLayout;
	/** 显示 电话 */
	private TextView phoneNumText;
	private MyApp myApp;
	/** 消息传递 */
	private Handler handler;
	Thread thread;
	
	/**
	 * Returns the handler built in onCreate, so it is null before onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_record);
		
		myApp = (MyApp) getApplication();
		// Passing this as the callback sends every message for this handler to handleMessage; the
		// handler is bound to the looper of the thread running onCreate, the main thread.
		handler = new Handler(this);
		
		// findViews must follow setContentView, because findViewById searches the layout inflated
		// there, and setListeners relies on the fields findViews fills.
		findViews();
		
		setListeners();
	}
	
	/** 变量在此实例化 */
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		logoutLayout = (LinearLayout)findViewById(R.id.logoutLayout);
		myHistoryOrderLayout = (LinearLayout)findViewById(R.id.myHistoryOrderLayout);
		statisticsLayout = (LinearLayout) findViewById(R.id.statisticsLayout);
		tvTitle.setText(getResources().getString(R.string.my_record_title));
		
		phoneNumText = (TextView)findViewById(R.id.phoneNumText);
	}
	
	/** 监听设定 */
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyRecordActivity.this.finish();
			}
		});
		
		
		myHistoryOrderLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyRecordActivity.this,MyOrderHistoryListActivity.class);
				MyRecordActivity.this.startActivity(i);
			}
		});
		
		statisticsLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i  = new Intent(MyRecordActivity.this, Activitycarstatistics.class);
				MyRecordActivity.this.startActivity(i);
				
			}
			
		});
	}
	
	/**
	 * Holds the dialog from showProgressDialog so closeProgressDialog can dismiss it; null while
	 * none has been shown or after closing.
	 */
	ProgressDialog dialog = null;
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	protected void closeProgressDialog() {
		// The null check makes repeated calls a no-op, and clearing the field makes a second close
		// after the first do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs before the switch, so every incoming message ends the wait, whatever its what
		// value.
		this.closeProgressDialog();
		switch (msg.what) {
		}
		return false;
	}
}
