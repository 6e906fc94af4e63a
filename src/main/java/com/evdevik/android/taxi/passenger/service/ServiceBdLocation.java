/*
 * Runs two background jobs. onCreate starts a thread that builds and starts the socket
 * ThreadManager, then publishes it in the static field under the service's lock. onStartCommand
 * starts, at most once, a thread that checks every second whether the app's process is in the
 * foreground and passes the result to MyApp.setBackground. onDestroy sets isStop, which ends the
 * polling loop and stops the socket manager, whichever thread publishes it last.
 */
package com.evdevik.android.taxi.passenger.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evdevik.android.socket.ThreadManager;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 监测程序前后台状态的服务类
 *
 */
public class ServiceBdLocation extends Service implements Constant {

	private static final String TAG = "ServiceBdLocation";

	MyApp myApp;
	private ActivityManager activityManager;
	private String packageName;

	/**
	 * Volatile so that the polling and socket threads see the stop request set by onDestroy.
	 */
	private volatile boolean isStop = false;

	private boolean isPolling = false;


	public static ThreadManager getSocketThreadManager() {
		return socketThreadManager;
	}

	public void setSocketThreadManager(ThreadManager socketThreadManager) {
		ServiceBdLocation.socketThreadManager = socketThreadManager;
	}


	public static ThreadManager socketThreadManager;

	@Override
	public void onCreate() {
		myApp = (MyApp) getApplication();

		new Thread() {
			public void run() {
				// The dispatch socket: the constructor connects, so not on the main thread.
				ThreadManager threadManager = new ThreadManager(ServiceBdLocation.this);
				threadManager.start();
				// This block and stopSocket share the service's monitor, so a destroy that arrives
				// before the manager exists is not lost: either onDestroy stops the published
				// manager, or this block sees isStop and stops it.
				synchronized (ServiceBdLocation.this) {
					setSocketThreadManager(threadManager);
					if (isStop) {
						stopSocket();
					}
				}
			}
		}.start();

	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"-----------------ServiceBdLocation  onStartCommand()");
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		System.out.println("启动服务");
		// Later start commands return here, so only one polling thread runs.
		if (isPolling) {
			return START_STICKY;
		}
		isPolling = true;
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						Thread.sleep(1000);
						if (isAppOnForeground()) {
							myApp.setBackground(false);
						}else {
							myApp.setBackground(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop=true;
		stopSocket();
	}

	public boolean isAppOnForeground() {//判断程序是否在前台运行
		boolean isOnForeground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses
				= activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess :
					appProcesses) {
				if (appProcess.processName.equals(packageName)) {
					if (appProcess.importance
							== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isOnForeground = true;
						break;
					}
				}
			}
		}
		return isOnForeground;
	}

	private synchronized void stopSocket() {
		Log.d(TAG,"-----------------ServiceBdLocation stopSocket");
		if (socketThreadManager != null) {
			socketThreadManager.stop();
			socketThreadManager=null;
		}else {
			Log.d(TAG,"-----------------ServiceBdLocation socketThreadManager is null");
		}
	}
}
