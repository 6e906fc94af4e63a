/*
 * Runs a withdrawal screen for an account passed in the launching intent: it shows the balance,
 * loads any saved receiving account from the server and lets the user submit an amount. Each
 * background task builds a URL from the current passenger's phone number and password plus the
 * account id, posts it, and turns the reply into a what-code on a Message. handleMessage on the
 * main thread closes the wait dialog and acts on that code. Every task posts its message from a
 * finally block, so the dialog is closed on every path. The account field set in onCreate is read
 * by the tasks, the detail link and the submit check.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Account;
import com.evdevik.android.taxi.passenger.entity.AccountVsWithdraw;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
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

/**
 * Implements Handler.Callback so the Handler built in onCreate delivers every task message to
 * handleMessage here.
 */
public class MBshopWidthdraw extends BaseActivity implements Constant, Handler.Callback{
	
	MyApp myApp;
	/**
	 * Set from the "account" extra; its id feeds every request URL and its money is the upper
	 * bound for a withdrawal.
	 */
	private Account account;
	/**
	 * Written by GetWithdrawTask on its worker thread before it posts LOAD_WITHDRAW_OK, then read
	 * in handleMessage to prefill the receiving account.
	 */
	private AccountVsWithdraw accountWithdraw;
	
	private Handler handler;
	private TextView tvTitle;
	private TextView rightTv;
	private TextView moneyTv;
	
	private ClearEditText withdrawAcountEdit;
	private ClearEditText priceEdit;
	private Button submitBtn;
	private LinearLayout backLayout;
	
	/**
	 * The one wait dialog; showWaitDialog replaces this reference and closeWaitDialog nulls it, so
	 * a second close does nothing.
	 */
	ProgressDialog dialog = null;
	
	/**
	 * Local what-codes; the tasks also post server-derived codes 701, 703, 708, 4003 and 20010, so
	 * these values must stay distinct from those.
	 */
	final private int LOAD_WITHDRAW_OK = 1;

