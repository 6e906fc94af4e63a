/*
 * Collects an Alipay account, entered twice, and a payee name, checks them locally, and posts them
 * with the current passenger's phone number and password to the server on a worker thread.
 * IntegralChangeTask maps the server's text reply to a message code and sends it to the handler.
 * handleMessage runs on the UI thread, closes the progress dialog and shows a failure toast, or on
 * success shows a confirmation, sets RESULT_OK and finishes. The cancel button finishes without
 * setting a result.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class ChangeIntegralActivity extends Activity implements Constant,
		Handler.Callback {
	private Button cancelBtn;
	private Button changeBtn;
	private Button viewBtn;
	private ClearEditText editAlipay;
	private ClearEditText editConfirmAlipay;
	private ClearEditText editUsername;
	private MyApp myApp;
	private Handler handler;
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_integral);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	/*
	 * 实例化控件对象
	 */
	private void findViews() {
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		changeBtn = (Button) findViewById(R.id.changeBtn);
		editAlipay = (ClearEditText) findViewById(R.id.editAlipay);
		editConfirmAlipay = (ClearEditText) findViewById(R.id.editConfirmAlipay);
		editUsername = (ClearEditText) findViewById(R.id.editUsername);
	}

	/*
	 * 设置监听
	 */
	private void setListeners() {
		findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChangeIntegralActivity.this.finish();
					}

				});

		findViewById(R.id.changeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks the network first, so no dialog or thread is started while
						// offline.
						if (!myApp.isNetworkAvailable()) {
							myApp.displayToast(getResources().getString(
									R.string.no_network));
						} else {
							submit();

						}
					}

				});

	}

	/**
	 * Holds the latest request thread so submit can interrupt a live one before starting another.
	 */
	Thread thread;
	// 提交数据 1、判断本地数据是否有错 2、提交服务器
	public void submit() {
		//支付宝收款账号
		if (TextUtils.isEmpty(editAlipay.getText().toString())) {
			myApp.displayAlertDialog("支付宝收款账号必须填写!");
		} else if (TextUtils.isEmpty(editConfirmAlipay.getText().toString())) {
			myApp.displayAlertDialog("支付宝确认账号必须填写!");
		} else if (!editAlipay.getText().toString()
				.equals(editConfirmAlipay.getText().toString())) {
			myApp.displayAlertDialog("支付宝账号俩次填写不一致!");
		} else if (TextUtils.isEmpty(editUsername.getText().toString())) {
			myApp.displayAlertDialog("收款姓名必须填写!");
		} else {
			showProgressDialog();
			// run checks the interrupt flag only once, at its start, so an interrupt stops a
			// thread only if it arrives before that check.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new IntegralChangeTask(
					ChangeIntegralActivity.this));
			thread.start();
		}
	}
	
	/*
	 * 积分兑换请求线程
	 */
	public class IntegralChangeTask implements Runnable, Constant {

		Context mContext;
		MyApp myApp;
		Activity activity;
		List<TaxiOrder> orderList;
		int num;
        double totalPrice;
        double price;
		public IntegralChangeTask(Context context) {
			mContext = context;
			// The constructor casts the context to Activity, so it must be given an Activity.
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			Log.d("TAXI_PASSENGER", "Thread IntegralChangeTask started...");
		}

		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				new DefaultHttpClient();
				String url = mContext.getResources().getString(
						R.string.api_http_url);
				url += "/taxi_passenger/changeIntegral.faces";

				Message message = new Message();
				// Defaults to the failure code, so a null reply or unrecognised text is reported
				// as a failed request.
				message.what = 4003;
				// POST请求
				String response;

				Map<String, String> params = new HashMap<String, String>();
				// Requires a logged-in passenger, since its phone number and password are sent
				// with the request.
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				// Only the first account field is sent; submit has already checked that the
				// confirmation matches it.
				params.put("alipayAcount", editAlipay.getText().toString());
				params.put("username", editUsername.getText().toString());
				Log.d("TAXI_PASSENGER", "url:" + url);
				response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
					Log.d("TAXI_PASSENGER", "response text:" + response);
					// "ok" maps to 4001, "login_error" to 20010, and "forbidden", "error" or any
					// other text to 4003.
					if (response != null) {
						response = response.trim();
						if (response.equals("forbidden")) {//访问权限不够
							message.what = 4003;
						} else if (response.equals("login_error")) {//登录状态过期
							message.what = 20010;
						} else if (response.equals("error")) {//请求失败
							message.what = 4003;
						} else if (response.equals("ok")) {
							message.what = 4001;
						}
					}
				handler.sendMessage(message);
			}
		}

	}
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		// Cancelling only hides the dialog; the request keeps running and its reply is still
		// handled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 4003:// 错误
			myApp.displayToast("请求失败。");
			break;

		case 20010:// 错误
			myApp.displayToast("登录失败。");
			break;
		case 4001:// 成功
			myApp.displayAlertDialog("成功提交");
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

}
