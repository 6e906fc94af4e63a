/*
 * Parses the service city list from a '#'-separated text reply, fetched with StreamUtil.get. It
 * also offers small checks for phone numbers, gender from an account type code, and user type from
 * a chat-account suffix.
 */
package com.evdevik.android.taxi.passenger.util;

import android.util.Log;

import com.evdevik.android.taxi.passenger.entity.City;
import com.evdevik.android.taxi.passenger.entity.Province;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表、手机号校验、用户类型代码
 */
public class MyUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(MyUtil.class);

	/**
	 * 从url取服务城市列表。应答与MyApp缓存editorCity的格式相同：
	 * "省名,省ID,城市名,城市ID,IP,端口#..."；失败返回null
	 */
	public static List<City> getCityList(String url) {
		try {
			String body = new String(StreamUtil.get(url), "utf-8").trim();
			List<City> list = new ArrayList<City>();
			// Each record needs six comma-separated fields. Shorter records are skipped silently,
			// and extra fields are ignored. For example, "P,3,C,12,host,6222" yields City 12 named
			// C in province 3.
			for (String item : body.split("#")) {
				String[] f = item.trim().split(",");
				if (f.length < 6) {
					continue;
				}
				Province province = new Province();
				province.setName(f[0]);
				province.setId(Integer.valueOf(f[1].trim()));
				// Ids, host and port are trimmed, but names are not. One unparsable id turns the
				// whole result into null, not just that entry.
				list.add(new City(Integer.valueOf(f[3].trim()), f[2], f[4].trim(), f[5].trim(), province));
			}
			return list;
		} catch (IOException e) {
			Log.w(LOGTAG, "city list " + url + " failed: " + e);
			// null signals failure. An empty reply instead yields an empty list, because the
			// single empty record is skipped.
			return null;
		} catch (NumberFormatException e) {
			Log.w(LOGTAG, "city list " + url + " bad id: " + e);
			return null;
		}
	}

	/**
	 * 11位手机号，1开头、第二位3-9
	 */
	public static boolean isValidatePhoneNum(String phoneNum) {
		// Exactly 11 digits: 1, then 3 to 9, then nine more. A "+86" prefix, spaces or dashes fail
		// the match.
		return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
	}

	/**
	 * 账户类型代码（如默认的"00"）的第一位是性别：0男，1女
	 */
	public static boolean isMale(String type) {
		// Any code not starting with "1" counts as male, including an empty string.
		return !type.startsWith("1");
	}

	/**
	 * 聊天账号后缀转用户类型：p乘客为"1"，d司机为"2"（ActivityFormClient的反向映射："1"→p，其它→d）
	 */
	public static String getUserType(String suffix) {
		// Any suffix other than "p", including null, maps to "2".
		return "p".equals(suffix) ? "1" : "2";
	}
}
