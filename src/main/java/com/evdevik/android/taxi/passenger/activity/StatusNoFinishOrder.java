/*
 * Shows an order still in progress, with its status, car code and driver phone, loaded by the
 * "orderId" extra. GetOrderDetailTask replies through the Handler, and message 701 stores the
 * TaxiOrder in the order field, which both click handlers read. Until that reply arrives, or if it
 * fails, the call image and the trip button do nothing. The trip button sends driving-service
 * orders to OrderDetailActivity by id and any other type to OrderGetOnActivity with the whole
 * order object.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.GetOrderDetailTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 未完成的订单：司机已接单（应用在后台时的通知，或再次打开首页时），extra "orderId"。
 * 显示订单状态、车牌与司机电话，可拨打司机电话；"查看行程"按 HomeActivity 的规则进入
 * OrderGetOnActivity（代驾单进入 OrderDetailActivity）。
 */
public class StatusNoFinishOrder extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private TextView hintTv, carCodeTv, driverTelTv;
	private ImageView callImage;
	private Button carInfoBtn;
	private String orderId;
	/**
	 * Null until message 701 arrives; both click listeners check it before use.
	 */
	private TaxiOrder order;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_confirmed_and_arriving);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		orderId = getIntent().getStringExtra("orderId");
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("未完成订单");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		hintTv = (TextView) findViewById(R.id.driver_confirmed_and_arriving_hint);
		carCodeTv = (TextView) findViewById(R.id.tv_car_code);
		driverTelTv = (TextView) findViewById(R.id.tv_driver_tel);
		callImage = (ImageView) findViewById(R.id.IV_call);
		carInfoBtn = (Button) findViewById(R.id.btn_car_info);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		callImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials only when the order, its driver and the phone number are all present;
				// ACTION_DIAL opens the dialer with the number filled in and places no call
				// itself.
				if (order != null && order.getDriver() != null && order.getDriver().getTel() != null) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getDriver().getTel())));
				}
			}
		});
		carInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order == null) {
					return;
				}
				Intent i;
				// An order type that does not equal the driving-service value, including a null
				// type, goes to OrderGetOnActivity.
				if (CommEnum.OrderType.DRIVING_SERVICE.getVaule().equals(order.getType())) {
					i = new Intent(StatusNoFinishOrder.this, OrderDetailActivity.class);
					i.putExtra("orderId", order.getOrderId());
				} else {
					i = new Intent(StatusNoFinishOrder.this, OrderGetOnActivity.class);
					// The whole order travels as an extra, so TaxiOrder has to be Serializable or
					// Parcelable for this call to compile.
					i.putExtra("taxiOrder", order);
				}
				startActivity(i);
				// Finishing here keeps this screen out of the back stack once the next screen
				// opens.
				finish();
			}
		});
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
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
			order = (TaxiOrder) msg.obj;
			hintTv.setText("订单状态：" + order.getStatuaName());
			if (order.getDriver() != null) {
				carCodeTv.setText(order.getDriver().getCarCode());
				driverTelTv.setText(order.getDriver().getTel());
			}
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
