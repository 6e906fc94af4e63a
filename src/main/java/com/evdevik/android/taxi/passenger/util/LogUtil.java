package com.evdevik.android.taxi.passenger.util;

/**
 * 日志标签
 */
public class LogUtil {

	private static final String PREFIX = "TAXI_";

	// Android log tags longer than 23 characters are refused on older systems.
	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = PREFIX + cls.getSimpleName();
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
