/*
 * Runs the passenger sign-up form: it checks the phone number and password, then starts
 * CheckPhoneExistTask on a background thread behind a progress dialog. Results come back as
 * message codes to handleMessage through the handler created in onCreate and exposed by
 * getHandler. Code 30017 opens VerficationCode, passing the phone, the uppercased MD5 of the
 * password and the invitation code; if that screen ends with 714, this screen passes 714 on and
 * closes. Other codes show toasts, chain DesEncryptTask (10009) or open HomeActivity (20002). The
 * thread and dialog fields are shared by the listeners, the task starters and handleMessage.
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

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.task.CheckPhoneExistTask;
import com.evdevik.android.taxi.passenger.task.DesEncryptTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

/**
 * 注册界面
 */
public class ActivityRegister extends Activity implements Constant,
		Handler.Callback {
	
	/**
	 * Request codes that onActivityResult compares against to tell which started activity is
	 * returning.
	 */
	private static final int REQUEST_LOGINING = 21;
	private static final int REQUEST_VERIFICATION = 22;
	
	private TextView tvTitle;
	private LinearLayout backLayout;
	private Button backBtn;
	private Button registBtn;
	private ClearEditText phoneNumEdit, passwordEdit;
	private ClearEditText invitationCodeEdit;

	private TextView agreementPageTv;

	private SmsContentServer smsContentObserver;
	private String passwd;

	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	public Handler getHandler() {
		return handler;
	}

	private String passwordDesEncrypt;

	private String phoneNum;
	private MyApp myApp;
	private int timeLimit = 60;
	private int LIMIT_COUNT = 60;

	Thread thread;
	/**
	 * Built with this activity as its Callback on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler handler;
	private String key;
	
	private GifView loadindGif;

	ProgressDialog dialog = null;

	InputMethodManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		myApp = (MyApp) getApplication();

		// The handler is created before the listeners are attached, because a register tap can
		// start a task that posts to it.
		handler = new Handler(this);

		findViews();

		setListeners();

		// android获取一个用于打开与关闭输入法的对象
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		registBtn = (Button) findViewById(R.id.registBtn);
		
		loadindGif = (GifView) findViewById(R.id.loadingGif);

		tvTitle.setText(getResources().getString(R.string.regist_title));

		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);

		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);

		invitationCodeEdit = (ClearEditText) findViewById(R.id.invitationCodeEdit);

		agreementPageTv = (TextView) findViewById(R.id.agreementPageTv);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger-down that reaches the activity itself hides the soft keyboard. This happens
		// only when a focused view with a window token exists; otherwise there is nothing to hide.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		registBtn
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The checks run in this order and stop at the first failure: empty phone, bad
				// phone format, empty password, then the password pattern. Each failure shows a
				// single toast.
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");
				} else {
					String phoneNum = phoneNumEdit.getText().toString();

					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");
					} else if (TextUtils.isEmpty(passwordEdit.getText())) {
						myApp.displayToast("请输入您的登录密码");
					} else {

						// \w matches letters, digits and underscore, 6 to 16 of them. For example,
						// "abc12" (5 chars) is rejected, while "abc_12345" is accepted.
						String regexPassword = "^[\\w]{6,16}$";

						String password = passwordEdit.getText().toString();

						if (!password.matches(regexPassword)) {

							myApp.displayToast("密码必须是6~16位字符");
						} else {
							password = MD5Util.getMD5String(password)
									.toUpperCase();

							// The dialog opens before the task starts. handleMessage closes it on
							// the first message it receives.
							showProgressDialog();
							thread = new Thread(new CheckPhoneExistTask(
									ActivityRegister.this, phoneNum, "regist",
									CommEnum.SMType.REGIST.getValueInt()));
							thread.start();

						}
					}
				}
			}
		});

		agreementPageTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ActivityRegister.this, ShowHtml.class);
				// The agreement page address is the API base string resource plus a fixed path. It
				// opens in ShowHtml with a title.
				String url = getResources().getString(R.string.api_http_url)
						+ "/taxi_passenger/" + "newsShow.faces?newsId=3";
				Log.e("", "url: " + url);
				i.putExtra("url", url);
				i.putExtra("title", "用户协议");
				startActivity(i);
			}
		});
	}

	/**
	 * After the network and phone checks, shows the loading gif and starts a fresh
	 * CheckPhoneExistTask. A live earlier thread is interrupted first, but interrupt only requests
	 * a stop, so the old task may still post a message.
	 */
	public void sendAuthCode() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(phoneNumEdit.getText())) {
			myApp.displayToast("请输入您的手机号");
		} else {

			String phoneNum = phoneNumEdit.getText().toString();

			if (!MyUtil.isValidatePhoneNum(phoneNum)) {
				myApp.displayToast("请输入正确格式的手机号");
			} else {

				loadindGif.setVisibility(View.VISIBLE);
				
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}

				this.phoneNum = phoneNum;
				thread = new Thread(
						new CheckPhoneExistTask(this, phoneNum, "regist", CommEnum.SMType.REGIST.getValueInt()));

				thread.start();
			}
		}
	}

	/**
	 * Reached through message 10009. It chains a DesEncryptTask after the phone check, replacing
	 * and interrupting any thread that is still alive.
	 */
	public void desEncryptPassword() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new DesEncryptTask(this, passwd, "regist"));
			thread.start();
		}
	}

	/**
	 * Reached through message 20000. It only warns when the network is unavailable.
	 */
	public void PhonePwdRegister() {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));

		}

	}

	/**
	 * Cancelling by back press dismisses the dialog but leaves the field set. A later
	 * closeProgressDialog therefore dismisses it again and clears the field.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * A second call finds the field null and does nothing, so every handleMessage branch can call
	 * it.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns value unchanged when it equals the password hint. Otherwise it returns one "·" per
	 * character, so "abc" becomes "···".
	 */
	protected String echoPassword(String value) {
		String passwordHint = getResources().getString(R.string.password_hint);
		String newStr = "";
		if (!value.equals(passwordHint)) {
			for (int i = 0; value != null && i < value.length(); i++) {
				newStr = newStr + "·";
			}
			value = newStr;
		}
		return value;
	}

	private void registerContentObservers() {
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// registered and logged in on VerficationCode: ActivityLoad opens HomeActivity on 714
		if (requestCode == REQUEST_VERIFICATION && resultCode == 714) {
			setResult(714);
			finish();
		}
		// This check is separate from the verification check above, so each result is matched only
		// by its own request code.
		if (requestCode == REQUEST_LOGINING) {
			if (resultCode == 701) {
				Drawable drawableOutGoing = null;
				String[] account = myApp.getAccount();
				// With no stored path in account[5], the avatar is the male or female icon chosen
				// from account[3]. Otherwise it is decoded from the file at that path.
				if(account[5].equals("")){
					if (!MyUtil.isMale(account[3])) {

						drawableOutGoing = getResources().getDrawable(
								R.drawable.female);
					} else {

						drawableOutGoing = getResources().getDrawable(
								R.drawable.male);
					}
				}else {
					Log.d("TAXI_PASSENGER", "----------account[5]:" + account[5]);
					Bitmap bitmap = BitmapFactory.decodeFile(account[5]);
					drawableOutGoing = new BitmapDrawable(bitmap);
				}

				if(drawableOutGoing!=null){
					myApp.setDrawableOutGoing(drawableOutGoing);
				}
				finish();
			} else if (resultCode == 705) {
				// no message for this result
			} else if (resultCode == 704) {
				myApp.displayToast("登录超时，请稍候再试！");
				
			} else if (resultCode == 706) {
				myApp.displayToast("密码错误！");
				
			} else if (resultCode == 707) {
				myApp.displayToast("手机号不存在！");
				
			} else {
				myApp.displayToast("登录失败，请稍候再试！");
				
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the dialog first. The later closeProgressDialog calls in the cases
		// then find it already null.
		closeProgressDialog();
		switch (msg.what) {
		case 10000:
			loadindGif.setVisibility(View.INVISIBLE);
			
			closeProgressDialog();
			
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 10002:

			myApp.displayToast("验证码已发送");
			loadindGif.setVisibility(View.INVISIBLE);
			registerContentObservers();

			break;
		// A 10009 result starts a second background step instead of ending the flow, so the
		// loading state stays as it is.
		case 10009: {
			desEncryptPassword();
		}
			break;

		case 20000: {
			PhonePwdRegister();
			break;
		}
		case 20001: {

			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast("密码处理错误");
			break;
		}

		case 20002: {

			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();
			myApp.displayToast("注册成功");
			finish();
			Intent i = new Intent(this, HomeActivity.class);
			// CLEAR_TOP removes any activities above an existing HomeActivity in the task. This
			// screen has already called finish before the start.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}

		case 30002: {

			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();

			myApp.displayToast(USresultEnum.getMsg(30002));
			break;
		}

		case 30003: {

			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();

			myApp.displayToast(USresultEnum.getMsg(30003));
			break;
		}

		case 30004: {

			loadindGif.setVisibility(View.INVISIBLE);
			closeProgressDialog();

			myApp.displayToast(USresultEnum.getMsg(30004));
			break;
		}

		case 30017:{
			
			// The gif stays visible while VerficationCode is open. The password is read and hashed
			// again here rather than taken from the register tap.
			loadindGif.setVisibility(View.VISIBLE);
			
			String phoneNum = phoneNumEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			password = MD5Util.getMD5String(password).toUpperCase();
			String invitationCode = invitationCodeEdit.getText().toString();

			Intent i = new Intent(this, VerficationCode.class);
			i.putExtra("phoneNum", phoneNum);
			i.putExtra("password", password);
			i.putExtra("invitationCode", invitationCode);
			i.putExtra("model", "register");
			startActivityForResult(i, REQUEST_VERIFICATION);
			break;
		}
		default:
			// Codes without a case get their text from SMresultEnum.
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		// Returning false tells Handler that this Callback did not fully handle the message, so
		// its own handleMessage also runs.
		return false;
	}

}
