/*
 * Shows a help page inside a WebView, loading the URL from a string resource with JavaScript
 * enabled. A progress dialog is shown when loading starts and is dismissed in onPageFinished. The
 * back key first steps back through the WebView history and only closes the activity when there is
 * no page left to go back to.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 余额支付介绍
 */
public class BalanceIntroductionsActivity extends Activity implements
		Constant,Handler.Callback {
	private LinearLayout backLayout;
	private MyApp myApp;
	private Handler handler;
	private TextView tvTitle;
	private WebView web;
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_introductions);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setWebView();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.balance_introductions_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView) findViewById(R.id.web);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}


	@Override
	public boolean handleMessage(Message msg) {
		// The switch has no cases, so every message falls through and is reported as unhandled.
		switch (msg.what) {				
		}
		return false;
	}

	
	private void setWebView() {
		// onPageFinished runs on the UI thread for each page the WebView finishes, including pages
		// reached by following links; dismissing a dialog that is already dismissed has no effect.
		web.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		web.getSettings().setJavaScriptEnabled(true);
		loadUrl(getResources().getString(R.string.balance_introductions_url));
	}
	
	
	
	/**
	 * The dialog is created right after loadUrl returns; loading is asynchronous, so the dialog
	 * field is set before onPageFinished can run. Each call replaces the field with a new dialog.
	 */
	public void loadUrl(String url) {
		if (web != null) {
			web.loadUrl(url);
			dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
		}
	}
	
	/**
	 * Only the back key is consumed; every other key returns false, so its default handling does
	 * not run either, because super is not called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Example: after following one link, the first back press returns to the intro page and the
	 * second press finishes the activity.
	 */
	public void onBackKey() 
	{
		if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
		}
	}
	
}
