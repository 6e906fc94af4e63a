/*
 * Lets the signed-in passenger switch to a new phone number in two steps: request an SMS code for
 * the entered number, then submit that number with the code. Each step shows a progress dialog and
 * runs its task on a background thread. Each reply arrives as a Message code in handleMessage
 * through the handler, and handleMessage closes the dialog and updates the UI. The first
 * successful send schedules a one-second timer that counts down the resend wait while isRunning is
 * true, and registers an SMS content observer that is given codeEdit. onDestroy cancels the timer
 * and unregisters the observer.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.ReplacePhoneTask;
import com.evdevik.android.taxi.passenger.task.SendVerificationTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换手机号码，界面输入手机号码和验证码
 *
 */
public class ActivityChangePhoneNumber extends Activity implements Constant, Handler.Callback{

	MyApp myApp;
	
	private LinearLayout backLayout;
	private TextView timeTv;
	private TextView resendMsgTv;
	private TextView codeTv;
	private TextView tvTitle;
	private ClearEditText phoneEdit, codeEdit;
	private Button btn_phone;

	ProgressDialog dialog = null;

	private SmsContentServer smsContentObserver;

	private boolean passengerInfoIsChange = false;
	/**
	 * Holds the single background request; a new request interrupts this thread if it is still
	 * alive before replacing it.
	 */
	Thread thread;
	/**
	 * Created in onCreate with this activity as its callback, so messages posted to it reach
	 * handleMessage on the main thread; tasks can reach it through getHandler.
	 */
	private Handler handler;

	/* 发送验证码 的线程是否进行中 */
	boolean isRunning = false;

	/* 重发验证码的倒计时（秒） */
	private int timeLimit = 60;
	/**
	 * Value that timeLimit is reset to when it reaches zero, so every later countdown also starts
	 * from 60.
	 */
	private int LIMIT_COUNT = 60;

	/* 倒计时任务只能被调度一次 */
	private boolean taskScheduled = false;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Once scheduled, the timer ticks every second until the screen is destroyed. It only counts down
	 * while isRunning is true.
	 */
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so the view updates are posted with runOnUiThread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isRunning) {
						// Starting from 60, the sixtieth tick brings timeLimit to 0. It is then
						// reset to 60, the countdown views hide and the get-code view shows again.
						timeLimit--;
						timeTv.setText(timeLimit+"");
						if(timeLimit<=0) {
							timeLimit = LIMIT_COUNT;
							isRunning = false;
							resendMsgTv.setVisibility(View.GONE);
							timeTv.setVisibility(View.GONE);
							codeTv.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_number);

		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);

		findViews();
		
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) this.findViewById(R.id.title);
		codeTv = (TextView) findViewById(R.id.codeTv);
		timeTv = (TextView) findViewById(R.id.timeTv);
		resendMsgTv = (TextView) findViewById(R.id.resendMsgTv);
		phoneEdit = (ClearEditText) findViewById(R.id.phoneEdit);
		codeEdit = (ClearEditText) findViewById(R.id.codeEdit);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText("更换手机号");
		btn_phone=(Button) this.findViewById(R.id.btn_phone);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		codeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is checked for emptiness first and then for format, and a code is
				// requested only when both checks pass.
				String phone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(phone))
					myApp.displayToast("请输入您的手机号");
				else if (!MyUtil.isValidatePhoneNum(phone))
					myApp.displayToast("请输入正确格式的手机号");
				else
					sendAuthCode();

			}
		});
		
		btn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				String phone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(phone))
					myApp.displayToast("请输入您的手机号");
				else if (!MyUtil.isValidatePhoneNum(phone))
					myApp.displayToast("请输入正确格式的手机号");
				else
				{
					// The code is only checked for being non-empty here; a wrong code comes back
					// from the task as message 10004.
					String verificationCode= codeEdit.getText().toString();
					if(TextUtils.isEmpty(verificationCode))
					{
						myApp.displayToast("请输入验证码");
					}
					else
					{
						replace();
					}
				}
			}
		});

	}

	/**
	 *  发送验证码
	 */
	public void sendAuthCode() {
		/**
		 * 判断网络
		 */
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			//interrupt线程
			if(thread != null && thread.isAlive())
				thread.interrupt();
			
			// The dialog is shown before the thread starts; handleMessage closes it when any reply
			// arrives.
			showProgressDialog();
			// 拿取获取电话号码
			String phoneNum = phoneEdit.getText().toString();

			thread = new Thread(new SendVerificationTask(this, phoneNum, "ActivityChangePhoneNumber"));
			thread.start();
		}
	}

	/**
	 *  更换手机号
	 */
	public void replace() {
		/**
		 * 判断网络
		 */
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			//interrupt线程
			if(thread != null && thread.isAlive())
				thread.interrupt();
			
			showProgressDialog();
			
			//拿到个人信息
			Passenger curPassenger = myApp.getCurPassenger();
			String newPhoneNum = phoneEdit.getText().toString();
			//拿到手机号码
			String PhoneNum = curPassenger.getPhoneNum();
			String password = curPassenger.getPassword();
			String verificationCode = codeEdit.getText().toString();
			
			thread = new Thread(new ReplacePhoneTask(this, newPhoneNum, PhoneNum,password ,verificationCode));
			thread.start();
		}
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		// Cancelling only dismisses the dialog; the thread keeps running, and its reply still
		// reaches handleMessage.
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

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message code; the later calls in the cases are harmless because
		// closeProgressDialog does nothing once dialog is null.
		closeProgressDialog();
		switch (msg.what) {
		
		case 10002:
			if (!taskScheduled) {
				// The first tick fires one second after scheduling, then one tick every second.
				timer.schedule(task, 1000, 1000);
				taskScheduled = true;
			}
			myApp.displayToast("验证码已发送");
			isRunning = true;
			resendMsgTv.setVisibility(View.VISIBLE);
			timeTv.setVisibility(View.VISIBLE);
			codeTv.setVisibility(View.GONE);
			
			// Reached on every successful send, but the null check inside registers the observer
			// only once.
			registerContentObservers();
			break;
		case 10003:
			myApp.displayToast("验证码发送失败");
			isRunning = false;
			resendMsgTv.setVisibility(View.GONE);
			timeTv.setVisibility(View.GONE);
			codeTv.setVisibility(View.VISIBLE);
			
			break;
			
		case 10004:
			myApp.displayToast("验证码错误");
			break;
		case 10005:
			myApp.displayToast("更换失败");
			break;
		case 10006:
			myApp.displayToast("更换成功");
			// the stored passenger, whose phone later requests send, follows the new number
			Passenger passenger = myApp.getCurPassenger();
			passenger.setPhoneNum(phoneEdit.getText().toString());
			myApp.SetCurPassenger(passenger);
			closeProgressDialog();
			finish();
			break;
		case 10009:
			myApp.displayToast("手机已注册");
			break;
			
		default:
			closeProgressDialog();
			// Codes not handled above are turned into text by SMresultEnum.getMsg.
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		return false;
	}

	private void registerContentObservers() {
		// Guards against registering a second observer when the code is resent.
		if (smsContentObserver == null) {
			smsContentObserver = new SmsContentServer(this, handler, codeEdit);
			System.out.println("注册监听短信");
			Uri smsUri = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so the countdown no longer posts work that touches this screen's views
		// after it is destroyed.
		timer.cancel();
		if (smsContentObserver != null) {
			getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = null;
		}
		super.onDestroy();
	}
	
}
