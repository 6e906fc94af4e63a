/*
 * Shows the app name and the installed version name, prefixed with "V" (e.g. versionName 2.1 shows
 * "V2.1"), with a back bar that closes the screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

/**
 * 当前版本信息：应用名称和本机安装的版本号（由ActivityAbout进入）。
 */
public class CurVersionInfoActivity extends Activity {
	private TextView tvTitle;
	private LinearLayout backLayout;
	private TextView appNameTv;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cur_version_info);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.cur_version_info_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		appNameTv = (TextView) findViewById(R.id.appName);
		versionTv = (TextView) findViewById(R.id.versionText);

		appNameTv.setText(getResources().getString(R.string.app_name));
		// If the package lookup throws, the version text keeps its layout default and the failure
		// is only logged.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionTv.setText("V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("TAXI_PASSENGER", "获取本版本号出错！");
		}

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
