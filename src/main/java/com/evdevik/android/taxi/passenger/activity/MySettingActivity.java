/*
 * Builds a settings screen whose rows each open another activity. Two of the rows open ShowHtml,
 * passing a page address built from the api_http_url string resource and a fixed title. A toggle
 * mirrors the sound on/off value kept by the MyApp application object, reading it when the view is
 * set up and writing it on each change. onCreate must assign myApp before findViews, which reads
 * the stored value, and findViews must run before setListeners, which uses the views it looks up.
 * handleMessage dismisses any progress dialog left open by showProgressDialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 设置
 */
public class MySettingActivity extends Activity implements Constant,Handler.Callback{
	/** 标题、返回、下载、联系客服、意见反馈、关于嗒嗒猫*/
	private TextView tvTitle;
	/**
	 * One container per settings row; each is found in findViews and given its click listener in
	 * setListeners.
	 */
	private LinearLayout backLayout,downloadLayout,contactLayout,feedbackLayout,about_tim_catLayout,usinghelpLayout,user_agreementLayout,address_bookLayout;
	/** 左右滑动开关 */
	private ToggleButton slideSwitch;
	
	/**
	 * The application object cast to MyApp; it holds the sound setting that slideSwitch reflects.
	 */
	private MyApp myApp;
	/** 消息传递 */
	private Handler handler;
	Thread thread;
	
	/**
	 * Returns the handler created in onCreate; null until onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting);
		
		// Must be assigned before findViews, which calls myApp.getSoundOnOff() to set the switch's
		// initial state.
		myApp = (MyApp) getApplication();
		// The handler is bound to the main thread that runs onCreate and delivers its messages to
		// handleMessage.
		handler = new Handler(this);
		
		findViews();
		
		setListeners();
	}
	
	/** 变量在此实例化 */
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		
		
		//下载
		downloadLayout = (LinearLayout)findViewById(R.id.downloadLayout);
		//联系客服
		contactLayout = (LinearLayout)findViewById(R.id.contactLayout);
		//意见反馈
		feedbackLayout = (LinearLayout)findViewById(R.id.feedbackLayout);
	
		//地址本
		address_bookLayout = (LinearLayout)findViewById(R.id.address_book);
		//关于嗒嗒猫
		about_tim_catLayout = (LinearLayout)findViewById(R.id.about_tim_cat);
		//使用帮助
		usinghelpLayout = (LinearLayout)findViewById(R.id.usinghelp);
		//用户协议
		user_agreementLayout = (LinearLayout)findViewById(R.id.user_agreement);
		
		tvTitle.setText(getResources().getString(R.string.my_setting_title));
		
		slideSwitch = (ToggleButton)findViewById(R.id.slideSwitch);
		// Setting the state here, before setListeners attaches its listener, keeps this initial
		// setChecked from calling setSoundOnOff and writing back the value just read.
		slideSwitch.setChecked(myApp.getSoundOnOff());
	}
	
	/** 监听设定 */
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MySettingActivity.this.finish();
			}
		});
		//下载
		downloadLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(MySettingActivity.this,DownloadCityActivity.class);
				MySettingActivity.this.startActivity(i);
			}
		});
		//联系客服
		contactLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySettingActivity.this,MyContactActivity.class);
				MySettingActivity.this.startActivity(i);
			}
		});
		//意见反馈
		feedbackLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// 意见反馈界面
				Intent i = new Intent(MySettingActivity.this,feedBackActivity.class);
				MySettingActivity.this.startActivity(i);
			}
		});
		//关于嗒嗒猫
		about_tim_catLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// 关于嗒嗒猫界面
				Intent i = new Intent(MySettingActivity.this,ActivityAbout.class);
				MySettingActivity.this.startActivity(i);
			}
		});
		//地址本
		address_bookLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// 地址本联系人
				Intent i = new Intent(MySettingActivity.this,MyAddressActivity.class);
				MySettingActivity.this.startActivity(i);
			}
		});
		
		//使用帮助
		usinghelpLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySettingActivity.this, ShowHtml.class);
				// The address is the resource value followed directly by
				// /taxi_passenger/newsShow.faces?newsId=5, so no separator is added between the
				// two parts.
				String url=getResources().getString(R.string.api_http_url) +"/taxi_passenger/"+"newsShow.faces?newsId=5";
				Log.e("", "url: "+url);
				// The page address and screen title travel to ShowHtml as string extras under the
				// keys url and title.
				i.putExtra("url",url);
				i.putExtra("title", "使用帮助");
				MySettingActivity.this.startActivity(i);
			}
		});
		
		//用户协议
		user_agreementLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySettingActivity.this, ShowHtml.class);
				// Same construction as the help row; only the newsId query value and the title
				// differ.
				String url=getResources().getString(R.string.api_http_url) +"/taxi_passenger/"+"newsShow.faces?newsId=3";
				Log.e("", "url: "+url);
				i.putExtra("url",url);
				i.putExtra("title", "用户协议");
				MySettingActivity.this.startActivity(i);
			}
		});
		
		slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// arg1 is the new checked state, and each user toggle is stored through MyApp at
				// once, with no confirm step.
				myApp.setSoundOnOff(arg1);
			}
		});
		
	}
	
	/**
	 * Holds the dialog opened by showProgressDialog so closeProgressDialog can dismiss it; null
	 * when no dialog has been shown or after closing.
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
		// The null check makes repeated closes harmless, and resetting the field lets a later
		// showProgressDialog start fresh.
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
		// Runs before the message is examined, so any message sent to the handler ends the waiting
		// dialog.
		this.closeProgressDialog();
		switch (msg.what) {
		}
		return false;
	}
}
