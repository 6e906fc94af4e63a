/*
 * Registers a shop account from a phone number, SMS verification code and password, on behalf of
 * the current passenger. The resend link starts a SendVerificationCodeTask thread. The save button
 * checks the form and then runs RegistTask, which posts a result code to the activity's Handler.
 * handleMessage turns each code into a toast, a dialog close or a state change; codes 10002 and
 * 10003 also arrive there. A one-second Timer, started in onCreate and cancelled in onDestroy,
 * runs the resend cooldown only while isRunning is set.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.SendVerificationCodeTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MBRegist extends Activity implements Constant, Handler.Callback {

	private LinearLayout backLayout;
	private TextView tvTitle;
	private TextView mTvNum;
	private ClearEditText phoneNumEdit;
	private ClearEditText verCodeEdit;
	private ClearEditText passwdEdit;
	private ClearEditText repasswdEdit;
	private Button saveBtn;
	private CheckBox noticeCheckBox;
	private TextView noticeTv, resendTv;

	MyApp myApp;
	ProgressDialog dialog = null;

	private Handler handler;
	/**
	 * Seconds left in the resend cooldown; the timer task lowers it once per tick and resets it to
	 * LIMIT_COUNT at zero.
	 */
	private int timeLimit = 60;
	private int LIMIT_COUNT = 60;
	Timer timer = new Timer();
	Thread thread;
	boolean isRunning = false;
	InputMethodManager manager;

	/**
	 * Lets code holding this activity post messages that end up in handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_regist);
		myApp = (MyApp) getApplication();
		// The Handler is built on the main thread with this activity as its Callback, so
		// handleMessage runs on the UI thread even when RegistTask sends from its background
		// thread.
		handler = new Handler(this);
		findViews();
		setListeners();
		// Fires every second after a one-second delay for the activity's whole life, but the task
		// changes nothing unless isRunning is true.
		timer.schedule(task, 1000, 1000);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so the countdown no longer posts UI updates once the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("注册商家");
		mTvNum = (TextView) findViewById(R.id.tv_num);
		resendTv = (TextView) findViewById(R.id.resendTv);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		verCodeEdit = (ClearEditText) findViewById(R.id.verCodeEdit);
		passwdEdit = (ClearEditText) findViewById(R.id.passwdEdit);
		repasswdEdit = (ClearEditText) findViewById(R.id.repasswdEdit);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		noticeCheckBox = (CheckBox) findViewById(R.id.noticeCheckBox);
		noticeTv = (TextView) findViewById(R.id.noticeTv);
		
		// Shows the current passenger's number, which RegistTask also sends as phoneNum next to
		// the separate shopPhoneNum.
		mTvNum.setText(myApp.getCurPassenger().getPhoneNum());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A press that reaches the activity hides the soft keyboard; both null checks come first
		// because the focus or its window token may be absent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (MBRegist.this.getCurrentFocus() != null) {
				if (MBRegist.this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(
							MBRegist.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendAuthCode();
			}
		});

		noticeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(MBRegist.this, ShowHtml.class);

				String url = getResources().getString(
						R.string.api_http_url)
						+ "/taxi_passenger/newsShow.faces?newsId=12";
				i.putExtra("url", url);
				i.putExtra("title", "商家协议");

				startActivity(i);

			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// \w accepts letters, digits and underscore, so "abc_12" passes, while "abc12"
				// (five characters) and "abc-123" fail.
				String regexPassword = "^[\\w]{6,20}$"; // 6-20位字母、数字或下划线

				String password = passwdEdit.getText().toString();
				if (TextUtils.isEmpty(password)) {
					myApp.displayToast("请输入密码");
					return;
				} else {
					if (!password.matches(regexPassword)) {
						myApp.displayToast("密码必须是6~20位字符");
						return;
					}
				}

				String repassword = repasswdEdit.getText().toString();
				if (TextUtils.isEmpty(repassword)) {
					myApp.displayToast("请输入确认密码");
					return;
				} else {
					// On a mismatch only the confirmation field is cleared, so the user retypes
					// just that field.
					if (!password.equals(repassword)) {
						myApp.displayToast("两次密码输入不一致");
						repasswdEdit.setText(null);
						return;
					}
				}

				// RegistTask reads city and coordinates from this location, so registration is
				// blocked while it is missing.
				if (myApp.curLocation == null) {
					myApp.displayToast("当前无定位信息，请返回打车首页获取当前位置。");
					return;
				}

				if (!noticeCheckBox.isChecked()) {
					myApp.displayToast("请同意《商家协议》");
					return;
				}

				// The dialog stays up until handleMessage closes it when RegistTask's message
				// arrives.
				showProgressDialog();
				RegistTask task = new RegistTask();
				task.execute();

			}
		});

	}

	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(
					getResources().getString(R.string.no_network));
			return;
		} else {
			if (TextUtils.isEmpty(phoneNumEdit.getText())) {
				myApp.displayToast("请输入您的手机号");
				return;
			}
			String phoneNum = phoneNumEdit.getText().toString();
			if (!MyUtil.isValidatePhoneNum(phoneNum)) {
				myApp.displayToast("请输入正确格式的手机号");
				return;
			} else {
				showProgressDialog();
				// A send thread that is still alive gets an interrupt before the field is pointed
				// at the new thread.
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				thread = new Thread(new SendVerificationCodeTask(this,
						phoneNum, "MBRegist", null));
				thread.start();
			}
		}
	}

	/**
	 * Runs the resend cooldown. Once code 10002 sets isRunning, the ticks show 59, 58 and so on
	 * down to 0. Then the count is reset to 60, isRunning is cleared and the resend link is
	 * enabled again.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			// The Timer calls run on its own thread, so the view updates are posted to the UI
			// thread.
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					if (isRunning) {
						timeLimit = timeLimit - 1;
						resendTv.setText("获取中" + timeLimit);
						if (timeLimit <= 0) {
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							resendTv.setText("重新获取");
							resendTv.setEnabled(true);
						}
					}
				}
			});
		}
	};

	protected void showProgressDialog() {
		// Stored in the shared dialog field, which closeProgressDialog and closeWaitDialog both
		// dismiss and clear.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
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

	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Each message first dismisses whichever dialog is open, whether showProgressDialog or
		// showWaitDialog opened it.
		closeWaitDialog();

		switch (msg.what) {

		// 注册
		case 710:
			myApp.displayToast("验证码错误");
			// closeWaitDialog above has already set dialog to null, so this call finds nothing to
			// dismiss.
			closeProgressDialog();
			break;
		case 711:
			myApp.displayToast("手机号已经注册。");
			// The activity stays open so the user can enter a different number.
			break;
		case 701:
			myApp.displayToast("注册成功，请登录。");
			finish();
			break;
		case 703:
			myApp.displayToast("注册失败");
			break;

		// 验证码
		case 10002:
			myApp.displayToast("验证码已发送");
			// Starts the countdown in the timer task and disables the resend link until it reaches
			// zero.
			isRunning = true;
			resendTv.setEnabled(false);
			break;
		case 10003:
			myApp.displayToast("验证码发送失败");
			break;

		}

		// Returning false lets the Handler's own handleMessage run as well; the plain Handler made
		// in onCreate does nothing there.
		return false;
	}

	/**
	 * Builds the registration query URL and posts it. It maps the JSON "Result" field to a message
	 * code sent to the handler. It returns null, and the value is not used.
	 */
	private class RegistTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			String url;
			// The passenger's stored phone number and password are sent unchanged alongside the
			// shop credentials.
			Passenger passenger = myApp.getCurPassenger();

			// *** 创建URL ***
			url = getResources().getString(R.string.api_http_url);

			// verificationCode, 验证码
			// shopPhoneNum, 商户手机号
			// shopPassword 商户密码

			String verCode = verCodeEdit.getText().toString();

			Log.d("XXW", "vecode length->" + verCode.length());

			// the phone the SMS code was sent to
			String shopPhoneNum = phoneNumEdit.getText().toString();
			String shopPassword = passwdEdit.getText().toString();
			// Only the shop password is hashed, as an uppercase MD5 hex string, before it goes
			// into the URL.
			shopPassword = MD5Util.getMD5String(shopPassword).toUpperCase();

			url += "/app/miaobi/shopRegist.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword() + "&verificationCode=" + verCode
					+ "&shopPhoneNum=" + shopPhoneNum + "&shopPassword="
					+ shopPassword;

			// City, latitude and longitude are appended only when a location is present.
			if (myApp.curLocation != null) {
				url += "&city=" + myApp.curLocation.getCity() + "&lati="
						+ myApp.curLocation.getLatitude() + "&longti="
						+ myApp.curLocation.getLongitude();
			}

			// 日志中不输出含密码的查询参数
			String logUrl = url.substring(0, url.indexOf('?'));
			Log.d("TAXI_PASSENGER", "url:" + logUrl);
			System.out.println("url  ==:" + logUrl);

			// *** 获得HTTP POST响应 ***
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as 703 (failure), so an exception, a null response or an unmatched Result all
			// report failure.
			msg.what = 703;
			try {
				// 发送HTTP请求并处理响应
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("Result");
						// "error" and any other value that is not listed here leave msg.what at
						// 703.
						if (result.equals("error")) {
							// 保持注册失败
						} else if (result.equals("code_error")) {
							msg.what = 710;
						} else if (result.equals("phone_num_exists")) {
							msg.what = 711;
						} else if (result.equals("ok")) {
							msg.what = 701;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 703;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection shutdown and the message send both run on every path, so the
				// progress dialog is always closed by handleMessage.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}

		/**
		 * Does nothing beyond the superclass; the outcome reaches the UI through the handler
		 * message instead.
		 */
		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
}
