/*
 * Has no layout: onCreate deletes the local order named by the ORDER_DEL_ID extra, sets 701 or 703
 * as the result and finishes at once.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 删除本地招车记录（ActivityMyHistoryOrder，extra "order_del_id"），结果码701删除成功、703删除失败。
 */
public class ActivityHisoryOrderDeleting extends Activity implements Constant {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp myApp = (MyApp) getApplication();
		// A missing extra reads as 0 and is passed on as "0".
		int orderId = getIntent().getIntExtra(ORDER_DEL_ID, 0);
		setResult(myApp.deleteLocalOrder(String.valueOf(orderId)) ? 701 : 703);
		finish();
	}
}
