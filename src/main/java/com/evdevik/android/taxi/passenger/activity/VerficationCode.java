/*
 * Screen where the user enters an SMS verification code for a phone number, either to finish
 * registration or to continue a forgotten-password flow, depending on the "model" extra. Buttons
 * start background task threads (send code, check code, register), and those tasks get this
 * activity; results come back through the Handler, and handleMessage switches on msg.what to
 * update the UI, start the next task or navigate. A one-second timer runs for the activity's whole
 * life but counts down only while isRunning is set, and an SMS content observer is registered
 * after a code is sent and removed in onPause.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.task.CheckVerficationTask;
import com.evdevik.android.taxi.passenger.task.PhonePwdRegisterTask;
import com.evdevik.android.taxi.passenger.task.SendVerificationCodeTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing Handler.Callback lets onCreate build handler = new Handler(this) on the main
 * thread, so results posted from worker threads reach handleMessage on the UI thread.
 */
public class VerficationCode extends Activity implements Constant, Handler.Callback {
	private static final int REQUEST_LOGINING = 21;
	private Button backBtn;
	private LinearLayout backLayout;
	private TextView tvTitle;
	private MyApp myApp;
	private Button submitBtn;

	private ClearEditText phoneNumEdit;
	private String phoneNum;
	private ClearEditText codeEdit;
	private String password;
	private String invitationCode;

	private String model;
	private SmsContentServer smsContentObserver;
	/**
	 * Created in onCreate; getHandler returns null if called before that.
	 */
	private Handler handler;
	/**
	 * Holds the latest request thread; a new request interrupts the previous one if it is still
	 * alive, which only stops it if the task checks for interruption.
	 */
	Thread thread;

