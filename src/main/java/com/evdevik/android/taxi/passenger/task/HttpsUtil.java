/*
 * Posts a query string to a URL as UTF-8 through StreamUtil.post and returns the trimmed reply.
 * Any IOException is turned into the literal string "error".
 */
package com.evdevik.android.taxi.passenger.task;

import android.util.Log;

import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.io.IOException;

/**
 * 向api_https_url提交查询串（POST正文），返回应答正文；任何失败返回"error"
 */
public class HttpsUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(HttpsUtil.class);

	public static String sendHttpsReturnString(String url, String query) {
		try {
			// A real server reply of "error" and a network failure both reach the caller as the
			// same string.
			return StreamUtil.post(url, query, "utf-8").trim();
		} catch (IOException e) {
			Log.w(LOGTAG, "POST " + url + " failed: " + e);
			return "error";
		}
	}
}
