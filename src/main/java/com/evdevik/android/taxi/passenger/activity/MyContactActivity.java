/*
 * Shows a static contact screen whose only action is the back row, which finishes the activity.
 * onCreate sets the layout, creates the Handler and sets the title. The dialog helpers and
 * handleMessage follow the pattern of the other account screens, but nothing in this class sends a
 * message or shows a dialog.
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

public class MyContactActivity extends Activity implements Constant, Handler.Callback
{
	private MyApp myApp;
	private LinearLayout backLayout;
	private TextView tvTitle;
	private Handler handler;
	Thread thread;
	/**
	 * Set by showProgressDialog and reset to null by closeProgressDialog.
	 */
	ProgressDialog dialog = null;

	public Handler getHandler()
	{
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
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
		tvTitle.setText(getResources().getString(R.string.my_contact_title));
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

	/**
	 * Empty, so every result is ignored; this screen starts no activity for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Every message only closes any open dialog; its code changes nothing.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}
}