	final private int SAVE_WITHDRAW_OK = 2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_shop_widthdraw);
		
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.getSerializable("account") != null){
			account = (Account) bundle.getSerializable("account");
			// The balance text is a yuan sign followed by getMoney() as concatenated.
			moneyTv.setText("￥" + account.getMoney() );
		}
		// Loading the saved withdraw account needs account.getId(), so it runs only when an
		// account arrived.
		if(account != null) refresh();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
	

	private void findViews(){
		
		tvTitle = (TextView)findViewById(R.id.title);
		moneyTv = (TextView)findViewById(R.id.moneyTv);
		tvTitle.setText("提现");
		
		rightTv = (TextView)findViewById(R.id.rightTv);
		rightTv.setText("账户明细");

		withdrawAcountEdit = (ClearEditText)findViewById(R.id.withdrawAcountEdit);
		priceEdit = (ClearEditText)findViewById(R.id.priceEdit);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
	}
	
	
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MBshopWidthdraw.this.finish();
			}
			
		});
		
		rightTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(account != null){
					Intent intent = new Intent(MBshopWidthdraw.this, MBshopWithdrawList.class);
					// Both extras are passed as strings, built by concatenating with an empty
					// string.
					intent.putExtra("accountId", ""+account.getId());
					intent.putExtra("money", ""+account.getMoney());
					startActivity(intent);
				}
			}
			
		});

		submitBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order: empty account, empty amount, unparseable amount, amount
				// above balance; the first failure shows a toast and returns before any dialog or
				// request.
				String withdrawAccount = withdrawAcountEdit.getText().toString();
				if(TextUtils.isEmpty(withdrawAccount)){
					myApp.displayToast("请输入收款账号");
					return;
				}
				String price = priceEdit.getText().toString();
				if(TextUtils.isEmpty(price)){
					myApp.displayToast("请输入提现金额");
					return;
				}
				
				double priceDouble;
				try {
					// Double.parseDouble also accepts forms like "1e2", which parses as 100; text
					// such as "abc" throws and shows the amount prompt again.
					priceDouble = Double.parseDouble(price);
				} catch (NumberFormatException e) {
					myApp.displayToast("请输入提现金额");
					return;
				}
				// Equal to the balance passes: with a balance of 100, an input of 100 goes through
				// while 100.01 is stopped here.
				if(priceDouble > account.getMoney() ){
					myApp.displayToast("余额不足");
					return;
				}
				
				showWaitDialog("正在处理…");
				// The task reads both edit fields again itself when it builds its URL.
				new SaveWithdrawTask().execute();
				
			}
			
		});
		
		
	}
	
	
		
	/**
	 * 刷新
	 */
	private void refresh(){
		// Without a network only a toast appears; no dialog is opened and no task runs.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		showWaitDialog("正在获取数据…");
		
		new GetWithdrawTask().execute();
	}
	
	
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		// Cancelable so back dismisses it; the task keeps running and its message still reaches
		// handleMessage, which calls closeWaitDialog.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
			
		});
	}
	
	protected void closeWaitDialog(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
	}

	private void sendMsg(int flag) {
		// Posts a message carrying only a what-code; the tasks build their own Messages instead,
		// since code 701 needs a data Bundle.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every outcome, success or failure, first dismisses the wait dialog.
		closeWaitDialog();
		switch (msg.what) {
		case LOAD_WITHDRAW_OK:
			// A null accountWithdraw leaves the field editable; a loaded one is shown, disabled
			// and stripped of its clear icon so the user cannot change it.
			if(accountWithdraw != null ){
				withdrawAcountEdit.setText(accountWithdraw.getWithdrawAcount());
				withdrawAcountEdit.setEnabled(false); //不可输入
				withdrawAcountEdit.setClearIconVisible(false);  //隐藏清除按钮
				
			}
			break;
			
		case SAVE_WITHDRAW_OK:
			myApp.displayToast("提现申请成功，等待平台处理。");
			// RESULT_OK tells the starting activity the request was accepted before this screen
			// closes.
			setResult(RESULT_OK);
			finish();
			break;
			
		case 701:
			// Code 701 carries the raw reply under "result"; only an integer "money" field is
			// used, so {"money":50} shows as ¥50, and a parse failure is logged and leaves the
			// label unchanged.
			if (msg.getData() != null) {
				try {
					JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
					
					if(jsonObj.has("money")){
						int money = jsonObj.getInt("money");
						moneyTv.setText("￥" + money);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		// 703 is each task's preset code, still posted when the request or parsing throws; 4003
		// comes from forbidden or error replies.
		case 703:
		case 4003:
			myApp.displayToast("保存失败");
			break;
		// 20010 comes from a login_error reply.
		case 20010:
			myApp.displayToast("登录信息错误，请重新登录");
			break;
			
		// Code 708, from a no_data reply, lands here and only closes the dialog.
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Treats the whole trimmed reply body as the result: the bare words forbidden, login_error and
	 * error map to codes, and anything else is forwarded as JSON text under code 701.
	 */
	private class GetAccountTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getAccountInfo.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();  
			// The log line masks the password by replacing its whole query pair with asterisks.
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + passenger.getPassword(), "&password=***"));

			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as 703 so any exception leaves a failure code for the finally block to post.
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {

					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releasing the client's connections and posting the message both sit in finally,
				// so each run ends with exactly one message.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Expects a JSON reply with a "Result" string; a reply with no listed result and no "withdraw"
	 * object keeps 703 and shows the save-failure toast.
	 */
	private class GetWithdrawTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/app/miaobi/getAccountWithdraw.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword() 
					+ "&accountId=" + account.getId();
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + passenger.getPassword(), "&password=***"));

			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// A non-JSON body or a missing "Result" throws JSONException, caught by the
				// generic handler, so 703 is posted.
				JSONObject jsonObj = new JSONObject(response);
				String result = jsonObj.getString("Result");
				
				if (result.equals("forbidden")) {
					msg.what = 4003;
				} else if (result.equals("login_error")) {
					msg.what = 20010;
				} else if (result.equals("error")) {
					msg.what = 4003;
				} else if (result.equals("no_data")) {
					msg.what = 708;
				} else if (jsonObj.has("withdraw")) {
					// Assigned before the message is sent in finally, so handleMessage sees the
					// new value when LOAD_WITHDRAW_OK arrives.
					accountWithdraw = new AccountVsWithdraw(jsonObj.getJSONObject("withdraw"));
					msg.what = LOAD_WITHDRAW_OK;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Same reply handling as GetWithdrawTask, but success requires Result to be exactly "OK"; any
	 * other unlisted value keeps 703.
	 */
	private class SaveWithdrawTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/app/miaobi/saveShopWithdraw.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword() 
					+ "&accountId=" + account.getId();
			// Both fields are read on the worker thread at the moment the task runs.
			String withdrawAccount = withdrawAcountEdit.getText().toString();
			String price = priceEdit.getText().toString();
			
			// user input is encoded so it cannot add or alter query parameters
			url += "&accountId=" + account.getId() + "&withdrawAccount=" + Uri.encode(withdrawAccount) + "&withdrawPrice=" + Uri.encode(price);
			
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + passenger.getPassword(), "&password=***"));

			
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				JSONObject jsonObj = new JSONObject(response);
				String result = jsonObj.getString("Result");
				
				if (result.equals("forbidden")) {
					msg.what = 4003;
				} else if (result.equals("login_error")) {
					msg.what = 20010;
				} else if (result.equals("error")) {
					msg.what = 4003;
				} else if (result.equals("no_data")) {
					msg.what = 708;
				} else if (result.equals("OK")) {
					// Only this code closes the screen; every failure path leaves the form open
					// for another try.
					msg.what = SAVE_WITHDRAW_OK;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	

}
