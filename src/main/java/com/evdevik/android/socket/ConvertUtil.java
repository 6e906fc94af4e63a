/*
 * Builds and takes apart dispatch messages written as hex strings. convert turns field values into
 * fixed-width or 00-terminated hex fields. replace7E7d and unescape add and remove the byte
 * escaping around the 7E frame marker, and Xor gives the one-byte check code. stringToByte,
 * encodeHex, hexToStringGBK and end00StringToArray convert between hex text, bytes and GBK text.
 * All methods are static and share only the charset name and the hex digit table.
 */
package com.evdevik.android.socket;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 调度中心报文的十六进制转换。报文在组包时是十六进制字符串（两个字符一个字节），各字段由convert生成：
 * <ul>
 * <li>类型1 号码（账号）：数字原样作为十六进制字符（BCD），补"0"到len个字符；</li>
 * <li>类型2 数字串（时间yyMMddHHmmss、文件ID）：同类型1；</li>
 * <li>类型3 经纬度：度数乘600000取整，写成十六进制，补"0"到len个字符（ThreadManager按同样的单位解析）；</li>
 * <li>类型4 文字：GBK编码的十六进制；len大于0时补"00"到len个字符，len为0时为变长字段，以"00"字节结尾
 * （ThreadManager用end00StringToArray拆分）。</li>
 * </ul>
 * 空值（null或""）得到全零的定长字段，或只有结尾"00"的变长字段。
 */
public class ConvertUtil {

	/**
	 * Text fields are both encoded and decoded with this charset, so the two directions must agree
	 * on it.
	 */
	private static final String CHARSET = "GBK";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 类型1、2、3在左边补零（右对齐），类型4在右边补零
	 */
	public static String convert(String value, int len, int type) {
		return convert(value, len, type, type != 4);
	}

	/**
	 * @param len 字段宽度（十六进制字符数），0为变长
	 * @param type 1号码，2数字串，3经纬度，4 GBK文字
	 * @param padLeft true时零补在左边，false时补在右边
	 */
	public static String convert(String value, int len, int type, boolean padLeft) {
		String v = value == null ? "" : value.trim();
		String hex;
		switch (type) {
		case 1:
		case 2:
			hex = v;
			break;
		case 3:
			// Example: "116.5" times 600000 is 69900000, which is hex 42A96E0; with len 8 it is
			// padded to "042A96E0".
			hex = v.length() == 0 ? "" : Long.toHexString(Math.round(Double.parseDouble(v) * 600000)).toUpperCase();
			break;
		case 4:
			hex = encodeHex(gbk(v));
			// With len 0 the field skips padding and truncation and ends with a 00 byte; an empty
			// value yields just "00".
			if (len == 0) {
				return hex + "00";
			}
			break;
		default:
			throw new IllegalArgumentException("convert type " + type);
		}
		// A fixed field always comes out exactly len characters long: longer hex is cut from the
		// right end, shorter hex is filled with zeros.
		if (hex.length() > len) {
			return hex.substring(0, len);
		}
		StringBuilder zeros = new StringBuilder();
		for (int i = hex.length(); i < len; i++) {
			zeros.append('0');
		}
		// Example: convert("123", 6, 1) gives "000123", while a type 4 value gets its zeros on the
		// right.
		return padLeft ? zeros + hex : hex + zeros;
	}

	/**
	 * 转义：字节7E写成7D02，字节7D写成7D01（按字节，即每两个十六进制字符）
	 */
	public static String replace7E7d(String hex) {
		StringBuilder sb = new StringBuilder();
		// Stepping one byte (two characters) at a time keeps a 7 and an E that belong to two
		// different bytes, as in "A7E1", from being taken as 7E.
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			String b = hex.substring(i, i + 2);
			if (b.equalsIgnoreCase("7E")) {
				sb.append("7D02");
			} else if (b.equalsIgnoreCase("7D")) {
				sb.append("7D01");
			} else {
				sb.append(b);
			}
		}
		return sb.toString();
	}

	/**
	 * 还原转义：7D02还原为7E，7D01还原为7D。收到的报文去掉两端7E后用它还原，校验码仍在最后一个字节。
	 */
	public static String unescape(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			String b = hex.substring(i, i + 2);
			// Only a 7D followed by one more whole byte can start an escape pair; a 7D followed by
			// anything other than 02 or 01 is copied unchanged.
			if (b.equalsIgnoreCase("7D") && i + 3 < hex.length()) {
				String next = hex.substring(i + 2, i + 4);
				if (next.equals("02")) {
					sb.append("7e");
					i += 2;
					continue;
				} else if (next.equals("01")) {
					sb.append("7d");
					i += 2;
					continue;
				}
			}
			sb.append(b);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节
	 */
	public static byte[] stringToByte(String hex) {
		// Integer division drops an odd trailing character.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 所有字节的异或，作为一个字节的校验码返回
	 */
	public static byte[] Xor(byte[] bytes) {
		byte check = 0;
		for (byte b : bytes) {
			// The XOR of an empty array is 0; for example 01, 02 and 04 give 07.
			check ^= b;
		}
		return new byte[] { check };
	}

	/**
	 * 字节转大写十六进制字符串
	 */
	public static String encodeHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The 0x0F mask after the shift keeps a negative byte's sign extension out of the
			// index, so byte 0xC4 gives "C4".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * GBK文字字段的十六进制转字符串，去掉补位的00字节
	 */
	public static String hexToStringGBK(String hex) {
		byte[] bytes = stringToByte(hex);
		int end = bytes.length;
		// Trailing zero bytes are the padding added by convert type 4, so they are dropped before
		// decoding; an all-zero field gives "".
		while (end > 0 && bytes[end - 1] == 0) {
			end--;
		}
		try {
			return new String(bytes, 0, end, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把连续的变长字段（各以00字节结尾）拆成各字段的十六进制串，保留空字段以免后面的字段错位；
	 * 最后没有结尾00的部分也算一个字段
	 */
	public static List<String> end00StringToArray(String hex) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		// Example: "414200004300" gives ["4142", "", "43"]; the second 00 closes an empty field,
		// and nothing is left after the last 00.
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			if (hex.substring(i, i + 2).equals("00")) {
				list.add(hex.substring(start, i));
				start = i + 2;
			}
		}
		if (start < hex.length()) {
			list.add(hex.substring(start));
		}
		return list;
	}

	private static byte[] gbk(String s) {
		try {
			return s.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
