/*
 * Runs the second step of password recovery. It reads the verified phone number from the
 * "phoneNum" intent extra, asks for the new password twice, and posts it to the server. The submit
 * listener validates both fields, updatePassword shows a progress dialog and runs
 * UpdatePasswdTask, and the task sends exactly one message to the handler from its finally block.
 * handleMessage closes the dialog and reports the outcome, finishing the activity on success
 * (30006).
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordNextActivity extends Activity implements Constant,
		Handler.Callback {

	private Button submitBtn;
	private LinearLayout backLayout;

	private String phoneNum;

	private ClearEditText passwordEdit, repasswordEdit;

	private MyApp myApp;
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}
	private TextView tvTitle, phoneNumTv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_next);
		myApp = (MyApp) getApplication();
		// The handler must exist before a submit can start UpdatePasswdTask, which sends its
		// result through it.
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView)findViewById(R.id.title);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.for_password_title));
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
		repasswordEdit = (ClearEditText) findViewById(R.id.repasswordEdit);
		phoneNumTv = (TextView)findViewById(R.id.phoneNumTv);
		// Set by the 10009 branch of ForgetPasswordActivity; getStringExtra returns null if the
		// extra is absent.
		phoneNum=getIntent().getStringExtra("phoneNum");
		phoneNumTv.setText(phoneNum);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(passwordEdit.getText())) {
					myApp.displayToast("请输入新密码");
				} else if (TextUtils.isEmpty(repasswordEdit.getText())) {
					myApp.displayToast("请输入确认密码");
				} else {
					// Allows 6 to 16 word characters (letters, digits, underscore). "abc12" fails
					// as too short, "abc_123" passes, and "abc 123" fails because of the space.
					String regexPassword = "^[\\w]{6,16}$";
					String password = passwordEdit.getText().toString();
					if (!password.matches(regexPassword)) {
						myApp.displayToast("新密码必须是6~16位字符");
						return;
					} else {
						String repassword = repasswordEdit
								.getText().toString();
						// Each field is checked against the pattern before they are compared, so
						// the mismatch message only appears when both entries are valid on their
						// own.
						if (!repassword.matches(regexPassword)) {
							myApp.displayToast("确认密码必须是6~16位字符");
							return;
						}
						if (!password.equals(repassword)) {
							myApp.displayToast("确认密码和新密码输入不一致");
							return;
						}
						updatePassword();
					}
				}
			}
		});
	}

	/**
	 * The network check comes first, so no dialog is shown and no task starts while offline.
	 */
	public void updatePassword() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
		} else {
			showProgressDialog();
			new UpdatePasswdTask().execute();
		}
	}
	
	ProgressDialog dialog = null;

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
	 * Does nothing when no dialog is showing, and clears the field so a later call is harmless.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the hint text unchanged; for anything else it returns one middle dot per character.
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
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean handleMessage(Message msg) {
		// The dialog is closed before the switch, so every result code, known or not, dismisses
		// it.
		closeProgressDialog();
		switch (msg.what) {
		case 10000:
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 30006://修改密码成功
			myApp.displayToast("密码修改成功！");
			// ForgetPasswordActivity already finished itself before opening this screen, so
			// finishing here leaves the recovery flow completely.
			finish();
			break;
		case 703://修改密码失败
			myApp.displayToast("密码修改失败！");
			break;
		case 20010:
			myApp.displayToast("登录失败");
			break;
		default:
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		// Returning false lets Handler also call its own handleMessage, which does nothing for the
		// plain Handler built in onCreate.
		return false;
	}
	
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

	/**
	 * 
	 * @ClassName: UpdatePasswdTask
	 * @Description: 修改密码
	 */
	private class UpdatePasswdTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Runs on a worker thread and always returns null; the outcome is reported only through
		 * the handler message.
		 */
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// The current passenger's stored phone number and password go into the request next to
			// the number being reset.
			Passenger passenger = myApp.getCurPassenger();
			String url=getResources().getString(R.string.api_http_url);
			String shopPhoneNum = phoneNum;
			String shopPassword = passwordEdit.getText().toString();
			// The new password is sent only as MD5Util's digest, upper-cased.
			shopPassword=MD5Util.getMD5String(shopPassword).toUpperCase();
			url+="/app/miaobi/updatePasswd.faces?phoneNum="+passenger.getPhoneNum()+
					"&password="+passenger.getPassword()
					+"&shopPhoneNum="+shopPhoneNum+"&shopnewPasswd="+shopPassword;
			// the query carries passwords, so only the path is logged
			Log.d("TAXI_PASSENGER", "url:"+url.substring(0, url.indexOf('?')));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as failure, so every path that does not read "Result" equal to "OK" reports
			// 703. That covers an HTTP error, an IO failure, a null or unparsable body, and a
			// missing Result key, which makes getString throw JSONException.
			msg.what = 703;
			try {
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for status 300 and above, so those responses keep 703.
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);
				if (response != null) {
					response = response.trim();// 去除首尾空格+回车
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("Result");
						if (result.equals("OK")) {
							msg.what=30006;
						}else{
							msg.what = 703;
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
				// Runs on every path, including exceptions, so the connections are released and
				// handleMessage always runs on the main thread to close the dialog.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}

		/**
		 * Adds nothing; all screen updates come from the handler message.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

}
