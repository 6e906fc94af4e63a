/*
 * Shows the passenger's saved home, company and other addresses and opens an editor for each.
 * setAddressText reads the app's local address list, keeps one AddressInfo per type and writes a
 * shortened name into the matching row. It runs once from findViews and again whenever the editor
 * returns RESULT_OK for request 300. Each row passes its cached address, or a new one tagged with
 * the row's type, to EditAddressActivity as the serializable extra "address". handleMessage only
 * closes the dialog.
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
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class MyAddressActivity extends Activity implements Constant, Handler.Callback
{
	private MyApp myApp;
	private LinearLayout backLayout, homeLayout, companyLayout, otherLayout;
	private TextView tvTitle,homeText,companyText,otherText;
	private Handler handler;
	Thread thread;
	ProgressDialog dialog = null;
	/**
	 * One address per type. Each is null until the list holds that type or its row is tapped,
	 * which creates an empty AddressInfo carrying only the type.
	 */
	private AddressInfo homeAddress,companyAddress,otherAddress;

	public Handler getHandler()
	{
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();

	}

	// 页面初始化
	private void findViews()
	{
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		otherLayout = (LinearLayout) findViewById(R.id.otherLayout);
		tvTitle.setText(getResources().getString(R.string.my_address_title));
		homeText=(TextView) findViewById(R.id.homeText);
		companyText=(TextView) findViewById(R.id.companyText);
		otherText=(TextView) findViewById(R.id.otherText);
		
		setAddressText();
	}
	//设置地址显示内容
	private void setAddressText() {
		List<AddressInfo> addressList = myApp.getLocalAddress();
		// A later entry of the same type overwrites an earlier one, and types other than home,
		// company and other are skipped. An empty list leaves the rows as the layout set them.
		for(AddressInfo address:addressList){
			String tempStr=address.getName();
			// Names longer than 12 characters are cut, so a 15-character name shows its first 12
			// plus "..."; a 12-character name is shown unchanged.
			if(tempStr.length()>12){
				tempStr=tempStr.substring(0, 12)+"...";
			}
			if(address.getType().equals("home")){
				homeText.setText(tempStr);
				homeAddress=address;
			}else if(address.getType().equals("company")){
				companyText.setText(tempStr);
				companyAddress=address;
			}else if(address.getType().equals("other")){
				otherText.setText(tempStr);
				otherAddress=address;
			}
		}
	}
	
	private void setListeners()
	{
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		//设置home位置
		homeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
				// Creating and caching an empty address means the editor always receives the row's
				// type, even when nothing is saved yet.
				if(homeAddress==null){
					homeAddress=new AddressInfo();
					homeAddress.setType("home");
				}
				Bundle b=new Bundle();
				b.putSerializable("address", homeAddress);
				i.putExtras(b);
				startActivityForResult(i, 300);
			}
		});
		//设置公司位置
		companyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
				if(companyAddress==null){
					companyAddress=new AddressInfo();
					companyAddress.setType("company");
				}
				Bundle b=new Bundle();
				b.putSerializable("address", companyAddress);
				i.putExtras(b);
				startActivityForResult(i, 300);
			}
		});
		//设置其他位置
		otherLayout.setOnClickListener(new View.OnClickListener(){  
            @Override  
            public void onClick(View arg0) {  
            	Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
            	if(otherAddress==null){
            		otherAddress=new AddressInfo();
            		otherAddress.setType("other");
				}
				Bundle b=new Bundle();
				b.putSerializable("address", otherAddress);
				i.putExtras(b);
				startActivityForResult(i, 300);
            }});
	}

	protected void showProgressDialog()
	{
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// On OK from the editor the local list is reread. List entries replace the cached
		// AddressInfo objects of the same type.
		if(requestCode==300&&resultCode==RESULT_OK){
			setAddressText();
		}
	}


	@Override
	public boolean handleMessage(Message msg)
	{
		// No message code is acted on; the only effect is closing any open dialog.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}
}
