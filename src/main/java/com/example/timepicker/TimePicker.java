/*
 * A date-and-time picker made of three WheelViews injected from R.layout.time_picker_layout: a day
 * offset from today, an hour from 00 to 23 and a minute from 00 to 59. All three share one scroll
 * listener, which queues a message on mHandler. The handler then reads the wheels and passes a
 * DateTime to the listener.
 */
package com.example.timepicker;

import java.util.Calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.example.base.BaseLayout;
import com.example.scroll.ScrollableView;
import com.example.util.TextUtil;
import com.example.wheel.WheelView;
import com.example.wheel.adapter.ArrayWheelAdapter;
import com.example.wheel.adapter.WheelAdapter;
import com.evdevik.android.taxi.passenger.R;

import datetime.DateTime;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Three wheels: the day (R.array.time_picker_date, counted from today: the first item is today),
 * the hour and the minute. When a wheel comes to rest the listener gets the time they show.
 */
public class TimePicker extends BaseLayout {

	private static final int MSG_TIME_PICKED = 0;
	private TimePickerListener mTimePickerListener;
	/**
	 * The injected fields have no initializers; those would run after the BaseLayout constructor
	 * and overwrite the views it set.
	 */
	@ViewInject(id = R.id.wheel_view_date)
	private WheelView mWheelDate;
	@ViewInject(id = R.id.wheel_view_hour)
	private WheelView mWheelHour;
	@ViewInject(id = R.id.wheel_view_minute)
	private WheelView mWheelMinute;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.time_picker_layout;
	}

	@Override
	protected void onInit() {
		mWheelDate.setAdapter(new ArrayWheelAdapter(TextUtil.getStringArray(R.array.time_picker_date)));
		mWheelHour.setAdapter(numbers(24));
		mWheelMinute.setAdapter(numbers(60));
		// mHandler is assigned only after the BaseLayout constructor, and so onInit, has returned.
		// The listener reads it only when a wheel settles, by which time it is set.
		ScrollableView.ScrollListener scrollListener = new ScrollableView.ScrollListener() {
			@Override
			public void onScrollEnd(View view) {
				// One pick for a burst of scroll ends, read when the handler runs.
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessage(MSG_TIME_PICKED);
			}
		};
		mWheelDate.setScrollListener(scrollListener);
		mWheelHour.setScrollListener(scrollListener);
		mWheelMinute.setScrollListener(scrollListener);
	}

	private static WheelAdapter numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// Padded to two digits, so 5 gives "05". The index equals the value, so a wheel's
			// current index is the hour or minute itself.
			items[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		return new ArrayWheelAdapter(items);
	}

	/** The time the wheels show now. */
	public DateTime getDateTime() {
		Calendar day = Calendar.getInstance();
		// Calendar rolls the month and year over, so January 31 plus one day gives February 1.
		day.add(Calendar.DAY_OF_MONTH, mWheelDate.getCurrentValue());
		// Calendar months count from 0, hence the + 1.
		return new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH),
				mWheelHour.getCurrentValue(), mWheelMinute.getCurrentValue());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIME_PICKED && mTimePickerListener != null) {
				mTimePickerListener.onPick(getDateTime());
			}
		}
	};

	public interface TimePickerListener {
		public void onPick(DateTime time);
	}

	public void setTimePickerListener(TimePickerListener timePickerListener) {
		this.mTimePickerListener = timePickerListener;
	}
}
