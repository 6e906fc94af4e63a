/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS code,
 * and sends that code to the server to be checked. Button clicks validate the input, then start
 * SendAuthCodeTask or AuthenticatePhoneByCodeTask on a plain thread, passing this activity.
 * handleMessage handles the result codes that arrive on the handler. A 10002 result starts a
 * 60-second resend countdown, driven by a one-second timer, and registers an SMS content observer.
 * A 10009 result opens ForgetPasswordNextActivity with the phone number.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.AuthenticatePhoneByCodeTask;
import com.evdevik.android.taxi.passenger.task.SendAuthCodeTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends Activity implements Constant,
		Handler.Callback {

	private GifView loadindGif;
	private Button nextBtn;
	private LinearLayout backLayout;
	private static final int REQUEST_LOGINING = 0x15;

	private String passwordDesEncrypt;

	private ClearEditText phoneNumEdit, verificationEdit;

	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	private String passwd, phoneNum, key;
	private SmsContentServer smsContentObserver;
	private MyApp myApp;
	private Button verificationBtn;
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}
	private TextView tvTitle;

	/**
	 * The handler is built before the listeners are attached, so it exists before any click can
	 * start a task. The countdown timer is scheduled once here, ticking every second after a
	 * one-second delay, and does nothing until isRunning is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		timer.schedule(task, 1000, 1000);
	}

	private void findViews() {
		tvTitle = (TextView)findViewById(R.id.title);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		loadindGif = (GifView) findViewById(R.id.loadingGif);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		tvTitle.setText(getResources().getString(R.string.forget_password_title));
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
		// Prefills the phone field from the current passenger when one is known, so a logged-in
		// user only has to request a code.
		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null && curPassenger.getPhoneNum() != null) {
			phoneNumEdit.setText(curPassenger.getPhoneNum());
		}
		// Kept for onTouchEvent, which uses it to hide the soft keyboard.
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Cancelling stops the timer thread from ticking after the screen closes;
				// onDestroy cancels it again, and Timer.cancel tolerates repeated calls.
				timer.cancel();
			}
		});
		verificationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendAuthCode();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order (empty number, bad format, empty code), so only the
				// first problem is shown in a toast.
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
				} else {
					String phoneNum = phoneNumEdit.getText().toString();
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else if (TextUtils.isEmpty(verificationEdit.getText())) {
						myApp.displayToast("请输入您的验证码");
					} else {
						String verificationCode = verificationEdit.getText()
								.toString();
						checkCode(phoneNum, verificationCode);
					}
				}
			}
		});
	}

	public void checkCode(String phoneNum, String verificationCode) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
		} else {
			// Stores the number so the 10009 branch of handleMessage can forward it to the next
			// screen.
			this.phoneNum = phoneNum;
			this.key = verificationCode;
			loadindGif.setVisibility(View.VISIBLE);
			// 服务器校验验证码成功（10009）后才进入重设密码
			new Thread(new AuthenticatePhoneByCodeTask(this, phoneNum, verificationCode, "forgetPassword",
					String.valueOf(CommEnum.SMType.FORGET_PASSWORD.getValueInt()))).start();
		}
	}

	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
		} else {
			if (TextUtils.isEmpty(phoneNumEdit.getText())) {
				myApp.displayToast("请输入您的手机号");
			} else {
				String phoneNum = phoneNumEdit.getText().toString();
				if (!MyUtil.isValidatePhoneNum(phoneNum)) {
					myApp.displayToast("请输入正确格式的手机号");
				} else {
					// The button is disabled before the request starts, so repeated taps cannot
					// send several codes; after a 10002 result it stays disabled until the
					// countdown ends.
					verificationBtn.setEnabled(false);
					loadindGif.setVisibility(View.VISIBLE);
					new Thread(new SendAuthCodeTask(this, phoneNum, "forgetPassword",
							CommEnum.SMType.FORGET_PASSWORD.getValueInt())).start();
				}
			}
		}
	}
	
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		// Cancelling only dismisses the dialog, and the dialog field keeps its reference until
		// closeProgressDialog clears it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Does nothing when no dialog is showing, which lets handleMessage call it on every result.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the hint text unchanged; for anything else it returns one middle dot per character,
	 * so "abc12" becomes five dots.
	 */
	protected String echoPassword(String value) {
		String passwordHint = getResources().getString(
				R.string.password_hint);
		if (!value.equals(passwordHint)) {
			String newStr = "";
			for (int i = 0; value != null && (i < value.length()); i++) {
				newStr += "·";
			}
			value = newStr;
		}
		return value;
	}

	protected void onPause() {
		super.onPause();
		// Unregistering and clearing the field lets registerContentObservers build a fresh
		// observer on the next 10002 result; onResume does not register one again.
		if (smsContentObserver != null) {
			getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 10009:
			closeProgressDialog();
			// finish runs before startActivity, so pressing back on the reset screen does not
			// return here.
			finish();
			Intent i = new Intent(this, ForgetPasswordNextActivity.class);
			i.putExtra("phoneNum", phoneNum);
			startActivity(i);
			break;
		case 10002:
			myApp.displayToast("验证码已发送");
			loadindGif.setVisibility(View.INVISIBLE);
			// Setting this flag starts the countdown on the next timer tick; the button is
			// disabled again in case it was re-enabled.
			isRunning = true;
			verificationBtn.setEnabled(false);
			registerContentObservers();
			break;
		default:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		// Returning false lets Handler also call its own handleMessage, which does nothing for the
		// plain Handler built in onCreate.
		return false;
	}
	
	/**
	 * timeLimit counts down from LIMIT_COUNT and is reset to LIMIT_COUNT when it reaches zero, so
	 * each new countdown starts from 60.
	 */
	private int timeLimit = 60, LIMIT_COUNT=60;
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the button changes are posted to the
			// main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isRunning) {
						// For example, the first tick after a 10002 result shows 59. On the
						// sixtieth tick the counter hits 0, the button text becomes the retry
						// label, the button is enabled, and the counter is back at 60.
						timeLimit--;
						verificationBtn.setText("获取中" + timeLimit);
						if (timeLimit <= 0) {
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							verificationBtn.setText("重新获取");
							verificationBtn.setEnabled(true);
						}
					}
				}
			});
		}
	};
	boolean isRunning = false;
	InputMethodManager manager;

	/**
	 * Activity.onTouchEvent only receives touches that no view consumed, so tapping a blank area
	 * hides the keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void registerContentObservers() {
		if (this.smsContentObserver == null) {
			smsContentObserver = new SmsContentServer(this, handler, verificationEdit);
			System.out.println("注册监听短信");
			Uri smsUri = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(smsUri, true,
					smsContentObserver);
		}
	}

}
