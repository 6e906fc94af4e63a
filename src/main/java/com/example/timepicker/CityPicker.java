/*
 * Shows one scrolling wheel of strings and reports the chosen entry to a listener. initData puts
 * the given array in an ArrayWheelAdapter on the injected wheel and adds a scroll listener. Each
 * scroll end posts a message to mHandler, which reads the wheel's current index through
 * getCurentData and passes the matching string to cityPickerListener. initData must run before any
 * scroll or getCurentData call, since both use mAdapterCity.
 */
package com.example.timepicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.example.base.BaseLayout;
import com.example.scroll.ScrollableView;
import com.example.wheel.WheelView;
import com.example.wheel.adapter.ArrayWheelAdapter;
import com.example.wheel.adapter.WheelAdapter;
import com.evdevik.android.taxi.passenger.R;
import com.umeng.socialize.utils.Log;

import net.tsz.afinal.annotation.view.ViewInject;

public class CityPicker extends BaseLayout {
	
	private static final int MSG_TIME_PICKED = 0;
	public CityPickerListener cityPickerListener;
		@ViewInject(id = R.id.wheel_view_city)
		public WheelView mWheelCity;
		public WheelAdapter mAdapterCity;


	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Uses the wheel's current value as an index into the adapter, so with items {A, B, C} and
	 * value 1 it returns B; throws if initData has not set mAdapterCity.
	 */
	public String getCurentData(){
		Log.d("mWheelProvince.getCurrentValue()"+ mWheelCity.getCurrentValue());
		return mAdapterCity.getItem(mWheelCity.getCurrentValue());
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.city_picker_layout;
	}

	@Override
	protected void onInit() {
		
	}
	public void initData(String [] provinceArray)
	{

		mAdapterCity = new ArrayWheelAdapter(provinceArray);
		mWheelCity.setAdapter(mAdapterCity);
		
		ScrollableView.ScrollListener scrollListener = createScrollListener();
		mWheelCity.setScrollListener(scrollListener);
		// Calls the selection hook once for the initial state, with no view.
		onSelected(null);
	}
	
	private ScrollableView.ScrollListener createScrollListener() {
		return new ScrollableView.ScrollListener() {
			
			@Override
			public void onScrollEnd(View view) {
				onSelected(view);
				// Removing any pending pick before sending leaves at most one queued, so several
				// quick scroll ends give the listener a single call.
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessage(MSG_TIME_PICKED);
			}
		};
	}
	
	public void onSelected(View view) {
		Log.d("onSelected##");
	}

	/**
	 * The no-argument constructor ties it to the creating thread's looper; the listener gets the
	 * wheel value at handling time, not at scroll end.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_PICKED:
				
				if(cityPickerListener != null)
				{
					cityPickerListener.onPick(getCurentData());
				}
				break;
				
			default:
				break;
			}
		};
	};
	private void buildAdapters() {
		String provinceArray[] = {
                "安庆",           
                "蚌埠",           
                "巢湖",           
                "池州",           
                "滁州",         
                "阜阳",           
                "合肥",           
                "淮北",           
                "淮南",           
                "黄山",           
                "六安",           
                "马鞍山",         
                "宿州",           
                "铜陵",           
                "芜湖",           
                "宣城",           
                "亳州"

		};
		// Assigns the adapter from a fixed array without calling setAdapter, so the wheel is
		// unchanged.
		mAdapterCity = new ArrayWheelAdapter(provinceArray);
	}
	public interface CityPickerListener{
		public void onPick(String curentData);
	}
	public void setCityPickerListener(CityPickerListener cityPickerListener){
		this.cityPickerListener=cityPickerListener;
	}
}
