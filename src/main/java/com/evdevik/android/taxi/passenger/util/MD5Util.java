/*
 * Computes an MD5 digest of UTF-8 text as lowercase hex. It also signs a parameter string by
 * appending a key before hashing.
 */
package com.evdevik.android.taxi.passenger.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制字符串
 */
public class MD5Util {

	public static String getMD5String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "%02x" on b & 0xFF pads each byte to two digits, so 0x0A becomes "0a" and the 16
				// digest bytes always yield 32 characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked because every Java platform is
			// required to support MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 请求参数签名：参数值后接服务器下发的md5key（getSysParams.faces），再取MD5。
	 * Without a key from the server (getSysParams not fetched yet) the key part is empty.
	 */
	public static String getParamsMd5(String params, String md5Key) {
		return getMD5String(params + (md5Key == null ? "" : md5Key));
	}
}
