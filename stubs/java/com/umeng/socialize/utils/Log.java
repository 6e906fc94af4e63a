package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's logger (com.umeng.socialize.utils.Log): writes to the
 * Android log under the SDK's tag. Only the members the app calls.
 */
public class Log {

	private static final String TAG = "com_umeng_socialize";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
