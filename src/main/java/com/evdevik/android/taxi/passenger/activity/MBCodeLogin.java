/*
 * Drives an SMS-code login screen: the user enters a phone number, requests a verification code,
 * then types the four-character code to log in. `sendAuthCode` starts a `SendVerificationCodeTask`
 * thread, and `VerCodeLoginTask` posts the login request over HTTP. Both hand their outcome back
 * as integer message codes on `handler`, and `handleMessage` handles them on the UI thread. A
 * one-second `Timer` runs for the whole activity lifetime but only counts the resend countdown
 * down while `isRunning` is set. After a code is sent, an SMS content observer is registered with
 * `passwordEdit`, and `onPause` unregisters it.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.androidpn.client.SmsContentServer;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.task.SendVerificationCodeTask;
import com.evdevik.android.taxi.passenger.util.Constant;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MBCodeLogin extends Activity implements Constant, Handler.Callback {
	private LinearLayout backLayout;
	private Button loginBtn;
	
	private ClearEditText  phoneNumEdit;
	private ClearEditText  passwordEdit;
	private ClearEditText  verificationEdit;
	
	private Button  backBtn;
	private LinearLayout  phoneLayout;
	private TextView  resendTv;
	public String getPasswordDesEncrypt() {
		return passwordDesEncrypt;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	public Handler getHandler() {
		return handler;
	}

	private String  passwordDesEncrypt;
	private TextView tvTitle;
	
	/**
	 * Seconds left in the resend countdown; the timer task decrements it and resets it to
	 * `LIMIT_COUNT` when it reaches zero.
	 */
	private int timeLimit = 60;
	private int LIMIT_COUNT = 60;
	private Handler handler;
	Timer timer = new Timer();
	 boolean isRunning = false; //渲染定时器的标志
	 final int RIGHT = 0;
	final int LEFT =1;
	ProgressDialog dialog = null;
	private static final int REQUEST_LOGINING = 21;
	
	
	/**
	 * Fires every second from one second after `onCreate`, but posts its work to the UI thread
	 * because it touches `resendTv`. It does nothing unless `isRunning` is set. Starting from 60,
	 * the label reads "获取中59" … "获取中0"; on the sixtieth tick the counter resets to 60 and the
	 * resend label is re-enabled.
	 */
	TimerTask task = new TimerTask(){  
	       public void run() {  
	    	   MBCodeLogin.this.runOnUiThread(new Runnable() { 
	    		   @Override
	               public void run() {
	    			   if (isRunning) {
	    				   timeLimit--;
		    			   resendTv.setText("获取中"+timeLimit);
		    			   
		    			   if (timeLimit <= 0) {// 倒计时结束，恢复重新获取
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
	private SmsContentServer smsContentObserver;
	private MyApp myApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		// `myApp` must be assigned before `findViews`, which reads the current passenger from it.
		myApp = (MyApp) this.getApplication();
		// The handler is bound to this activity's `handleMessage`, so the background thread and
		// `AsyncTask` results are processed on the main thread.
		handler = new Handler(this);
		
		findViews();
		setListeners();
		timer.schedule(task, 1000, 1000);
		
		// Assigned last, yet `onTouchEvent` relies on it to hide the keyboard.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		tvTitle.setText("短信验证登录");
	
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
		verificationEdit = (ClearEditText) findViewById(R.id.verificationEdit);
		resendTv = (TextView) findViewById(R.id.resendTv);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		// Prefills the phone field from the stored passenger if it has a number. Otherwise it uses
		// the SIM line number with a "+86" prefix stripped, so "+8613800000000" becomes
		// "13800000000". Nothing is prefilled when no passenger is stored.
		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null) {
			// 用户是否已存在本地手机设备，如果存在则直接设置
			if (curPassenger.getPhoneNum() != null) {
				phoneNumEdit.setText(curPassenger.getPhoneNum());
				// 账号本地不存在，则读取本机手机设备号码
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getLine1Number() != null) {
					phoneNumEdit.setText(tm.getLine1Number().replace("+86", ""));
				}
				
			}
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A non-empty `logoutMsg` extra in the launching intent is shown in a dialog on
			// arrival.
			String logoutMsg = extras.getString("logoutMsg");// 被动注销通知
			if (logoutMsg != null && logoutMsg.length() > 0) {
				showDialogLogout(logoutMsg);
			}
		}
		
	}
	

	private void setListeners() {
		/* 返回 */
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/* 点击登录 */
		loginBtn.setOnClickListener(new View.OnClickListener() {
			// Checks run in order, and only the first failure is toasted: phone not empty, phone
			// format valid, code not empty, code exactly 4 characters, then network available. For
			// example, a code of "123" stops at the length check with "验证码输入错误".
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneNumEdit.getText())) {
					myApp.displayToast("请输入您的手机号");

				} else {
					String phoneNum = phoneNumEdit.getText().toString();
					// 验证手机号码
					if (!MyUtil.isValidatePhoneNum(phoneNum)) {
						myApp.displayToast("请输入正确格式的手机号");

					} else {
						String password = passwordEdit.getText().toString();
						if (TextUtils.isEmpty(password)) {
							myApp.displayToast("请输入验证码");
						} else if(password.length()!=4){
							myApp.displayToast("验证码输入错误");
						} else {
							if (!myApp.isNetworkAvailable()) {
								myApp.displayToast(getResources().getString(
										R.string.no_network));
							} else {
								showProgressDialog();
								new VerCodeLoginTask().execute();
								
							}
						}
					}
				}
			}
		});
	
		resendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendAuthCode();		
			
			}
		});
	}
	InputMethodManager manager ;
	/**
	 * Any touch-down that reaches the activity hides the soft keyboard for the focused view, then
	 * falls through to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            //隐藏软键盘
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
	
	/* 获取验证码 */
	public void sendAuthCode() {
		// Applies the same network and phone checks as login, but network is checked first here.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (TextUtils.isEmpty(phoneNumEdit.getText())) {
				myApp.displayToast("请输入您的手机号");
			} else {
				String phoneNum = phoneNumEdit.getText().toString();
				// 验证手机号码
				if (!MyUtil.isValidatePhoneNum(phoneNum)) {
					myApp.displayToast("请输入正确格式的手机号");
				} else {
					showProgressDialog();
					// A still-running previous send thread is interrupted before the new one
					// replaces it, so `thread` only ever refers to the latest request.
					if (thread != null && thread.isAlive()) {
						thread.interrupt();
					}
					thread = new Thread(new SendVerificationCodeTask(
							MBCodeLogin.this, phoneNum,"MBCodeLogin", null));
					thread.start();

				}
			}
		}
	}
	Thread thread;

	/* 验证码登录 */
	public void verficationLogin(String phoneNum, String verificationCode) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			
		}
	}

	protected void showProgressDialog() {

		// The dialog is cancellable by the user, which dismisses it without stopping any running
		// request.
		dialog = ProgressDialog.show(MBCodeLogin.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Nulling the field makes repeated calls harmless, since several message codes close the
		// dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Masks text with one "·" per character, so "abc" becomes "···". Text equal to the password
	 * hint string is returned unchanged.
	 */
	protected String echoPassword(String text) {
		String password = getResources().getString(R.string.password_hint);
		if (!text.equals(password)) {
			String newStr = "";
			for (int i = 0; text != null && i < text.length(); i++) {
				newStr += "·";
			}
			text = newStr;
		}
		return text;
	}

	 @Override
	protected void onPause() {
		super.onPause();

		// Unregisters and clears the observer so that `registerContentObservers` will create and
		// register a fresh one after the next successful send.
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
		// Stops the countdown task so it no longer posts UI updates after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
	
		
		
	
		// Successful shop login: the result is set to `RESULT_OK`, this screen finishes, and
		// `MBmyShop` is opened.
		case 714:
			closeProgressDialog();
			setResult(RESULT_OK);
			finish();
			Intent i = new Intent(this, MBmyShop.class);
			startActivity(i);
			
			break;
		case 703:
			closeProgressDialog();
			myApp.displayToast("登录失败，请重试");
			break;
		case 707:
			
			closeProgressDialog();
			myApp.displayToast("账号不存在");
			break;
		case 709:
			
			closeProgressDialog();
			myApp.displayToast("账号无效");
			break;
	
		// Code sent: starts the resend countdown, disables the resend label until it ends, and
		// begins watching incoming SMS.
		case 10002:
			closeProgressDialog();
			myApp.displayToast("验证码已发送");
			isRunning = true;
			resendTv.setEnabled(false);
			registerContentObservers();
			
			break;
		// Both 202 and 10003 are treated as a failed code send.
		case 202:
		case 10003:
			closeProgressDialog();
			myApp.displayToast("验证码发送失败");
			
			break;
		
		case 710:
			myApp.displayToast("验证码错误");
			closeProgressDialog();
			break;
		default:
			break;
		}
		return false;
	}

	private void registerContentObservers() {

		if (smsContentObserver == null) {
			smsContentObserver = new SmsContentServer(MBCodeLogin.this,
					handler, passwordEdit);
			System.out.println("注册监听短信");
			Uri uri = Uri.parse("content://sms/");
			getContentResolver()
					.registerContentObserver(uri, true, smsContentObserver);
		}
	}


	private void showDialogLogout(String msg) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,dialog_msg.xml文件中定义view内容
		window.setContentView(R.layout.dialog_msg);
		TextView messageText = (TextView) window.findViewById(R.id.messageTv);
		messageText.setText(msg);
		// 为关闭按钮添加事件,隐藏对话框
		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	
	/**
	 * Performs the verification-code login off the UI thread. It reports only through `handler`
	 * messages; its returned list is always null.
	 */
	private class VerCodeLoginTask extends
	
	AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

	

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
		// 提取URL和手机号码和密码
		HttpClient httpclient = new DefaultHttpClient();
		
	
		// Needs a stored passenger, whose phone number and password are sent along with the shop
		// phone and code; without one it reports 703 at once.
		Passenger p = myApp.getCurPassenger();
		if (p == null) {
			handler.sendEmptyMessage(703);
			return null;
		}
		String url = MBCodeLogin.this.getResources().getString(R.string.api_http_url);
		
		
		String shopPhoneNum = MBCodeLogin.this.phoneNumEdit.getText().toString();
		String verificationCode = MBCodeLogin.this.passwordEdit.getText().toString();
		// Builds the request as query parameters on the configured API base URL, taking the shop
		// phone and code from the edit fields at the moment the task runs.
		url += "/app/miaobi/shopLoginCode.faces?phoneNum="+p.getPhoneNum()+"&password="+p.getPassword()+"&shopPhoneNum="+shopPhoneNum+"&verificationCode="+verificationCode;
		// 日志中隐藏密码
		Log.d("TAXI_PASSENGER","url:"+url.replace("&password="+p.getPassword()+"&", "&password=***&"));
		HttpPost request = Utils.formPost(url);
		Message msg = new Message();
		// Defaults to 703, so a network exception, a null body or an unrecognised reply all end as
		// "登录失败".
		msg.what = 703;
		
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();// 接收内容.
			String responseText = httpclient.execute(request, responseHandler);
			Log.d("TAXI_PASSENGER", "response text:" + responseText);
			if (responseText != null) {
				responseText = responseText.trim();

				try {
					JSONObject obj = new JSONObject(responseText);
					String result = obj.getString("Result");
					// Maps the `Result` field to message codes: "error" to 703, "no_data" to 707,
					// "code_error" to 710. Any other value counts as success only when a "shop"
					// object is present; that shop becomes the app's current shop and the code is
					// 714, otherwise 703 stays.
					if(result.equals("error")){
						msg.what = 703;
					}else if(result.equals("no_data")){
						msg.what = 707;
					}else if(result.equals("code_error")){
						msg.what = 710;
					}else{
						if (obj.has("shop")) {
							JSONObject shopJson = obj.getJSONObject("shop");
							Shop shop = new Shop(shopJson);
							myApp.setCurShop(shop);
							msg.what = 714;
							
						}
						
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
			// Runs on every path after the passenger check, so exactly one message is sent per
			// request and the connection manager is released.
			httpclient.getConnectionManager().shutdown();
			handler.sendMessage(msg);
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
		super.onPostExecute(result);

	}
}


}
