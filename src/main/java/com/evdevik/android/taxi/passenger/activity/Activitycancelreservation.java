/*
 * Shows a cancelled reservation by reusing ActivitycarDetails' record display with the
 * cancelreservation layout instead.
 */
package com.evdevik.android.taxi.passenger.activity;

import com.evdevik.android.taxi.passenger.R;

/**
 * 已取消的预约：与ActivitycarDetails一样显示extra "Carrecord"，用cancelreservation布局。
 */
public class Activitycancelreservation extends ActivitycarDetails {

	@Override
	protected int getLayoutId() {
		return R.layout.cancelreservation;
	}
}
