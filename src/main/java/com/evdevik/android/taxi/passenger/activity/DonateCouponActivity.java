/*
 * Lets the passenger give part of their coupon balance to another phone number. onCreate loads
 * account info through GetPassengerJsonTask; a 701 reply with "coupon" stores the balance and
 * shows it. submit() validates the input and runs SubmitDonateCouponTask on a new thread, and its
 * 712/713 replies are handled in handleMessage, where 712 returns RESULT_OK and finishes. Every
 * message first closes any progress dialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.SubmitDonateCouponTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠送优惠券：把自己的优惠券金额送给另一个手机号（giveCoupon.faces，SubmitDonateCouponTask）。
 * 由 MyCoupon 以请求码 100 打开，成功时以 RESULT_OK 返回，列表随之刷新。
 */
public class DonateCouponActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private TextView donateCoupontv;//可赠送金额
	private EditText phoneNumEdit;//赠送的手机号
	private EditText moneyEdit;//赠送的金额
	private LinearLayout sumbtLayout;
	/**
	 * Stays -1 until the 701 reply carries "coupon", and submit() skips the balance check while it
	 * is negative.
	 */
	private double couponMoney = -1;//可赠送的优惠券金额，未取到时为-1
	Thread thread;

	/**
	 * Exposes the handler to code that holds only this activity, since SubmitDonateCouponTask is
	 * built with the activity and no handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_donate_coupon);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("赠送优惠券");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		donateCoupontv = (TextView) findViewById(R.id.donateCoupontv);
		phoneNumEdit = (EditText) findViewById(R.id.phoneNumEdit);
		moneyEdit = (EditText) findViewById(R.id.moneyEdit);
		sumbtLayout = (LinearLayout) findViewById(R.id.sumbtLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sumbtLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog("正在获取数据…");
			new Thread(new GetPassengerJsonTask(this, handler, "getAccountInfo.faces")).start();
		}
	}

	private void submit() {
		String toPhoneNum = phoneNumEdit.getText().toString().trim();
		String money = moneyEdit.getText().toString().trim();
		// Requires exactly 11 digits starting with 1: "13800000000" passes, while "2380000000" or
		// a 10-digit number fails.
		if (!toPhoneNum.matches("1\\d{10}")) {
			myApp.displayToast("请输入正确的手机号。");
			return;
		}
		if (toPhoneNum.equals(myApp.getCurPassenger().getPhoneNum())) {
			myApp.displayToast("不能赠送给自己。");
			return;
		}
		// The amount must be non-empty, pass CommMethod.isMoney and be above zero, so "0" and "-5"
		// are rejected.
		if (CommMethod.isEmpty(money) || !CommMethod.isMoney(money) || Double.parseDouble(money) <= 0) {
			myApp.displayToast("请输入正确的金额。");
			return;
		}
		// With a loaded balance of 50, an amount of 60 is refused here; before the balance loads
		// this check is skipped.
		if (couponMoney >= 0 && Double.parseDouble(money) > couponMoney) {
			myApp.displayToast("优惠券金额不足。");
			return;
		}
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		showProgressDialog("正在提交，请稍后…");
		// A still-running earlier submission thread is interrupted before a new one replaces it in
		// the thread field.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new SubmitDonateCouponTask(this, toPhoneNum, money));
		thread.start();
	}

	private void showProgressDialog(String text) {
		dialog = ProgressDialog.show(this, null, text);
		dialog.setCancelable(true);
	}

	private void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			try {
				JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
				// A reply without "coupon" leaves couponMoney at -1 and the label unchanged.
				if (jsonObj.has("coupon")) {
					couponMoney = jsonObj.getDouble("coupon");
					donateCoupontv.setText("可赠送优惠券：" + jsonObj.getString("coupon") + "元");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 712:
			myApp.displayToast("赠送成功");
			// RESULT_OK lets the opening screen know a donation went through so it can refresh.
			setResult(RESULT_OK);
			finish();
			break;
		case 713:
			myApp.displayToast("赠送失败。");
			break;
		case 4003:
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case 10000:
			myApp.displayToast("请求失败");
			break;
		default:
			break;
		}
		return false;
	}
}
