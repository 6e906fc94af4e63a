package cn.jpush.android.api;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the JPush client API (cn.jpush.android.api.JPushInterface). There is no push server
 * here: the registration id is made on first use and kept in the app's SharedPreferences (file
 * "jpush", apart from the app's own prefs, so a logout that clears those keeps it), and the other
 * calls only report themselves in debug mode. Only the members the app calls.
 */
public class JPushInterface {

	private static final String TAG = "JPush";
	private static final String PREFS = "jpush";
	private static final String KEY_REGISTRATION_ID = "registrationID";

	private static volatile boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Registers the device: from here on getRegistrationID answers the kept id. */
	public static void init(Context context) {
		debug("init, registrationID " + getRegistrationID(context));
	}

	public static void resumePush(Context context) {
		debug("resumePush " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		debug("onPause " + context.getClass().getSimpleName());
	}

	/** The device's registration id: 19 hex digits, made once and kept. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			StringBuilder sb = new StringBuilder();
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < 19; i++) {
				sb.append(Character.forDigit(random.nextInt(16), 16));
			}
			id = sb.toString();
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	private static void debug(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
