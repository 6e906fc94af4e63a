/*
 * Shows the passenger's points balance and lets them open the points detail list, the rules page,
 * or the exchange screen once the balance reaches 500. The balance comes from the "integral"
 * intent extra or from GetAccountCouponTask, which posts to the account-info endpoint on a
 * background thread. Each task reports back by sending a Message to handler, and handleMessage
 * switches on its what code on the main thread. A payment result string arriving as RQF_PAY or
 * RQF_LOGIN starts UpdateRechargeAcountTask, and that task's success code leads back to refresh.
 * isChangeIntegral becomes true after a successful exchange and is returned to the caller when the
 * back area is tapped.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.Result;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Account;
import com.evdevik.android.taxi.passenger.entity.Material;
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
 * Implementing Handler.Callback routes every background task result through the handler built in
 * onCreate into handleMessage, so view updates and dialog closing happen on the main thread.
 */
public class MyIntegralActivity extends Activity implements
		android.os.Handler.Callback, Constant {

	/**
	 * What codes for handler messages; RQF_PAY and RQF_LOGIN share one payment-result branch in
	 * handleMessage, and PAY_RECHARGE_SUCCESS is sent by UpdateRechargeAcountTask.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int PAY_RECHARGE_SUCCESS = 3;
	private static final int UPDATE_ORDER_PAY_SUCCESS = 4;

	/**
	 * showWaitDialog and showProgressDialog both store their dialog here; closeWaitDialog
	 * dismisses it and nulls the field, so a second close does nothing.
	 */
	private ProgressDialog dialog = null;
	Thread thread;
	TextView tvTitle, rightTv, realPayPriceTv, creditTv, rulesTv,
			integralTxt;
	private LinearLayout backLayout;
	Button leftBtn;
	private Button rechargeBtn;
	private Button detailBtn, moreBtn;
	private LinearLayout nonContentLayout;
	private ProgressBar morePb;
	private boolean isRefreshing = false,isLoadingMore = false;
	Handler handler;
	Button btn100, btn300, btn500, btn1000, btn3000, btn5000;
	ColorStateList main_font_color, white_color;
	MyApp myApp;
	Account account;
	
	/**
	 * 积分是否有变动
	 */
	boolean isChangeIntegral = false;
	/**
	 * 获取全局handler
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_integral);
		
		myApp = (MyApp) getApplication();
		// The handler is created before findViews, because findViews may call refresh, which
		// starts a task that later posts to this handler.
		handler = new Handler(this);
		
		findViews();
		setListeners();

	}

	/**
	 * Without a network only a toast appears and no dialog opens; otherwise the wait dialog stays
	 * up until handleMessage receives the task's 701, 703, 4003 or 20010 code, all of which close
	 * it.
	 */
	private void refresh() {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));

		} else {
			String msg = "正在获取数据…";
			showWaitDialog(msg);
			new GetAccountCouponTask().execute();
		}

	}

	private void findViews() {

		main_font_color = getResources().getColorStateList(R.color.main_font_color);
		white_color = getResources().getColorStateList(R.color.normal);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的积分");
		
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("积分明细");
		rightTv.setVisibility(View.VISIBLE);
		integralTxt=(TextView) findViewById(R.id.integralTxt);
		rechargeBtn=(Button) findViewById(R.id.rechargeBtn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		// A non-empty extra is shown as is and skips the network fetch; a null or empty extra
		// triggers refresh instead.
		String integral=getIntent().getStringExtra("integral");
		if(integral!=null && integral.length()>0){
			integralTxt.setText(integral);
		}else{
			refresh();
		}
		
		rulesTv=(TextView) findViewById(R.id.rulesTv);
	
	}

	private void setListeners() {
		
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(MyIntegralActivity.this,IntegralDetailListActivity.class);
				// Passes on the balance currently displayed, whether it came from the extra or
				// from the last fetch.
				i.putExtra("integral", integralTxt.getText().toString());
				startActivity(i);
			}
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String integralStr=integralTxt.getText().toString();
				// Expects the displayed text to be a plain integer; a balance of 500 opens the
				// exchange screen, 499 only shows a toast. Request code 1580 is matched in
				// onActivityResult.
				if(Integer.parseInt(integralStr)>=500){
					Intent i=new Intent(MyIntegralActivity.this,ChangeIntegralActivity.class);
					startActivityForResult(i, 1580);
				}else{
					myApp.displayToast("积分不够");
				}
				
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				// Lets the caller know whether an exchange succeeded during this visit, so it can
				// decide whether to reload its own balance.
				i.putExtra("isChangeIntegral", isChangeIntegral);
				setResult(RESULT_OK, i);
				finish();

			}
		});
		rulesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyIntegralActivity.this,
						ShowHtml.class);
				// The rules page URL is the api_http_url resource plus a fixed news page path,
				// shown by ShowHtml under a fixed title.
				String url = getResources().getString(R.string.api_http_url)
						+ "/taxi_passenger/"
						+ "newsShow.faces?newsId=4";
				Log.e("", "url: " + url);
				i.putExtra("url", url);
				i.putExtra("title", "活动规则");
				startActivity(i);
			}
		});
	
	
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case RQF_PAY:
		case RQF_LOGIN: {
			// The message object is a payment result string; only the exact success status starts
			// updateRechargeAcount, any other non-null status is shown as a toast, and a null
			// status is ignored.
			Result result = new Result((String) msg.obj);
			result.parseResult();
			String payResult = result.getResultStatus();
			if (payResult != null) {
				if (payResult.equals("支付成功")) {
					updateRechargeAcount();

				} else {
					Toast.makeText(MyIntegralActivity.this, payResult,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// After the server records the recharge, the balance is fetched again so the screen shows
		// the new value.
		case PAY_RECHARGE_SUCCESS: {
			closeWaitDialog();
			myApp.displayToast("支付成功");
			refresh();
			break;
		}
		case 4001: {
			closeWaitDialog();
			refresh();

			break;
		}
		case 202:
		case 4003: {
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		}
		case 20010: {
			closeWaitDialog();
			myApp.displayToast("登录信息有误，请重新登录！");
			break;
		}
		case 203: {
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;
		}
		case 703: {

			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		}
		case 701: {
			closeWaitDialog();
			// Code 701 carries the raw server reply under the "result" key; the balance text
			// changes only when the JSON has an "integral" field, and a parse failure leaves the
			// old text.
			if (msg.getData() != null) {
				try {
					JSONObject jsonObj = new JSONObject(msg.getData().getString(
							"result"));
					if (jsonObj.has("integral")) {
						integralTxt.setText(jsonObj.getString("integral"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			
			break;
		}
		
		}

		return false;
	}

	/**
	 * Cancelling only dismisses the dialog; the running task is not stopped and still posts its
	 * message, whose closeWaitDialog call then clears the field.
	 */
	protected void showWaitDialog(String msg) {
		dialog = ProgressDialog.show(this, null, msg);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1376 comes from lookDetail; the credits text is updated only when logged in
		// and creditTv has been set.
		if ((requestCode == 1376) && (resultCode == RESULT_OK)) {

			if (myApp.isLogin() && creditTv != null) {
				creditTv.setText(myApp.getCurPassenger().getCredits());
			}

		}

		// Request code 1580 is the exchange screen; a successful exchange refetches the balance
		// and marks the points as changed for the result sent on back.
		if ((requestCode == 1580) && (resultCode == RESULT_OK)) {
			refresh();
			isChangeIntegral = true;
		}

	}

	/**
	 * 跳转到查看详情
	 * 
	 * @param material
	 */
	public void lookDetail(Material material) {
		Intent intent = new Intent(MyIntegralActivity.this,
				MaterialDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent, 1376);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(MyIntegralActivity.this, null,
				"正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same network check as refresh, but with the sending dialog; the task's code closes it in
	 * handleMessage.
	 */
	public void updateRechargeAcount() {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));

		} else {
			showProgressDialog();
			new UpdateRechargeAcountTask().execute();
		}

	}
	
	/**
	 * Posts the paid amount to the recharge endpoint; the reply maps to a code: "forbidden" and
	 * "error" to 4003, "login_error" to 20010, "ok" to PAY_RECHARGE_SUCCESS, and anything else
	 * keeps 703.
	 */
	private class UpdateRechargeAcountTask extends AsyncTask<Void, Void,

	ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();

			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);

			url=url + "/taxi_passenger/updateAcountByRecharge.faces" + "?phoneNum="+ passenger.getPhoneNum() 
					+ "&password="+ passenger.getPassword() 
					+ "&payType=A"
					+"&payPrice="+ realPayPriceTv.getText().toString();

			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password="))); 
			HttpPost request = Utils.formPost(url);

			// Starting at 703 means an unrecognised reply or a thrown exception still ends in the
			// load-failure toast and a closed dialog.
			Message msg = new Message();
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
				} else if (response.equals("ok")) {
					msg.what = PAY_RECHARGE_SUCCESS;

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block runs on every path through the try, so even when execute
				// throws, the connection manager is shut down and the message is sent.
				httpclient.getConnectionManager().shutdown();

				handler.sendMessage(msg);
			}
			return null;
		}

	
	}
	
	/**
	 * Replies other than "forbidden", "login_error" or "error" are passed on unparsed under
	 * "result" with code 701, and handleMessage parses them as JSON.
	 */
	private class GetAccountCouponTask extends AsyncTask<Void, Void,

	ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();

			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);

			url=url + "/taxi_passenger/getAccountInfo.faces" + "?phoneNum="+ passenger.getPhoneNum() + "&password="+ passenger.getPassword();
		

			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);

			Message msg = new Message();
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
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();

				handler.sendMessage(msg);
			}
			return null;
		}

	}

}
