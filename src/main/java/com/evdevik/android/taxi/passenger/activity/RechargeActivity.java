/*
 * Lets the passenger pick or type a recharge amount, previews the bonus it earns, pays it through
 * AlipayTask and then posts it with UpdateRechargeAcountTask. Every task thread replies through
 * the one Handler, and handleMessage first closes any progress dialog and then switches on
 * msg.what. A 701 reply fills the balance, RQF_PAY starts the account update once AlipayTask.paid
 * accepts the result, and 4001 ends the screen with RESULT_OK. payPrice is the shared state:
 * selectAmount sets it, recharge refuses to start while it is null, and the update task and the
 * 4003 toast read it.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.task.AlipayTask;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.UpdateRechargeAcountTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值：选择金额（100…5000 或其他金额），显示按会员/非会员比例赠送的金额（getSysInfo 的 vipRadio、noVipRadio，
 * 比例如 0.1 即 10%），支付宝付款成功后 updateAcountByRecharge.faces 到账，以 RESULT_OK 返回
 * （MyWallentActivity 请求码 3 据此刷新余额）。
 */
public class RechargeActivity extends Activity implements Handler.Callback, Constant {
	/**
	 * Sent as msg.what with the Alipay result and matched in handleMessage, so it must stay
	 * distinct from the server reply codes handled there.
	 */
	private static final int RQF_PAY = 1;

	TextView title;
	TextView rightTv;
	LinearLayout backLayout;
	GifView loadingGif;
	TextView moneyTv;
	Button btn100;
	Button btn300;
	Button btn500;
	Button btn1000;
	Button btn3000;
	Button btn5000;
	Button rechargeValue;
	TextView showChargePriceTv;
	TextView givePriveTv;
	LinearLayout giveLayout;
	TextView realPayPriceTv;
	TextView noVipRadio;
	TextView vipRadio;
	Button rechargeBtn;

	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	/** 充值金额（元），未选时为 null */
	private String payPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		ButterKnife.bind(this);
		myApp = (MyApp) getApplication();
		// A Handler built here on the main thread uses its looper, so replies from the task
		// threads reach handleMessage on the UI thread, where views may be changed.
		handler = new Handler(this);
		title.setText("充值");
		rightTv.setVisibility(View.GONE);
		loadingGif.setGifImage(R.drawable.loading);
		loadingGif.setVisibility(View.GONE);
		// The rates are shown as percents: a rate string of 0.1 becomes 0.1 × 100 = 10 before
		// formatting, and a rate that isMoney rejects shows as 0.
		noVipRadio.setText("普通用户充值赠送" + percent(myApp.getNoVipRadio()) + "%");
		vipRadio.setText("会员充值赠送" + percent(myApp.getVipRadio()) + "%");
		giveLayout.setVisibility(View.GONE);
		setListeners();
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog("正在获取数据…");
			new Thread(new GetPassengerJsonTask(this, handler, "getAccountInfo.faces")).start();
		}
	}

	/**
	 * A rate string that CommMethod.isMoney rejects is never given to parseDouble and counts as 0,
	 * which makes the bonus 0.
	 */
	private static double ratio(String radio) {
		return CommMethod.isMoney(radio) ? Double.parseDouble(radio) : 0;
	}

	private static String percent(String radio) {
		return CommMethod.convertMoney1StringCN(ratio(radio) * 100);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener amountListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each preset button carries its amount as a tag string, so one listener serves
				// all six and passes the same string form that the typed amount uses.
				selectAmount(((Button) v).getTag().toString());
			}
		};
		btn100.setTag("100");
		btn300.setTag("300");
		btn500.setTag("500");
		btn1000.setTag("1000");
		btn3000.setTag("3000");
		btn5000.setTag("5000");
		for (Button b : new Button[] { btn100, btn300, btn500, btn1000, btn3000, btn5000 }) {
			b.setOnClickListener(amountListener);
		}
		rechargeValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputAmount();
			}
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge();
			}
		});
	}

	/** 其他金额 */
	private void inputAmount() {
		final EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle("请输入充值金额").setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String amount = edit.getText().toString().trim();
						// Zero or less is refused, so "0" shows the error toast and leaves any
						// earlier selection in payPrice untouched.
						if (!CommMethod.isMoney(amount) || Double.parseDouble(amount) <= 0) {
							myApp.displayToast("金额输入有误。");
						} else {
							selectAmount(amount);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Stores the amount string as given and derives the bonus from the passenger's tier: 300 at a
	 * rate of 0.1 gives 300 × 0.1 = 30 and shows the bonus row, while a rate of 0 hides it. The
	 * amount paid is the chosen amount itself, not reduced by the bonus.
	 */
	private void selectAmount(String amount) {
		payPrice = amount;
		double price = Double.parseDouble(amount);
		// Needs a current passenger to be set in MyApp.
		boolean vip = myApp.getCurPassenger().isVip();
		double give = price * ratio(vip ? myApp.getVipRadio() : myApp.getNoVipRadio());
		showChargePriceTv.setText("充值金额：" + amount + "元");
		givePriveTv.setText("赠送：" + CommMethod.convertMoneyString(give, null) + "元");
		giveLayout.setVisibility(give > 0 ? View.VISIBLE : View.GONE);
		realPayPriceTv.setText(amount);
	}

	private void recharge() {
		if (payPrice == null) {
			myApp.displayToast("选择充值金额。");
			return;
		}
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		// AlipayTask reports back with what = RQF_PAY, and payPrice is read again at that moment
		// to post the recharge.
		new Thread(new AlipayTask(this, handler, RQF_PAY, "钱包充值" + payPrice + "元", payPrice)).start();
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
		case RQF_PAY: {
			// 支付宝回调后调用
			if (AlipayTask.paid(this, msg)) {
				showProgressDialog("正在提交，请稍后…");
				// The amount is posted to the server only after AlipayTask.paid accepts the
				// message; otherwise the screen stays as it was.
				new Thread(new UpdateRechargeAcountTask(this, handler, payPrice)).start();
			}
			break;
		}
		case 701:
			try {
				// The balance reply is a JSON string under the bundle key "result"; a reply
				// without "money" leaves the shown balance unchanged, and bad JSON is only logged.
				JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
				if (jsonObj.has("money")) {
					moneyTv.setText(jsonObj.getString("money"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4001:
			myApp.displayToast("充值成功");
			setResult(RESULT_OK);
			finish();
			break;
		case 4003:
			// The same code answers both the balance load and the recharge post, so a selected
			// amount is taken to mean the failure came from the post.
			myApp.displayToast(payPrice == null ? "加载数据失败，请稍候再试！" : "提交失败，请稍后再试。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case 703:
			myApp.displayToast("请求失败，请稍候再试！");
			break;
		default:
			break;
		}
		return false;
	}
}
