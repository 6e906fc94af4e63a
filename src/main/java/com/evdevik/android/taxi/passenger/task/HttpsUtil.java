package com.evdevik.android.taxi.passenger.task;

import android.util.Log;

import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向api_https_url提交查询串（POST正文），返回应答正文；任何失败返回"error"
 */
public class HttpsUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(HttpsUtil.class);

	public static String sendHttpsReturnString(String url, String query) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("utf-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(LOGTAG, "HTTP " + conn.getResponseCode() + " " + url);
				return "error";
			}
			return new String(StreamUtil.read(conn.getInputStream()), "utf-8").trim();
		} catch (IOException e) {
			Log.w(LOGTAG, "POST " + url + " failed: " + e);
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
