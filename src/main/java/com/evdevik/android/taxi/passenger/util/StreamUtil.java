/*
 * Blocking HTTP helpers on HttpURLConnection with 10-second connect and 30-second read timeouts.
 * get returns raw bytes, post sends an already-encoded form body and decodes the reply, and the
 * map-based variants encode parameters before delegating to post. Each request disconnects in
 * finally, and any status other than 200 becomes an IOException, which the last variant turns into
 * null. The calls block, so callers run them off the main thread, as AsyncImageLoader does.
 */
package com.evdevik.android.taxi.passenger.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 流读取与HTTP的GET、表单POST
 */
public class StreamUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(StreamUtil.class);
	/**
	 * Timeouts in milliseconds: 10 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 读出输入流的全部字节并关闭流
	 */
	public static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until read returns -1. The finally block closes the stream
			// even if a read throws.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * GET，返回应答正文的全部字节；HTTP状态不是200时抛出IOException
	 */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, such as 201 or 404, throws before the body is read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST已按表单编码的正文（如"a=1&b=2"），返回服务器应答正文；HTTP状态不是200时抛出IOException
	 */
	public static String post(String url, String body, String encoding) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			// The body must be written and the stream closed before getResponseCode, which sends
			// the request and reads the status.
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(encoding));
			os.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			// The reply is decoded with the same encoding as the request, whatever charset the
			// server declares.
			return new String(read(conn.getInputStream()), encoding);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以表单方式POST参数，返回服务器应答正文；HTTP状态不是200时抛出IOException
	 */
	public static String sendHttpClientPOSTRequestString(String url, Map<String, String> params, String encoding)
			throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are written in the map's iteration order. A null value becomes "name=" with
		// nothing after it, so {a="1 2", b=null} encodes as "a=1+2&b=".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
			if (entry.getValue() != null) {
				body.append(URLEncoder.encode(entry.getValue(), encoding));
			}
		}
		return post(url, body.toString(), encoding);
	}

	/**
	 * 同上，失败（网络错误或HTTP状态不是200）时返回null
	 */
	public static String sendHttpClientPOSTRequestString4ReturnId(String url, Map<String, String> params,
			String encoding) {
		// Any IOException becomes null, including an unsupported encoding name, since
		// UnsupportedEncodingException is an IOException.
		try {
			return sendHttpClientPOSTRequestString(url, params, encoding);
		} catch (IOException e) {
			Log.w(LOGTAG, "POST " + url + " failed: " + e);
			return null;
		}
	}
}
