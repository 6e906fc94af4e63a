/*
 * Formats Android Time values as strings: clock times as hours, minutes and seconds, and stored
 * timestamps as labels relative to today.
 */
package com.evdevik.android.taxi.passenger.im;

import android.text.format.Time;

/**
 * 时间格式化
 */
public class TimeRender 
{
	
	public  static String getDate(String stringDateFormat )
	{
		Time mTime = new Time();
		mTime.setToNow(); // 取得系统时间。
		return mTime.format(stringDateFormat);		
	}
	
	public  static String getDate() {
		return getDate("%H:%M:%S");		
	}
	
	public  static String getDate(Time time) {
		return time.format("%H:%M:%S");	
	}
	
	
	/**
	 * Expects epoch milliseconds as a decimal string and labels the date by its local day
	 * difference from today; yesterday gives day = -1 and "昨天 14:05", while three days ago falls
	 * through to the month-day form.
	 */
	public static String formatDate(String strLongTime){
		Time time = new Time();
		time.set(Long.parseLong(strLongTime));
		Time now = new Time();
		now.setToNow();
		
		int day= Time.getJulianDay(time.toMillis(false), time.gmtoff)- Time.getJulianDay(now.toMillis(false), now.gmtoff);
		
		if(day == 0)
		{
			return time.format("今天 %H:%M");
		}
		else if(day == -1)	
		{
			return time.format("昨天 %H:%M");
		}
		else if(day == -2)	
		{
			return time.format("前天 %H:%M");
		}
		else if(day == 1)
		{
			return time.format("明天 %H:%M");
		}
		else if(day == 2)
		{
			return time.format("后天 %H:%M");
		}
		else
		{
			return time.format("%m月%d日 %H:%M");
		}
	}

}
