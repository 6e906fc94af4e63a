package com.example.util;

import android.content.Context;
import android.view.WindowManager;

import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * The current window's measures, read again after a configuration change.
 */
public class WindowUtil {

	/** Pixels per density-independent pixel in the current configuration. */
	public static float computeScaleRatio() {
		return MyApp.getAppContext().getResources().getDisplayMetrics().density;
	}

	/** The screen's rotation now, one of Surface.ROTATION_0/90/180/270. */
	public static int computeWindowRotation() {
		WindowManager wm = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}
}
