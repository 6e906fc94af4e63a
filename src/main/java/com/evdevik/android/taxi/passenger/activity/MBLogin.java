/*
 * Runs a shop-owner login screen: it checks the typed phone number and password, then a background
 * AsyncTask sends them to the server along with the current passenger's phone and password, and
 * parses the JSON reply. The password is sent as upper-case MD5. The task reports back only by
 * sending a Message with a result code to a Handler created on the UI thread, where handleMessage
 * closes the wait dialog and either opens the shop screen or shows an error toast. A picture for
 * the code field is fetched by phone number, and saved phone numbers fill a drop-down list.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterHistoryPhone;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MD5Util;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MBLogin extends BaseActivity implements Constant,Handler.Callback,TextWatcher,View.OnFocusChangeListener {
	/**
	 * Set by showWaitDialog and cleared by closeWaitDialog, so a null value means no wait dialog
	 * is tracked.
	 */
	ProgressDialog dialog = null;
	private static final int FORGET_CHECK = 1;
	private static final int RETURN_CHECK = 2;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private Button loginBtn;
	private ClearEditText phoneNumEdit;
	private ClearEditText passwordEdit;
	private LinearLayout showHistoryLayout;
	private TextView noLoginTv;
	private TextView registTv;
	private ListView historyListView;
	
	private List<String> phoneNumlist;
	private AdapterHistoryPhone adapterHistory;
	
	private ClearEditText mCetCode;
	private ImageView mIvCode;
	MyApp myApp;
	/**
	 * Created in onCreate on the UI thread with this activity as its callback, so messages sent
	 * from LoginTask's worker thread are handled on the UI thread.
	 */
	private Handler handler;
	/**
	 * Snapshot of the phone field taken when the code field reaches 4 characters; onFocusChange
	 * compares the current phone against it to decide whether to fetch the picture again.
	 */
	private String mPhoneNum;
	private Thread mThread;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_login);
		myApp = (MyApp) getApplication();
		handler=new Handler(this);
		findViews();
		setListeners();
		manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void findViews() {
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText("商家登录");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		
		phoneNumEdit = (ClearEditText) findViewById(R.id.phoneNumEdit);
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEdit);
		showHistoryLayout = (LinearLayout) findViewById(R.id.showHistoryLayout);

		mCetCode = (ClearEditText) findViewById(R.id.cet_code);
		mIvCode=(ImageView) findViewById(R.id.iv_code);

		noLoginTv = (TextView) findViewById(R.id.noLoginTv);
		registTv = (TextView) findViewById(R.id.registTv);
		historyListView = (ListView) findViewById(R.id.historyListView);

		// Saved phone numbers from the application object; the history toggle and the item clicks
		// both depend on this list.
		phoneNumlist = myApp.getHistoryPhoneNum();

		mCetCode.addTextChangedListener(this);
		mCetCode.setOnFocusChangeListener(this);
		setHistoryListView(phoneNumlist);
	}

	/**
	 * The click listener reads from the same list given to the adapter, so the position clicked
	 * matches the row shown.
	 */
	public void setHistoryListView(final List<String> list){
		adapterHistory = new AdapterHistoryPhone(this, list);
		historyListView.setAdapter(adapterHistory);

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selectPhoneNum = list.get(position);
				phoneNumEdit.setText(selectPhoneNum);
				historyListView.setVisibility(View.GONE);
			}
		});
	}
	
	// 输入法管理器
	InputMethodManager manager;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach here, so tapping empty space hides the
		// soft keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
		noLoginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBLogin.this, SelectForgetCheck.class);
				startActivityForResult(i, FORGET_CHECK);
			}
		});
		registTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBLogin.this, MBRegist.class);
				startActivity(i);
			}
		});
		showHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved numbers, tapping does nothing and the list stays hidden; otherwise
				// each tap toggles it between GONE and VISIBLE.
				if(phoneNumlist != null && phoneNumlist.size()>0){
					if(historyListView.getVisibility() == View.GONE){
						historyListView.setVisibility(View.VISIBLE);
					}else{
						historyListView.setVisibility(View.GONE);
					}
				}
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checks run in order: empty phone, phone format, empty password, then the
				// password pattern. Only input that passes all four starts a LoginTask.
				if(TextUtils.isEmpty(phoneNumEdit.getText())){
					myApp.displayToast("请输入您的手机号");
				}else{
					String phoneNum = phoneNumEdit.getText().toString();
					if(!MyUtil.isValidatePhoneNum(phoneNum)){
						myApp.displayToast("请输入正确格式的手机号");
					}else{
						// Allows 6 to 20 letters, digits or underscores, so "abc12" (5 characters)
						// is rejected and "abc_123" is accepted.
						String regexPassword = "^[\\w]{6,20}$";
						String password = passwordEdit.getText().toString();
						if(TextUtils.isEmpty(password)){
							myApp.displayToast("请输入密码");
						}else{
							if(!password.matches(regexPassword)){
								myApp.displayToast("密码必须是6~20位字符");
							}else{
								showWaitDialog("正在发送，请稍后…");
								new LoginTask().execute();
							}
						}
					}
				}
			
			}
		});
	}

	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		// Cancelling only dismisses the dialog; the running task keeps going and still posts its
		// message later.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	// 关闭等待对话框
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The result type is unused because doInBackground always returns null; the outcome travels
	 * only through the Message sent in the finally block.
	 */
	private class LoginTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// Reads the edit fields from the worker thread; the values are whatever was typed when
			// the task runs.
			String shopPhoneNum = phoneNumEdit.getText().toString();
			String shopPassword = passwordEdit.getText().toString();
			// The server receives the MD5 digest in upper case, not the plain password.
			shopPassword = MD5Util.getMD5String(shopPassword).toUpperCase();
			String loginPath = "/app/miaobi/shopLogin.faces";
			// the query carries the credentials, so only the base address is logged
			Log.d("TAXI_PASSENGER", "url:" + url + loginPath);
			url += loginPath + "?phoneNum=" + passenger.getPhoneNum() + "&password="
						+ passenger.getPassword() + "&shopPhoneNum=" + shopPhoneNum +
						"&shopPassword=" + shopPassword;
			HttpPost request = Utils.formPost(url);
			
			// Defaults to 703 (shown as a failure toast), which stays in place if the reply is
			// null, if Result matches none of the known values and there is no shop object, or if
			// the request throws.
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if(response !=null ){
					response = response.trim();
					try {
						JSONObject obj = new JSONObject(response);
						String result = obj.getString("Result");
						if(result.equals("error")){
							msg.what = 703;
						}else if(result.equals("no_data")){
							msg.what = 707;
						}else if(result.equals("passwd_error")){
							msg.what = 706;
						}else if(obj.has("shop")){
							JSONObject shopJson = obj.getJSONObject("shop");
							Shop shop = new Shop(shopJson);
							myApp.setCurShop(shop);
							msg.what = 714;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 703;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e){
				e.printStackTrace();
				return null;
			}
			finally{
				// Runs on every path, including the early returns in the catch blocks, so the UI
				// always gets exactly one message and the wait dialog is closed.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Called for every result code, so the dialog closes whether the login succeeded or
		// failed.
		closeWaitDialog();
		switch(msg.what){
		case 714:
			String shopPhoneNum = phoneNumEdit.getText().toString();
			// The phone number is read from the field when the message arrives and saved to
			// history only after a successful login.
			myApp.setHistoryPhoneNum(shopPhoneNum);
			this.finish();
			myApp.setShowMBIndexAdvert(true);
			Intent i = new Intent(MBLogin.this,MBmyShop.class);
			startActivity(i);
			break;
		case 707:
			myApp.displayToast("该手机号未注册。");
			break;
		case 706:
			myApp.displayToast("密码错误。");
			break;
		case 703:
			myApp.displayToast("登录失败，请稍后重试。");
			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		if(requestCode == FORGET_CHECK) {
			// If the forgot-password screen returns OK with model "check_login", the code-login
			// screen opens; an OK result from that screen then closes this one.
			if(resultCode == RESULT_OK && data.getStringExtra("model").equals("check_login")) {//从忘记密码界面返回来
				Intent i = new Intent(this, MBCodeLogin.class);
				startActivityForResult(i, RETURN_CHECK);
			}
		}else if(requestCode == RETURN_CHECK) {
			if(resultCode == RESULT_OK) {
				this.finish();
			}
		}
	}

	/**
	 * Becomes true only after the first focus gain with a phone of at least 11 characters has
	 * started a picture load.
	 */
	private boolean focused = false;
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The first block handles the first qualifying focus gain. The second block runs on every
		// focus change, including losing focus, and fetches again whenever the phone differs from
		// the snapshot in mPhoneNum, which is still null before the code field first reaches 4
		// characters.
		if(!focused){
			if(hasFocus){
				if(phoneNumEdit.getText().toString().length() < 11){
					myApp.displayToast("请输入正确的手机号码！");
					return;
				}else{
					loadPic(phoneNumEdit.getText().toString());
				}
				focused = true;
			}
		}
		if(!TextUtils.equals(mPhoneNum, phoneNumEdit.getText().toString())){
			if(phoneNumEdit.getText().toString().length() < 11){
				myApp.displayToast("请输入正确的手机号码！");
				return;
			}else{
				loadPic(phoneNumEdit.getText().toString());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable input) {
		// When the code field reaches exactly 4 characters, the phone number it was entered for is
		// recorded.
		if(input.toString().length()==4){
			mPhoneNum=phoneNumEdit.getText().toString();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public void loadPic(String mobile){
		// Gives a value in [1000, 9999000 + 1000); for example, Math.random() = 0.5 gives
		// 5000500.0, so each request URL is different.
		double random= Math.random() * 9999000+1000;
		String url = getResources().getString(R.string.api_http_url)+"/common/image.faces?tel=" +
				mobile +"&random="+random;
		Log.d("XXW", "cod_url===" + url);
		loadImage(mIvCode, url, R.drawable.refresh_code);
	}
	
	private void loadImage(ImageView imageView, String url, int id) {
		try {
			// Shows the placeholder first; it is replaced at once only when the loader returns a
			// drawable right away, and otherwise only through the callback handed to the loader.
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onCodeClick(View view) {
		// Uses the same 11-character minimum as onFocusChange before asking for a new picture.
		if (phoneNumEdit.getText().toString().length() < 11) {
			myApp.displayToast("请输入正确的手机号码！");
			return;
		} else {
			loadPic(phoneNumEdit.getText().toString());
		}
	}
}