	/**
	 * Counts down from LIMIT_COUNT and is reset only when it reaches 0, so a countdown stopped
	 * early resumes from its old value on the next send.
	 */
	private int timeLimit = 60;// 用户可重新获取验证码的倒计时时间
	private int LIMIT_COUNT = 60;
	/**
	 * One Timer for the activity; once cancelled by the back action or onDestroy it cannot be
	 * scheduled again.
	 */
	Timer timer = new Timer();
	private TextView timeTv;
	private TextView resendTv;
	boolean isRunning = false;
	private TextView msgTipTv;
	private TextView resendMsgTv;
	ProgressDialog dialog = null;
	InputMethodManager manager;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		// ActivityRegister puts phoneNum, password, invitationCode and model "register"; ActivityLogin
		// puts phoneNum and model "forgetPwd"
		phoneNum = getIntent().getStringExtra("phoneNum");
		password = getIntent().getStringExtra("password");
		invitationCode = getIntent().getStringExtra("invitationCode");
		model = getIntent().getStringExtra("model");
		tvTitle.setText("register".equals(model) ? getResources().getString(R.string.regist_title) : "忘记密码");
		timeTv = (TextView) findViewById(R.id.timeTv);
		resendTv = (TextView) findViewById(R.id.resendTv);
		resendMsgTv = (TextView) findViewById(R.id.resendMsgTv);
		msgTipTv = (TextView) findViewById(R.id.msgTipTv);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		codeEdit = (ClearEditText) findViewById(R.id.codeEdit);
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		phoneNumEdit.setText(phoneNum);
		// task is an instance field, initialised when the object is constructed, so it exists
		// here; ticks start after 1 s and repeat every 1 s, but do nothing until isRunning is set.
		timer.schedule(task, 1000, 1000);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent fires only for touches no view consumed, so tapping empty space
		// hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onDestroy cancels the timer again, which is harmless because Timer.cancel may be
				// called repeatedly.
				VerficationCode.this.finish();
				timer.cancel();
			}
		});
		resendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("===========resendTv=======");
				// The number is re-read from the field because the user may have edited the
				// prefilled value.
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
				} else {
					String phoneNum = phoneNumEdit.getText().toString();
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else {
						sendAuthCode();
					}
				}
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					String phoneNum = phoneNumEdit.getText().toString();
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else {
						String verificationCode = codeEdit.getText().toString();
						if (TextUtils.isEmpty(verificationCode)) {
							myApp.displayToast("请输入验证码");
						} else {

							// handleMessage treats 715 as the code being accepted and 710 as a
							// wrong code.
							if (thread != null && thread.isAlive()) {
								thread.interrupt();
							}
							showProgressDialog();
							thread = new Thread(new CheckVerficationTask(
									VerficationCode.this, phoneNum,
									verificationCode));
							thread.start();
						}
					}
				}
			}
		});
	}

	/**
	 * Reads the number from the field at call time; handleMessage treats 10002 as the code being
	 * sent and 10003 as a failure.
	 */
	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			showProgressDialog();
			String phoneNum = phoneNumEdit.getText().toString();
			thread = new Thread(new SendVerificationCodeTask(this, phoneNum,
					"VerficationCode", null));
			thread.start();
		}
	}

	public void PhonePwdRegister() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		// Cancelling only dismisses the dialog; the worker thread keeps running and its result is
		// still handled later.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

	/**
	 * Returns the hint text unchanged; any other value becomes one "·" per character, e.g. "abc"
	 * gives "···".
	 */
	protected String echoPassword(String value) {
		String passwordHint = getResources().getString(R.string.password_hint);
		if (!value.equals(passwordHint)) {
			int num = 0;
			String newStr = "";
			while (value != null && num < value.length()) {
				newStr += "·";
				num++;
			}
			value = newStr;
		}
		return value;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the field lets registerContentObservers register a fresh observer after the
		// next 10002 message.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 701 means logged in: with no image path in account[5], a male or female drawable is
		// chosen from account[3]; otherwise the file is decoded. 705 is ignored, and 704, 706 and
		// 707 map to specific toasts, with any other code giving a generic failure toast.
		if (requestCode == REQUEST_LOGINING)
			if (resultCode == 701) {
				String[] account = myApp.getAccount();
				Drawable drawableOutgoing;
				if (account[5].equals("")) {
					if (!MyUtil.isMale(account[3]))
						drawableOutgoing = getResources().getDrawable(R.drawable.female);
					else
						drawableOutgoing = getResources().getDrawable(R.drawable.male);
				} else {
					Log.d("TAXI_PASSENGER", "----------account[5]:" + account[5]);
					Bitmap bitmap = BitmapFactory.decodeFile(account[5]);// 从文件中读出图片
					drawableOutgoing = new BitmapDrawable(bitmap);
				}
				if (drawableOutgoing != null)
					myApp.setDrawableOutGoing(drawableOutgoing);

				finish();
			} else if (resultCode != 705) {
				if (resultCode == 704) {
					myApp.displayToast("登录超时，请稍候再试！");
				} else {
					if (resultCode == 706) {
						myApp.displayToast("密码错误！");
					} else if (resultCode == 707) {
						myApp.displayToast("手机号不存在！");
					} else {
						myApp.displayToast("登录失败，请稍候再试！");
					}
				}
			}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Closing first means every case starts with no dialog; the later closeProgressDialog
		// calls find dialog null and do nothing.
		closeProgressDialog();
		switch (msg.what) {
		// 注册相关
		case 20000:
			PhonePwdRegister();
			break;
		case 20001:
			closeProgressDialog();
			myApp.displayToast("密码处理错误");
			break;
		case 20002:
			closeProgressDialog();
			myApp.displayToast("注册成功");
			// logged in: ActivityRegister passes 714 on to ActivityLoad, which opens HomeActivity
			setResult(714);
			finish();
			Intent i = new Intent(this, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// getCallingActivity is null when this screen was not started for a result; only then
			// is HomeActivity opened here, since otherwise the caller handles 714.
			if (getCallingActivity() == null)
				startActivity(i);
			break;
		case 30003:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(30003));
			break;
		case 30002:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(30002));
			break;
		case 30004:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(30004));
			break;
		// 忘记密码相关
		case 715:
			// The phone number is read from the field when the result arrives, not when the
			// request was sent. Registration goes on to create the account with the code.
			closeProgressDialog();
			if ("register".equals(model)) {
				thread = new Thread(new PhonePwdRegisterTask(this, phoneNumEdit.getText().toString(),
						password, codeEdit.getText().toString(), invitationCode));
				thread.start();
				break;
			}
			// Forgot-password path: this screen closes and passes the current number on to
			// ForgetPasswordNextActivity.
			finish();
			Intent in = new Intent(this, ForgetPasswordNextActivity.class);
			String phoneNum = phoneNumEdit.getText().toString();
			in.putExtra("phoneNum", phoneNum);
			startActivity(in);
			break;

		// 短信验证相关
		case 10000:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		// Both codes are deliberately silent beyond the dialog already closed above.
		case 10009:
		case 30017:
			break;
		case 10002:
			myApp.displayToast("验证码已发送");
			// Starts the countdown, swaps the resend link for the timer and begins watching
			// incoming SMS.
			isRunning = true;
			resendMsgTv.setVisibility(View.VISIBLE);
			timeTv.setVisibility(View.VISIBLE);
			resendTv.setVisibility(View.GONE);
			registerContentObservers();
			break;
		case 10003:
			myApp.displayToast("验证码发送失败");
			// Stops the countdown without resetting timeLimit: if it stopped at 35, the next
			// successful send first shows 34.
			isRunning = false;
			resendMsgTv.setVisibility(View.GONE);
			timeTv.setVisibility(View.GONE);
			resendTv.setVisibility(View.VISIBLE);
			break;
		case 710:
			myApp.displayToast("输入的验证码错误");
			closeProgressDialog();
			break;
		// Any unlisted code is shown using SMresultEnum's message for that code.
		default:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	private void registerContentObservers() {
		// Guards against registering a second observer when 10002 arrives more than once before
		// onPause.
		if (smsContentObserver == null) {
			smsContentObserver = new SmsContentServer(this, handler, codeEdit);
			System.out.println("注册监听短信");
			Uri smsUri = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(smsUri, true,
					smsContentObserver);
		}
	}

	// 定义一个任务，通知UI更新时间
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread; runOnUiThread moves the field and
			// view updates onto the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isRunning) {
						// Starting at 60, the first tick shows 59; on the 60th tick the value
						// reaches 0, is reset to 60, the countdown stops and the resend link
						// reappears.
						timeLimit -= 1;
						timeTv.setText(timeLimit + "");
						if (timeLimit <= 0) {
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							resendMsgTv.setVisibility(View.GONE);
							timeTv.setVisibility(View.GONE);
							resendTv.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

	};
}
