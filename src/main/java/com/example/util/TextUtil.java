package com.example.util;

import com.evdevik.android.taxi.passenger.util.MyApp;

public class TextUtil {

	/** True for null and for a string of white space only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The app's string array resource resId. */
	public static String[] getStringArray(int resId) {
		return MyApp.getAppContext().getResources().getStringArray(resId);
	}
}
