/*
 * Pays an order, or recharges the wallet, with wallet balance (M), Alipay (A) or cash (C).
 * onResume loads the balance with GetPassengerJsonTask unless a payment is under way. pay checks
 * the amount, network and balance, then either posts PayOrderTask directly or starts AlipayTask.
 * Every reply comes to handleMessage through the Handler, which closes the progress dialog and
 * uses the paying and alipaying flags to tell a payment reply from a balance reply. A 4001 reply
 * ends the screen through paySuccess.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.task.AlipayTask;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.PayOrderTask;
import com.evdevik.android.taxi.passenger.task.UpdateRechargeAcountTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台（与 BondPayWayActivity 同一布局思路）：付订单车费/拼车费用（钱包余额、支付宝或现金），
 * 或为钱包充值（WalletActivity，只有 payPrice，只能用支付宝）。
 * extras：payPrice、payModel、orderId、orderType，可选 beforeDerateFee（优惠券已抵扣）、driverId、curPeopleCount。
 * 付款成功以 RESULT_OK 返回，extras "payResult"="success" 与 "orderId"（调用方请求码 910 / 1366）。
 */
public class WallectPayWayActivity extends Activity implements Constant, Handler.Callback {
	/**
	 * Sent as msg.what with the Alipay result, so it must not collide with the server codes
	 * handled in handleMessage.
	 */
	private static final int RQF_PAY = 1;
	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private TextView payPriceText;
	private TextView walletMoneyText;
	private LinearLayout walletPayLayout, alipayLayout, cashLayout;
	private ImageView walletPayImage, aliPayImage, cashImage;
	private LinearLayout canCouponLayout;
	private TextView useCouponTv;
	private Button nextBtn;

