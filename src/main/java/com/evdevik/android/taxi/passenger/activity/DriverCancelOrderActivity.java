/*
 * Tells the passenger the driver cancelled the order, adding the driver's reason when the current
 * order has a non-empty one. Both the acknowledge button and the back key return RESULT_OK and
 * finish, so the caller always learns the notice was seen and can end the current order.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 司机取消订单提示：显示司机取消的原因（当前订单里有时），点"我知道了"以 RESULT_OK 返回，
 * 调用页面（HomeActivity 913、OrderGetOnActivity/OrderOnCarActivity 18）据此结束当前订单。
 */
public class DriverCancelOrderActivity extends Activity implements Constant {
	private LinearLayout iseeLayout;
	private TextView messageTv;
	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		myApp = (MyApp) getApplication();
		iseeLayout = (LinearLayout) findViewById(R.id.iseeLayout);
		messageTv = (TextView) findViewById(R.id.messageTv);
		TaxiOrder curOrder = myApp.getCurTaxiOrder();
		// Without a current order or with an empty reason, the layout's default message stays.
		if (curOrder != null && curOrder.getDriverCancelReason() != null
				&& curOrder.getDriverCancelReason().length() > 0) {
			messageTv.setText("司机已取消您的订单，原因：" + curOrder.getDriverCancelReason());
		}
		iseeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * Back is routed to close() so it reports RESULT_OK like the button does, never a cancelled
	 * result.
	 */
	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Single exit point: the result is set before finish so the caller receives it.
	 */
	private void close() {
		setResult(RESULT_OK);
		finish();
	}
}
