/*
 * Groups stateless static helpers for text, dates, money, map distance and pinyin initials. Date
 * and number formatters are created fresh on each call, so no formatter instance is shared between
 * threads. The date label and window checks read the device clock and default time zone.
 */
package com.evdevik.android.taxi.passenger.util;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用方法：空串判断、日期与金额格式化、两点距离、拼音首字母
 */
public class CommMethod {

	/**
	 * Milliseconds in 24 hours, 86,400,000. The long literal keeps the multiplication out of int
	 * range.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * null或只含空白为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按pattern格式化日期；日期为null时返回""
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is created per call because instances of that class are not
		// thread-safe. Locale.CHINA fixes how locale-dependent pattern letters are rendered.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 按pattern解析日期；格式不符或为空时返回null
	 */
	public static Date convertStrToDate(String str, String pattern) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			// DateFormat.parse(String) needs only a matching prefix, so trailing text after a
			// valid date is ignored rather than rejected.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 日期部分：yyyy-MM-dd
	 */
	public static String convertDateToStr(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * 显示用时间：今天/明天/后天 HH:mm，其它日期 MM月dd日 HH:mm
	 */
	public static String getDateStr(Date date) {
		if (date == null) {
			return "";
		}
		String time = formatDate(date, "HH:mm");
		// daysBetween compares calendar days, not 24-hour spans. At 23:50, an event at 00:10 the
		// next day gives 1 and "明天 00:10". Past dates give negative counts and fall through to the
		// month-day format.
		long days = daysBetween(new Date(), date);
		if (days == 0) {
			return "今天 " + time;
		} else if (days == 1) {
			return "明天 " + time;
		} else if (days == 2) {
			return "后天 " + time;
		}
		return formatDate(date, "MM月dd日 HH:mm");
	}

	/**
	 * 从date到now经过的整天数
	 */
	public static int getDayFromNow(Date now, Date date) {
		// Integer division truncates, so 47 hours gives 1. A date later than now gives zero or a
		// negative result.
		return (int) ((now.getTime() - date.getTime()) / DAY_MILLIS);
	}

	/** 逐段比较版本号，如1.10高于1.9 */
	public static int compareVersion(String a, String b) {
		// Each segment must parse as an int or NumberFormatException is thrown. Missing segments
		// count as 0, so "1.0" equals "1". For "1.10" against "1.9", 10 > 9 returns 1.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 当前时间是否在[begin, end]之内（yyyy-MM-dd HH:mm）；end早于begin时视为跨过午夜，如22:00到06:00
	 */
	public static boolean isInDates(String begin, String end) {
		Date b = convertStrToDate(begin, "yyyy-MM-dd HH:mm");
		Date e = convertStrToDate(end, "yyyy-MM-dd HH:mm");
		if (b == null || e == null) {
			return false;
		}
		Date now = new Date();
		// When end is earlier than begin, the window wraps past midnight. With begin 22:00 and end
		// 06:00 of the same day, 23:00 and 05:00 are inside and 12:00 is not.
		if (e.before(b)) {
			return !now.before(b) || !now.after(e);
		}
		// The normal window includes both endpoints, because "not before" and "not after" each
		// admit equality.
		return !now.before(b) && !now.after(e);
	}

	/**
	 * 金额：正数，最多两位小数
	 */
	public static boolean isMoney(String str) {
		// The regex rejects signs, exponents and a leading dot. The > 0 check then rejects "0" and
		// "0.00". "1.5" passes and "1.555" fails.
		return str != null && str.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(str) > 0;
	}

	/**
	 * 按pattern格式化数值，pattern为null时保留两位小数
	 */
	public static String convertMoneyString(double money, String pattern) {
		// The default pattern always prints two decimals and at least one integer digit: 3 gives
		// "3.00" and 0.5 gives "0.50". DecimalFormat rounds half-even by default.
		return new DecimalFormat(pattern == null ? "####0.00" : pattern).format(money);
	}

	/**
	 * 保留一位小数，如1500米/1000得"1.5"
	 */
	public static String convertMoney1StringCN(double money) {
		return new DecimalFormat("####0.0").format(money);
	}

	/**
	 * 两个经纬度点之间的距离（米）
	 */
	public static double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		// Flat-earth approximation with the radius in metres. East-west and north-south offsets
		// are combined by Pythagoras, which suits short distances.
		double defR = 6370693.5; // 地球半径
		double ew1 = Math.toRadians(lon1);
		double ns1 = Math.toRadians(lat1);
		double ew2 = Math.toRadians(lon2);
		double ns2 = Math.toRadians(lat2);
		double dew = ew1 - ew2;
		// 跨东经和西经180度时调整
		if (dew > Math.PI) {
			dew = 2 * Math.PI - dew;
		} else if (dew < -Math.PI) {
			dew = 2 * Math.PI + dew;
		}
		// The east-west arc is scaled by the cosine of the first point's latitude, because
		// meridians converge toward the poles. The north-south arc uses the latitude difference
		// directly.
		double dx = defR * Math.cos(ns1) * dew;
		double dy = defR * (ns1 - ns2);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 汉字拼音首字母（小写），按GB2312一级汉字的拼音分区求得；其它字符原样保留
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(headChar(c));
		}
		return sb.toString();
	}

	// First GB2312 code of each initial letter's block among the level-1 characters (sorted by
	// pinyin), with the end of the level-1 area last. I, U and V start no syllable.
	private static final int[] GB_BLOCK_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
			0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * Letters line up index by index with GB_BLOCK_START. The start table has one more entry, the
	 * closing bound, so GB_BLOCK_START[i + 1] below stays in range; edits must keep that length
	 * difference.
	 */
	private static final char[] GB_BLOCK_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static char headChar(char c) {
		// ASCII, including digits and upper-case letters, is returned unchanged without encoding.
		if (c < 0x80) {
			return c;
		}
		byte[] gb;
		try {
			// String.getBytes substitutes a single replacement byte for characters GB2312 cannot
			// map. The length check below then returns those characters unchanged.
			gb = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (gb.length != 2) {
			return c;
		}
		// The two bytes are combined big-endian, and & 0xFF undoes Java's sign extension of bytes.
		// For example, bytes 0xC0 and 0xB5 give 0xC0B5 rather than a negative number.
		int code = ((gb[0] & 0xFF) << 8) | (gb[1] & 0xFF);
		for (int i = 0; i < GB_BLOCK_LETTER.length; i++) {
			// Ranges are half-open. A code below the first start or at or above the last bound
			// matches none and falls through to return c unchanged.
			if (code >= GB_BLOCK_START[i] && code < GB_BLOCK_START[i + 1]) {
				return GB_BLOCK_LETTER[i];
			}
		}
		return c;
	}

	private static long daysBetween(Date from, Date to) {
		// Rounding instead of truncating absorbs a 23- or 25-hour day at daylight-saving changes,
		// so midnight-to-midnight differences stay whole days.
		return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
	}

	private static long startOfDay(Date date) {
		// Uses the default time zone, so "today" follows the device's local calendar.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
