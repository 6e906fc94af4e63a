/*
 * Presents a wheel of strings and reports the picked one to mSexPickerListener. initData wraps the
 * given array in an ArrayWheelAdapter, sets it on the wheel and adds a scroll listener. Scroll
 * ends post a message to mHandler, whose handler reads the wheel's current item through
 * getCurentData. Call initData first, since getCurentData needs mAdapterSex.
 */
package com.example.timepicker;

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
import com.umeng.socialize.utils.Log;

import net.tsz.afinal.annotation.view.ViewInject;

public class SexPicker extends BaseLayout {
	
	private static final int MSG_TIME_PICKED = 0;
	public SexPickerListener mSexPickerListener;
		@ViewInject(id = R.id.wheel_view_sex)
		public WheelView mWheelSex;
		public WheelAdapter mAdapterSex;


	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Maps the wheel's current index to the adapter item; with {X, Y} and index 0 it returns X.
	 */
	public String getCurentData(){
		Log.d("mWheelSex.getCurrentValue()"+ mWheelSex.getCurrentValue());
		return mAdapterSex.getItem(mWheelSex.getCurrentValue());
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.sex_picker_layout;
	}

	@Override
	protected void onInit() {
		
	}
	public void initData(String [] sexArray)
	{

		mAdapterSex = new ArrayWheelAdapter(sexArray);
		mWheelSex.setAdapter(mAdapterSex);
		
		ScrollableView.ScrollListener scrollListener = createScrollListener();
		mWheelSex.setScrollListener(scrollListener);
		// Fires the hook once for the initial state, with no view.
		onSelected(null);
	}
	
	private ScrollableView.ScrollListener createScrollListener() {
		return new ScrollableView.ScrollListener() {
			
			@Override
			public void onScrollEnd(View view) {
				onSelected(view);
				// Removing the pending message first means one callback for a burst of scroll
				// ends.
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessage(MSG_TIME_PICKED);
			}
		};
	}
	
	public void onSelected(View view) {
		Log.d("onSelected##");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_PICKED:
				
				// With no listener set, the pick is ignored.
				if(mSexPickerListener != null)
				{
					mSexPickerListener.onPick(getCurentData());
				}
				break;
				
			default:
				break;
			}
		};
	};
	private void buildAdapters() {
		// Builds the array from a string resource via TextUtil; the result is assigned to the
		// field but not set on the wheel.
		String sexArray[] = TextUtil.getStringArray(com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_west);
		
		
		mAdapterSex = new ArrayWheelAdapter(sexArray);
		
	}
	public interface SexPickerListener{
		public void onPick(String curentData);
	}
	public void setSexPickerListener(SexPickerListener sexPickerListener){
		this.mSexPickerListener=sexPickerListener;
	}
}
