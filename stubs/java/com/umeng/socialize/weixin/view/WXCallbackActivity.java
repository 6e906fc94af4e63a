package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng social SDK's WeChat callback activity
 * (com.umeng.socialize.weixin.view.WXCallbackActivity). WeChat starts it with the result of a
 * share or login; there is no share session here to hand the result to, so it closes at once,
 * as the SDK's does once the result is handed on.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
