/*
 * Checks for a newer app version through JTJClient. It logs in with the installed version name and
 * account, compares the version found in the reply with the installed one, and on a mismatch
 * requests an update address, which it stores on MyApp. The result goes to the handler of
 * Activity01 or ActivityHelp. The codes are 15 by default, 16 when the stored address contains
 * "apk", and 28 when the versions match.
 */
package com.evdevik.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.activity.Activity01;
import com.evdevik.android.taxi.passenger.activity.ActivityHelp;

/*
 * 调取接口检查app是否有更新
 */
public class ChkNewEditionTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	int currentVersionNo;
	String currentVersionName;

	/**
	 * Creating the task clears the remote file MD5 on the application object right away, before
	 * run() is ever called.
	 */
	public ChkNewEditionTask(Context context) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();

		myApp.setRemoteFileMD5String(null);
		try {
			// If the package lookup fails, currentVersionName stays null and is passed to login as
			// null.
			PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
			currentVersionNo = packageInfo.versionCode;
			currentVersionName = packageInfo.versionName;
			Log.d("TAXI_PASSENGER", "122232######currentVersionNo====" + currentVersionNo + "|versionName===" + currentVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("TAXI_PASSENGER", "获取本版本号出错！");
		}

		Log.d("TAXI_PASSENGER", "Thread ChkNewEditionTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		Message msg = new Message();
		msg.what = 15;

		try {
			Log.d("TAXI_PASSENGER", "---chkNewEditionTask----");

			String message = null;
			// connect remote server
			JTJClient JTJClient = new JTJClient();
			// 第一次连接出租车中心
			message = JTJClient.login(null, currentVersionName, myApp.getAccount()[1], myApp.getAccount()[2]);
			if (message != null) {
				// A reply without the LOGIN command marker leaves the code at 15.
				if (message.indexOf(MakeCMD.getCMD(MakeCMD.LOGIN)) > -1) {
					// The remote version is the text from five characters past the first "AA" up
					// to, but not including, the last two characters; for example, with "AA" at
					// index 3 in a 20-character reply, the result is substring(8, 18).
					String versionName = message.substring(message.indexOf("AA") + 5, message.length() - 2);
					// This local variable shadows the field and is re-read; if the lookup fails it
					// stays null, which leads to the else branch and code 28.
					String currentVersionName = null;

					try {
						PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
						currentVersionName = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					System.out.println("currentVersionName:" + currentVersionName + " versionName:" + versionName);
					if (currentVersionName != null && !currentVersionName.equals(versionName)) {
						// 版本不一致，获取版本更新地址
						message = JTJClient.getVersionUpdateAddress(null, currentVersionName + "", myApp.getAccount()[1], myApp.getAccount()[2]);
						if (message != null) {
							if (message.indexOf(MakeCMD.getCMD(MakeCMD.REMOTE_UPDATE)) > -1) {
								Log.d("TAXI_PASSENGER", "-------updateAddressMsg--------" + message);
								// The address runs from index 11 to one character before the end;
								// a reply shorter than 12 characters throws
								// StringIndexOutOfBoundsException, which is caught below, and 15
								// is sent.
								String updateAddress = message.substring(11, message.length() - 1);
								Log.d("TAXI_PASSENGER", "-------updateAddress--------" + updateAddress);
								// The address is stored even when it has no "apk"; in that case
								// the code stays 15.
								myApp.setRemoteUpdateVersionAddress(updateAddress);

								if (updateAddress.indexOf("apk") > -1) {
									msg.what = 16;
								}
							}
						}
					} else {

						msg.what = 28;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The handler is found by casting to Activity01 first and falling back to ActivityHelp
			// on ClassCastException, so the context must be one of these two activities.
			try {
				((Activity01) mContext).getHandler().sendMessage(msg);
			} catch (ClassCastException e) {
				((ActivityHelp) mContext).getHandler().sendMessage(msg);
			}
		}
	}

}