	private String payPrice;
	private String payModel;
	private String orderId;
	private String orderType;
	private String driverId;
	/**
	 * This is 0 when the extra is absent, which hides the coupon row; it is passed unchanged to
	 * PayOrderTask.
	 */
	private double beforeDerateFee;
	/**
	 * This is 0 when the extra is absent and is passed unchanged to PayOrderTask.
	 */
	private int curPeopleCount;
	/** M 钱包、A 支付宝、C 现金 */
	private String payType = "M";
	/** 钱包余额，未取到时为 null */
	private String money;
	/** 正在提交付款（区分付款与取余额的应答） */
	private boolean paying = false;
	/** 已打开支付宝，尚未收到其结果 */
	private boolean alipaying = false;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_pay_way);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		Intent intent = getIntent();
		payPrice = intent.getStringExtra("payPrice");
		payModel = intent.getStringExtra("payModel");
		orderId = intent.getStringExtra("orderId");
		orderType = intent.getStringExtra("orderType");
		driverId = intent.getStringExtra("driverId");
		beforeDerateFee = intent.getDoubleExtra("beforeDerateFee", 0);
		curPeopleCount = intent.getIntExtra("curPeopleCount", 0);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("收银台");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		payPriceText = (TextView) findViewById(R.id.payPriceText);
		walletMoneyText = (TextView) findViewById(R.id.walletMoneyText);
		walletPayLayout = (LinearLayout) findViewById(R.id.walletPayLayout);
		alipayLayout = (LinearLayout) findViewById(R.id.alipayLayout);
		cashLayout = (LinearLayout) findViewById(R.id.cashLayout);
		walletPayImage = (ImageView) findViewById(R.id.walletPayImage);
		aliPayImage = (ImageView) findViewById(R.id.aliPayImage);
		cashImage = (ImageView) findViewById(R.id.cashImage);
		canCouponLayout = (LinearLayout) findViewById(R.id.canCouponLayout);
		useCouponTv = (TextView) findViewById(R.id.useCouponTv);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		if (payPrice != null) payPriceText.setText(payPrice);
		if (beforeDerateFee > 0) {
			canCouponLayout.setVisibility(View.VISIBLE);
			useCouponTv.setText("优惠券已抵扣" + beforeDerateFee + "元");
		} else {
			canCouponLayout.setVisibility(View.GONE);
		}
		if (isRecharge()) {
			// 充值不能用余额或现金
			walletPayLayout.setVisibility(View.GONE);
			cashLayout.setVisibility(View.GONE);
			selectPayType("A");
		} else {
			// Orders start with the wallet selected even before the balance has loaded; pay checks
			// the balance later.
			selectPayType("M");
		}
	}

	/** 没有订单时是为钱包充值 */
	private boolean isRecharge() {
		// Recharge mode is chosen by orderId alone, so an order payment has to arrive with an
		// orderId.
		return CommMethod.isEmpty(orderId);
	}

	/**
	 * Updates only the choice and its three check images; nothing is sent until pay runs.
	 */
	private void selectPayType(String type) {
		payType = type;
		walletPayImage.setImageResource(type.equals("M") ? R.drawable.select : R.drawable.no_select);
		aliPayImage.setImageResource(type.equals("A") ? R.drawable.select : R.drawable.no_select);
		cashImage.setImageResource(type.equals("C") ? R.drawable.select : R.drawable.no_select);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		walletPayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPayType("M");
			}
		});
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPayType("A");
			}
		});
		cashLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPayType("C");
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		double payPriceDouble;
		try {
			// A null or non-numeric payPrice ends here with a toast, because parseDouble throws
			// for both.
			payPriceDouble = Double.parseDouble(payPrice);
		} catch (Exception e) {
			myApp.displayToast("支付金额有误。");
			return;
		}
		// A zero amount goes on only for a wallet order payment: a wallet order at 0 passes, while
		// a recharge, Alipay or cash payment at 0 stops.
		if (payPriceDouble == 0 && (isRecharge() || !payType.equals("M"))) {
			myApp.displayToast("支付金额为0。");
			return;
		}
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		if (payType.equals("M")) {
			// A balance that has not loaded counts as not enough; with a balance of 20.5, a price
			// of 30 stops here and 20 goes on.
			if (money == null || payPriceDouble > Double.parseDouble(money)) {
				myApp.displayToast("钱包余额不足，请使用其他支付。");
				return;
			}
			payOrder();
		} else if (payType.equals("C")) {
			// Cash goes straight to PayOrderTask with payType C and has no balance check.
			payOrder();
		} else {
			String subject = isRecharge() ? "钱包充值" + payPrice + "元" : "订单支付" + payPrice + "元";
			// The flag is set before the thread starts, so an onResume while Alipay is open does
			// not start a balance reload.
			alipaying = true;
			new Thread(new AlipayTask(this, handler, RQF_PAY, subject, payPrice)).start();
		}
	}

	private void payOrder() {
		// Marks the next 4003 as a payment failure rather than a balance failure, and stops
		// onResume from reloading.
		paying = true;
		showProgressDialog("正在支付，请稍后…");
		new Thread(new PayOrderTask(this, handler, orderId, orderType, payModel, payType, payPrice,
				beforeDerateFee, driverId, curPeopleCount)).start();
	}

	/**
	 * Hands the orderId as received, with "payResult" set to success, back to the caller.
	 */
	private void paySuccess() {
		myApp.displayToast("支付成功");
		Intent intent = new Intent();
		intent.putExtra("payResult", "success");
		intent.putExtra("orderId", orderId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog("正在获取数据…");
			new Thread(new GetPassengerJsonTask(this, handler, "getAccountInfo.faces")).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!alipaying && !paying) {
			refresh();
		}
	}

	private void showProgressDialog(String text) {
		// Closing the old dialog first keeps at most one dialog referenced, so a second show does
		// not leave an earlier one out of reach.
		closeProgressDialog();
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
		case RQF_PAY: {
			// 支付宝回调后调用
			alipaying = false;
			if (AlipayTask.paid(this, msg)) {
				paying = true;
				showProgressDialog("正在提交，请稍后…");
				if (isRecharge()) {
					new Thread(new UpdateRechargeAcountTask(this, handler, payPrice)).start();
				} else {
					// After Alipay succeeds, the order payment is posted with type A whatever
					// payType currently shows.
					new Thread(new PayOrderTask(this, handler, orderId, orderType, payModel, "A", payPrice,
							beforeDerateFee, driverId, curPeopleCount)).start();
				}
			} else {
				// When paid is false, the balance is reloaded here, because onResume skipped the
				// reload while Alipay was open.
				refresh();
			}
			break;
		}
		case 701:
			try {
				JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
				if (jsonObj.has("money")) {
					// Kept as a string; pay parses it at the moment of paying.
					money = jsonObj.getString("money");
					walletMoneyText.setText("余额：" + money);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4001:
			paying = false;
			paySuccess();
			break;
		case 4003:
			// The toast text relies on paying still being set here; it is cleared afterwards so
			// the next 4003 counts as a balance failure.
			myApp.displayToast(paying ? "支付失败，请稍后再试。" : "获取余额失败，请稍候再试！");
			paying = false;
			break;
		case 20010:
			paying = false;
			myApp.displayToast("登录失败。");
			break;
		case 703:
			paying = false;
			myApp.displayToast("请求失败，请稍候再试！");
			break;
		default:
			break;
		}
		return false;
	}
}
