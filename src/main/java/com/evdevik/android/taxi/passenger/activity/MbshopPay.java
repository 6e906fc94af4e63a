/*
 * Pays a coin-accepting shop. The shop and category extras set the share of a bill payable in
 * coins; count() splits the typed amount into whole coins, capped by the passenger's coins, and
 * cash. pay() sends the order with the wallet when there is no cash part or the wallet is chosen,
 * or after a successful Alipay payment (RQF_PAY). Both paths end in saveShopOrder, which posts
 * saveShopOrder.faces. The account info request (701) supplies the coin count and wallet balance,
 * and payment is refused until it has arrived.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.task.AlipayTask;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.SavePassengerFormTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向喵币商家付款（MBshopDetail 的"买单"，extras "shop"、"category"、"firstPicPath"）：
 * 输入消费金额，按商家在该分类的比例用喵币抵扣（1 喵币抵 1 元，不超过我的喵币），其余用钱包余额或支付宝付，
 * 提交 /app/miaobi/saveShopOrder.faces。
 */
public class MbshopPay extends Activity implements Handler.Callback, Constant {
	private static final int RQF_PAY = 1;

	TextView tvTitle;
	LinearLayout backLayout;
	ImageView picPathImage;
	TextView shopNameTv;
	TextView percentTv;
	ClearEditText payPriceEdit;
	TextView mbCountTv;
	TextView payPriceTv;
	ImageView walletImage;
	LinearLayout walletPayLayout;
	ImageView alipayImage;
	LinearLayout alipayLayout;
	ImageView wxpayImage;
	LinearLayout wxpayLayout;
	TextView phoneNumTv;
	Button payBtn;

	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	private Shop shop;
	private ProductCategory category;
	/** 该分类可用喵币抵扣的比例 */
	private double percent;
	/** 我的喵币，未取到时为 -1 */
	private int myCoin = -1;
	/** 钱包余额 */
	private double money;
	/** M 钱包、A 支付宝、W 微信 */
	private String payType = "M";
	/**
	 * Filled by count() and read by pay() and saveShopOrder(), so count() must run before these
	 * values are sent.
	 */
	private double totalPay;
	private int coinPay;
	private double cashPay;
	/**
	 * Set when the order is submitted so a later 4003 is reported as a payment failure instead of
	 * a load failure.
	 */
	private boolean paying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_shop_pay);
		ButterKnife.bind(this);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		shop = (Shop) getIntent().getSerializableExtra("shop");
		category = (ProductCategory) getIntent().getSerializableExtra("category");
		tvTitle.setText("买单");
		shopNameTv.setText(shop.getName());
		// Computed once from the intent extras; it does not change while the screen is open.
		percent = categoryPercent();
		// Shown as a whole percentage, e.g. 0.25 displays as 25%.
		percentTv.setText("喵币抵扣" + Math.round(percent * 100) + "%");
		phoneNumTv.setText(myApp.getCurPassenger().getPhoneNum());
		String firstPicPath = getIntent().getStringExtra("firstPicPath");
		if (firstPicPath != null) {
			Glide.with(this).load(getResources().getString(R.string.api_http_url) + firstPicPath).centerCrop()
					.placeholder(R.drawable.ic_stub).into(picPathImage);
		}
		selectPayType("M");
		payPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				count();
			}
		});
		// Runs once before account info arrives, so coins show as 0 and the cash equals the typed
		// amount until 701 comes in.
		count();
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog("正在获取数据…");
			new Thread(new GetPassengerJsonTask(this, handler, "getAccountInfo.faces")).start();
		}
	}

	/**
	 * Category ids 1 to 4 select the shop's matching category share; any other id, a null category
	 * or a null share gives 0, meaning no coin deduction.
	 */
	private double categoryPercent() {
		Double value = null;
		if (category != null) {
			switch (category.getId()) {
			case 1:
				value = shop.getCategory1();
				break;
			case 2:
				value = shop.getCategory2();
				break;
			case 3:
				value = shop.getCategory3();
				break;
			case 4:
				value = shop.getCategory4();
				break;
			default:
				break;
			}
		}
		return value == null ? 0 : value;
	}

	/** 按消费金额算出喵币抵扣与现金 */
	private void count() {
		String amount = payPriceEdit.getText().toString().trim();
		totalPay = CommMethod.isMoney(amount) ? Double.parseDouble(amount) : 0;
		// Coins are the whole-number part of total times share, capped by the coins owned; the
		// 1e-9 keeps a product such as 100 × 0.57, which computes as 56.99999999999999, from
		// flooring to 56. With total 100, share 0.3 and 20 coins, coinPay is 20; a negative myCoin
		// counts as 0 coins.
		coinPay = (int) Math.min(Math.max(myCoin, 0), Math.floor(totalPay * percent + 1e-9));
		// Each coin offsets one unit of money, so with the example above the cash part is 80.
		cashPay = totalPay - coinPay;
		// The total coin count is added only after account info has loaded.
		mbCountTv.setText("使用" + coinPay + "个" + (myCoin >= 0 ? "（共" + myCoin + "个）" : ""));
		payPriceTv.setText(CommMethod.convertMoneyString(cashPay, null));
	}

	private void selectPayType(String type) {
		payType = type;
		walletImage.setImageResource(type.equals("M") ? R.drawable.select : R.drawable.no_select);
		alipayImage.setImageResource(type.equals("A") ? R.drawable.select : R.drawable.no_select);
		wxpayImage.setImageResource(type.equals("W") ? R.drawable.select : R.drawable.no_select);
	}

	void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.walletPayLayout:
			selectPayType("M");
			break;
		case R.id.alipayLayout:
			selectPayType("A");
			break;
		case R.id.wxpayLayout:
			selectPayType("W");
			break;
		case R.id.payBtn:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		// Recomputed here so the amounts match the current text even if no text change fired since
		// the data arrived.
		count();
		if (totalPay <= 0) {
			myApp.displayToast("请输入正确的消费金额。");
			return;
		}
		if (myCoin < 0) {
			myApp.displayToast("加载数据失败，请稍候再试！");
			return;
		}
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		// When coins cover the whole bill the order always goes through the wallet path, whatever
		// method is selected; the balance check then passes because the cash part is 0.
		if (cashPay <= 0 || payType.equals("M")) {
			if (cashPay > money) {
				myApp.displayToast("钱包余额不足，请使用其他支付。");
				return;
			}
			saveShopOrder("M");
		} else if (payType.equals("A")) {
			// Alipay is charged the formatted cash part shown on screen, not the full total; the
			// order is saved only when the RQF_PAY reply confirms payment.
			new Thread(new AlipayTask(this, handler, RQF_PAY, shop.getName() + "消费" + payPriceTv.getText() + "元",
					payPriceTv.getText().toString())).start();
		} else {
			myApp.displayToast("暂不支持微信支付，请使用其他支付。");
		}
	}

	private void saveShopOrder(String type) {
		paying = true;
		showProgressDialog("正在支付，请稍后…");
		// Without a category the order is sent with category id 0, matching the zero coin share
		// from categoryPercent.
		int categoryId = category == null ? 0 : category.getId();
		new Thread(new SavePassengerFormTask(this, handler, "/app/miaobi/saveShopOrder.faces",
				"shopId", String.valueOf(shop.getId()), "categoryId", String.valueOf(categoryId),
				"totalPay", CommMethod.convertMoneyString(totalPay, null), "mbCoinPay", String.valueOf(coinPay),
				"payPrice", CommMethod.convertMoneyString(cashPay, null), "payType", type)).start();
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
				saveShopOrder("A");
			}
			break;
		}
		case 701:
			try {
				JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
				// Missing fields count as 0, so after this reply myCoin is never negative and
				// pay() is allowed.
				myCoin = jsonObj.optInt("mbCoin", 0);
				money = jsonObj.optDouble("money", 0);
				count();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4001:
			myApp.displayToast("支付成功");
			finish();
			break;
		case 4003:
			// The paying flag decides whether a 4003 came from the order submission or from the
			// account info request, and it is reset for the next attempt.
			myApp.displayToast(paying ? "支付失败，请稍后再试。" : "加载数据失败，请稍候再试！");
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
