/*
 * About screen. It shows the installed version name, opens CurVersionInfoActivity for details and
 * checks the server for a newer build. checkVersion starts GetVersionNowTask on a background
 * thread with this activity. Replies arrive through handler as messages. On code 20005
 * handleMessage reads the version field, so that field must be set through setVersion before the
 * message is handled, and compares it with the installed versionName to either toast or open
 * NewVersionActivity.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Version;
import com.evdevik.android.taxi.passenger.task.GetVersionNowTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class ActivityAbout extends Activity implements Constant, Handler.Callback {

	/** 头部标题 **/
	private TextView tvTitle;

	private MyApp myApp;
	private Handler handler;

	// 相关控件声明
	private LinearLayout backLayout;

	// 版本号布局
	private LinearLayout versionInfoLayout;

	// 关于下面信息
	private TextView tvVersionName;

	private LinearLayout checkNewLayout;

	// 关于 end

	Thread thread;

	// 保存版本信息
	private Version version;

	/**
	 * Holds the server-side version last stored through setVersion; stays null until then, and
	 * 20005 is ignored while it is null.
	 */
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		myApp = (MyApp) getApplication();

		handler = new Handler(this);

		findViews();

		setListeners();

		// 设置版本号
		setAboutTitle();

	}

	/** 获取页面控件实例 **/
	private void findViews() {

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.about));

		tvVersionName = (TextView) this.findViewById(R.id.title_version);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		versionInfoLayout = (LinearLayout) findViewById(R.id.versionInfoLayout);

		checkNewLayout = (LinearLayout) findViewById(R.id.checkNewLayout);

	}

	private void setAboutTitle() {
		try {
			// versionName is filled whatever flags are passed, so GET_SIGNATURES has no effect on
			// the text shown.
			PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
			String versionName = packageInfo.versionName;
			// Example: versionName "2.1.0" gives the label " V2.1.0", with a leading space.
			String title = " V" + versionName;
			tvVersionName.setText(title);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("TAXI_PASSENGER", "获取本版本号出错！");
		}
	}

	/**
	 * 为控件设置事件监听器
	 */
	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 查看当前版本详细信息
		versionInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityAbout.this, CurVersionInfoActivity.class);
				startActivity(i);
			}
		});

		// 检测新版本
		checkNewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
	}

	// 检测更新
	public void checkVersion() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			// A check still running is interrupted so only one version lookup thread is started at
			// a time.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			// Passes this activity so the task can reach getHandler and setVersion, along with the
			// fixed tag "aboute".
			thread = new Thread(new GetVersionNowTask(this, "aboute"));
			thread.start();
		}
	}

	// 显示提示框
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		// Cancel only closes the dialog; the lookup thread keeps running and its reply is still
		// handled.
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
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			closeProgressDialog();
			// Code 10000 shows the text that SMresultEnum maps to 10000.
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 20005:
			closeProgressDialog();
			if (getVersion() != null) {
				try {
					PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
					String curVersionName = packageInfo.versionName;
					String version = getVersion().getVersionNo();// 服务器当前版本号
					// The break inside this try leaves the switch, so no comparison runs on an
					// empty server version.
					if (CommMethod.isEmpty(version)) {
						myApp.displayToast("无法获取版本信息，请稍后再试。");
						break;
					}

					Log.d("TAXI_PASSENGER", "curVersionName-==" + curVersionName);
					Log.d("TAXI_PASSENGER", "version-==" + version);

					// A result of zero or more is treated as already current. A negative result
					// opens NewVersionActivity with the Version serialized under the key
					// "version".
					if (CommMethod.compareVersion(curVersionName, version) >= 0) {
						myApp.displayToast("已经是最新版本。");
					} else {
						Intent i = new Intent(this, NewVersionActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("version", getVersion());
						i.putExtras(b);
						startActivity(i);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Log.d("TAXI_PASSENGER", "获取本版本号出错！");
				} catch (NumberFormatException e) {
					myApp.displayToast("无法获取版本信息，请稍后再试。");
				}
			}

			break;
		}

		return false;
	}

}
