package com.example.base;

import android.app.Activity;

/**
 * Activity whose @ViewInject fields are set when its content view is set.
 */
public class BaseActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewInjection.inject(this, getWindow().getDecorView());
	}
}
