/*
 * Opens a web page in a WebView with JavaScript on, and shows a cancelable progress dialog from
 * the start of the load until a page finishes.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evdevik.android.taxi.passenger.R;

/**
 * 网页页面：加载 extra "url" 的页面，标题为 extra "title"（协议、帮助、规则、费用明细、消息内容等）。
 */
public class ShowHtml extends Activity {
	TextView tvTitle;
	WebView web;
	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		ButterKnife.bind(this);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			tvTitle.setText(title);
		}
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				closeProgressDialog();
			}
		});
		// With no "url" extra, nothing loads and no dialog opens, so the page stays blank under
		// the title.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
			dialog.setCancelable(true);
			web.loadUrl(url);
		}
	}

	void onViewClicked(View view) {
		finish();
	}

	private void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still open, so it does not outlive the activity when the
		// screen closes mid-load.
		closeProgressDialog();
		super.onDestroy();
	}
}
