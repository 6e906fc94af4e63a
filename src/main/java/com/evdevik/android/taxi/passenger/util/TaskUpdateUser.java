/*
 * Runnable that sends the account fields cached in the application to the server's update call;
 * the call's result is ignored and any failure is only printed.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.evdevik.android.taxi.passenger.activity.ActivityAccount;

public class TaskUpdateUser implements Runnable, Constant {
	
	Context mContext;
	ActivityAccount activityAccount;
	private String[] account;
	MyApp myApp;
	
	public TaskUpdateUser(Context context) {
		this.mContext = context;
		this.activityAccount = (ActivityAccount) mContext;
		this.myApp = (MyApp) activityAccount.getApplication();
		// The array is read once here, so later changes to the cached account are not sent; an
		// array too short for indexes 1, 7, 8 and 0 throws inside run and is caught there.
		this.account = myApp.getAccount();
		Log.d("TAXI_PASSENGER", "Thread TaskRegister started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			try {
				// 调用接口
				JTJClient jtjClient = new JTJClient();
				jtjClient.updateAccount(account[1],account[7], account[8],account[0]);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
