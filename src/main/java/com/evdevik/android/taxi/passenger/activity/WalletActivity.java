/*
 * Shows the passenger's wallet balance and collects a top-up amount, from one of three preset
 * buttons or from typed text, before handing off to the payment-method screen. The chosen amount
 * is kept as text in payPrice, which every preset tap and every edit overwrites, so the last
 * action wins. The recharge button validates that text and starts WallectPayWayActivity with
 * request code 1366. A successful result runs refreshWallect, which starts a GetClientDetailTask
 * thread, and a 20006 message reaching handleMessage rewrites the balance from the current
 * passenger.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.GetClientDetailTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class WalletActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;

	private Button backBtn;
	private TextView tvTitle;
	private Handler handler;
	private LinearLayout backLayout;
	Thread thread;
	ProgressDialog dialog = null;
	private Button rechargeBtn;
	private TextView balanceText;
	private Button price30Btn;
	private Button price50Btn;
	private Button price100Btn;
	private ClearEditText otherPriceEdit;
	private LinearLayout balanceLayout;
	/**
	 * Holds the amount as entered text; it starts at "30", so pressing recharge without touching
	 * anything submits 30.
	 */
	private String payPrice;
	InputMethodManager manager;

	/**
	 * Exposes the handler whose callback is this activity, for code that holds the activity and
	 * needs to post to it.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		setListeners();
		
		 // Fetched once here and used by onTouchEvent to hide the keyboard.
		 manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		
		payPrice = "30";
		refreshWallect();
	}
	
	/**
	 * Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space hides
	 * the keyboard of the focused field; the window-token check skips the call when no focused
	 * view is attached.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		
		tvTitle.setText(getResources().getString(R.string.wallet_title));

		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		balanceText = (TextView) findViewById(R.id.balanceText);
		otherPriceEdit = (ClearEditText) findViewById(R.id.otherPriceEdit);

		price30Btn = (Button) findViewById(R.id.price30Btn);
		price50Btn = (Button) findViewById(R.id.price50Btn);
		price100Btn = (Button) findViewById(R.id.price100Btn);
		balanceLayout = (LinearLayout) findViewById(R.id.balanceLayout);
		setWallect();
	}

	/**
	 * Leaves the previous text in place when there is no passenger or no phone number.
	 */
	public void setWallect() {
		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null && curPassenger.getPhoneNum() != null) {
			balanceText.setText(curPassenger.getRMBMoney());
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalletActivity.this.finish();
			}
		});

		price30Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each preset highlights itself, greys the other two and sets payPrice to its own
				// value; any typed text stays in the field but no longer counts.
				price30Btn.setBackgroundResource(R.drawable.green_btn_style);
				price30Btn.setTextColor(getResources().getColor(R.color.normal));

				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));

				payPrice = "30";
			}
		});

		price50Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price50Btn.setBackgroundResource(R.drawable.green_btn_style);
				price50Btn.setTextColor(getResources().getColor(R.color.normal));

				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));

				payPrice = "50";
			}
		});

		price100Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price100Btn.setBackgroundResource(R.drawable.green_btn_style);
				price100Btn.setTextColor(getResources().getColor(R.color.normal));

				payPrice = "100";
			}
		});

		otherPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit replaces payPrice, so clearing the field leaves it empty and recharge
				// then asks for an amount.
				payPrice = otherPriceEdit.getText().toString();
			}
		});
		otherPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				// The hasFocus flag is ignored: both gaining and losing focus grey all three
				// presets, and payPrice is not changed until the text itself changes.
				price30Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price30Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price50Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price50Btn.setTextColor(getResources().getColor(R.color.gray_color));

				price100Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price100Btn.setTextColor(getResources().getColor(R.color.gray_color));

			}
		});

		rechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: empty, not a money value, then range. Only an amount above
				// 0 and below 1000 proceeds, so "50" or "999.99" passes while "0" and "1000" are
				// refused.
				if (CommMethod.isEmpty(payPrice)) {
					myApp.displayToast("选择充值金额。");
					return;
				}
				if (!CommMethod.isMoney(payPrice)) {
					myApp.displayToast("金额输入有误。");
					return;
				}

				double price = Double.parseDouble(payPrice);
				if (price == 0) {
					myApp.displayToast("请输入正确的充值金额");
					return;
				} else if (price >= 1000) {
					myApp.displayToast("金额不能大于1000");
					return;
				}

				// 1366 is the request code onActivityResult matches to decide whether to refresh
				// the balance.
				Intent i = new Intent(WalletActivity.this, WallectPayWayActivity.class);
				i.putExtra("payPrice", payPrice);
				startActivityForResult(i, 1366);

			}
		});

		balanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(WalletActivity.this, BalanceIntroductionsActivity.class);
				startActivity(i);
			}
		});
	}

	// 显示发送时的进度框
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	// 关闭发送时的进度框
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 将密码按长度显示为·号
	protected String echoPassword(String val) {
		// Masks a value with one dot per character, so "abc" gives "···". The hint string itself
		// is returned unchanged, so the placeholder stays readable.
		String newStr = "";
		String passwordHint = getResources().getString(R.string.password_hint);
		if (!val.equals(passwordHint)) {
			for (int i = 0; val != null && i < val.length(); i++) {
				newStr += "·";
			}
		} else {
			newStr = val;
		}
		return newStr;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1366:
			// Only RESULT_OK from the payment screen refreshes; a cancelled payment leaves the
			// shown balance unchanged.
			if (resultCode == Activity.RESULT_OK) {
				refreshWallect();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message closes the progress dialog; only 20006 also redraws the balance from the
		// passenger held by myApp.
		closeProgressDialog();
		switch (msg.what) {

		case 20006:
			closeProgressDialog();
			setWallect();
			break;

		}
		return false;
	}

	public void refreshWallect() {
		// Without a network only a toast appears, and the balance is not refreshed.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}

		// A still-running earlier refresh is interrupted before a new thread replaces it in the
		// field, so the field only ever references the latest thread.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new GetClientDetailTask(this, "wallectActivity"));
		thread.start();
	}
}
