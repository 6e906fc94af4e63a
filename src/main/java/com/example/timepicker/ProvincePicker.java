/*
 * Shows a wheel of strings and tells a listener which entry was chosen. initData fills an
 * ArrayWheelAdapter with the caller's array, sets it on the injected wheel and adds a scroll
 * listener. On each scroll end, a message to mHandler leads to getCurentData reading the wheel's
 * index, and provincePickerListener gets that string. getCurentData fails until initData has set
 * mAdapterProvince.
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

public class ProvincePicker extends BaseLayout {
	
	private static final int MSG_TIME_PICKED = 0;
	public ProvincePickerListener provincePickerListener;
		@ViewInject(id = R.id.wheel_view_province)
		public WheelView mWheelProvince;
		public WheelAdapter mAdapterProvince;


	public ProvincePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Returns the adapter item at the wheel's current index, e.g. index 2 of {A, B, C} gives C.
	 */
	public String getCurentData(){
		Log.d("mWheelProvince.getCurrentValue()"+ mWheelProvince.getCurrentValue());
		return mAdapterProvince.getItem(mWheelProvince.getCurrentValue());
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.province_picker_layout;
	}

	@Override
	protected void onInit() {
		
	}
	public void initData(String [] provinceArray)
	{

		mAdapterProvince = new ArrayWheelAdapter(provinceArray);
		mWheelProvince.setAdapter(mAdapterProvince);
		
		ScrollableView.ScrollListener scrollListener = createScrollListener();
		mWheelProvince.setScrollListener(scrollListener);
		// Runs the hook once with a null view for the first state.
		onSelected(null);
	}
	
	private ScrollableView.ScrollListener createScrollListener() {
		return new ScrollableView.ScrollListener() {
			
			@Override
			public void onScrollEnd(View view) {
				onSelected(view);
				// Clearing a queued pick before sending keeps at most one pending, so rapid scroll
				// ends collapse into one callback.
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessage(MSG_TIME_PICKED);
			}
		};
	}
	
	public void onSelected(View view) {
		Log.d("onSelected##");
	}

	/**
	 * Runs on the looper of the thread that created the picker; the value is read when the message
	 * is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_PICKED:
				
				// Without a listener the pick is dropped.
				if(provincePickerListener != null)
				{
					provincePickerListener.onPick(getCurentData());
				}
				break;
				
			default:
				break;
			}
		};
	};
	private void buildAdapters() {
		String provinceArray[] = { "安徽", "北京", "福建", "甘肃", "广东", "广西",
				"贵州", "海南", "河北", "河南", "黑龙江", "湖北", "湖南", "吉林", "江苏", "江西",
				"辽宁", "内蒙古", "宁夏", "青海", "山东", "山西", "陕西", "上海", "四川", "天津",
				"西藏", " 新疆", "云南", "浙江", "重庆"  };
		// Replaces only the field; the wheel keeps its adapter.
		mAdapterProvince = new ArrayWheelAdapter(provinceArray);
	}
	public interface ProvincePickerListener{
		public void onPick(String curentData);
	}
	public void setProvincePickerListener(ProvincePickerListener provincePickerListener){
		this.provincePickerListener=provincePickerListener;
	}
}
