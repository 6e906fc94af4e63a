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
	
	
	public static String formatDate(String strLongTime){
		Time tt1 = new Time();
		tt1.set(Long.parseLong(strLongTime));
		Time tt2 = new Time();
		tt2.setToNow();
		
		int day= Time.getJulianDay(tt1.toMillis(false), tt1.gmtoff)- Time.getJulianDay(tt2.toMillis(false), tt2.gmtoff);
		
		if(day-0==0)
		{
			return tt1.format("今天 %H:%M");
		}
		else if(day -(-1) == 0)	
		{
			return tt1.format("昨天 %H:%M");
		}
		else if(day -(-2) == 0)	
		{
			return tt1.format("前天 %H:%M");
		}
		else if(day -1==0)
		{
			return tt1.format("明天 %H:%M");
		}
		else if(day -2==0)
		{
			return tt1.format("后天 %H:%M");
		}
		else
		{
			return tt1.format("%m月%d日 %H:%M");
		}
	}

}
