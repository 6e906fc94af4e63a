/*
 * Shows a finished order fetched by its "orderId" extra and offers a button into
 * OrderDetailActivity. onCreate wires the views and starts GetOrderDetailTask, whose reply reaches
 * handleMessage through the Handler. In that reply, 701 carries a TaxiOrder in msg.obj that fills
 * the text views, 4003 and 703 show a load failure, and 20010 shows a login failure. Every reply
 * first closes the progress dialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.GetOrderDetailTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 订单已完成：司机完成订单后由 HomeActivity 或后台时的通知打开（extra "orderId"），显示订单的状态、起终点、司机与金额，
 * "查看订单"进入 OrderDetailActivity（付款、评价在那里进行）。
 */
public class StatusFinishOrder extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private TextView statusTv, startTxt, endTxt, driverNameTxt, carCodeTxt, priceTxt;
	private Button detailBtn;
	private String orderId;

	/**
	 * Returns the Handler created in onCreate, which is null before onCreate runs.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staypayment);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		orderId = getIntent().getStringExtra("orderId");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("订单已完成");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		statusTv = (TextView) findViewById(R.id.statusTv);
		startTxt = (TextView) findViewById(R.id.startTxt);
		endTxt = (TextView) findViewById(R.id.endTxt);
		driverNameTxt = (TextView) findViewById(R.id.driverNameTxt);
		carCodeTxt = (TextView) findViewById(R.id.carCodeTxt);
		priceTxt = (TextView) findViewById(R.id.priceTxt);
		detailBtn = (Button) findViewById(R.id.detailBtn);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(StatusFinishOrder.this, OrderDetailActivity.class);
				i.putExtra("orderId", orderId);
				startActivity(i);
				// Because this screen closes after opening the details, Back from the details
				// skips it.
				finish();
			}
		});
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// The dialog is cancelable; the fetch goes on, and its reply is still handled.
			dialog = ProgressDialog.show(this, null, "正在获取数据…");
			dialog.setCancelable(true);
			new Thread(new GetOrderDetailTask(this, handler, orderId)).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		switch (msg.what) {
		case 701:
			TaxiOrder order = (TaxiOrder) msg.obj;
			statusTv.setText(order.getStatuaName());
			startTxt.setText(order.getStartAddr());
			endTxt.setText(order.getEndAddr());
			// Without a driver, the two driver fields keep the text from the layout.
			if (order.getDriver() != null) {
				driverNameTxt.setText(order.getDriver().getDriverName());
				carCodeTxt.setText(order.getDriver().getCarCode());
			}
			// The shown amount prefers payPrice and falls back to price when payPrice is null; for
			// example, a null payPrice with price 25 shows 25元.
			priceTxt.setText((order.getPayPrice() != null ? order.getPayPrice() : order.getPrice()) + "元");
			break;
		case 4003:
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		return false;
	}
}
