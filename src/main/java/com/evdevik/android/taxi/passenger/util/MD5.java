/*
 * Delegates to MD5Util.getMD5String, giving the same 32-character lowercase hex digest of the
 * UTF-8 bytes.
 */
package com.evdevik.android.taxi.passenger.util;

/**
 * 密码等字段的MD5串
 */
public class MD5 {

	public static String makeMD5Str(String str) {
		return MD5Util.getMD5String(str);
	}
}
