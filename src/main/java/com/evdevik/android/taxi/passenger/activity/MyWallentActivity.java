/*
 * Shows the signed-in passenger's account balance and starts recharges. onCreate wires views and
 * listeners, then refresh opens a cancelable wait dialog and runs GetDataTask. Both AsyncTasks
 * here POST to the server on a worker thread. Each sets a numeric code and sends it to the handler
 * from a finally block, so exactly one message arrives per request. handleMessage runs on the UI
 * thread, closes the dialog and either shows the shared account balance or a toast. A RQF_PAY or
 * RQF_LOGIN payment result with the success status calls updateRechargeAcount, and its ok reply
 * re-fetches the balance.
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
import com.ant.liao.GifView;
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
import org.json.JSONObject;

/**
 * 
 * 我的电子钱包
 */
public class MyWallentActivity extends Activity implements Handler.Callback, Constant {

	TextView rightTv;

	MyApp myApp;
	ColorStateList main_font_color;
	ColorStateList white_color;
	Handler handler;

	/**
	 * Balance snapshot written by GetDataTask on its worker thread before it sends code 701, and
	 * read by handleMessage for 701; it stays null until a reply carries an account key and
	 * otherwise keeps its previous value.
	 */
	Account account;

	private ProgressDialog dialog = null;

	private LinearLayout backLayout;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private Button moreBtn;

	private Button rechargeBtn;

	private Button detailBtn;

	Button btn100, btn300, btn500, btn1000, btn3000, btn5000;
	TextView realPayPriceTv;
	Button leftBtn;
	TextView tvTitle;
	TextView creditTv;
	private LinearLayout nonContentLayout;
	private GifView loadingGif;
	private ProgressBar morePb;
	Thread thread;
	/**
	 * Message codes for handleMessage; PAY_RECHARGE_SUCCESS is also the request code for
	 * RechargeActivity, but that use arrives through onActivityResult, so the two do not collide.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int PAY_RECHARGE_SUCCESS = 3;
	private static final int UPDATE_ORDER_PAY_SUCCESS = 4;
	TextView moneyTv;
	
	/**
	 * Exposes the UI-thread handler so code holding this activity can post messages such as
	 * payment results into handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallent);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		refresh();
	}

	/**
	 * Without network only a toast appears and the shown balance is left as is; otherwise the
	 * dialog opens first so the 701 or 703 message that GetDataTask always sends can close it.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void findViews() {
		main_font_color = this.getResources().getColorStateList(R.color.main_font_color);
		white_color = this.getResources().getColorStateList(R.color.normal);
		loadingGif = (GifView) this.findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText("我的钱包");
		rightTv = (TextView) this.findViewById(R.id.rightTv);
		rightTv.setText("替他人充值");
		rightTv.setVisibility(View.GONE);
		moneyTv = (TextView) findViewById(R.id.moneyTv);
		rechargeBtn = (Button) this.findViewById(R.id.rechargeBtn);
		detailBtn =  (Button) this.findViewById(R.id.detailBtn);
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
	}

	private void setListeners() {
		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		rechargeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(MyWallentActivity.this, RechargeActivity.class);
				startActivityForResult(i, PAY_RECHARGE_SUCCESS);
			}
		});
		
		detailBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(MyWallentActivity.this, AccountDetailListActivity.class);
				// Passes the balance as currently displayed, so before the first 701 message it is
				// the layout's initial text.
				i.putExtra("money", moneyTv.getText().toString());
				startActivity(i);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyWallentActivity.this.finish();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the UI thread because handler was built there in onCreate; codes 4001 and
		// PAY_RECHARGE_SUCCESS start a fresh fetch, 701 shows the balance, and the other listed
		// codes only close the dialog and show a toast.
		switch (msg.what) {
		case RQF_LOGIN:
		case RQF_PAY: {
			// 支付宝回调后调用
			Result result = new Result((String) msg.obj);
			result.parseResult();
			String payResult = result.getResultStatus();
			if (payResult != null) {
				if (payResult.equals("支付成功")) {
					updateRechargeAcount();
				} else {
					Toast.makeText(this, payResult, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case 4001:
			closeWaitDialog();
			refresh();
			break;
		case PAY_RECHARGE_SUCCESS:
			closeWaitDialog();
			myApp.displayToast("支付成功");
			refresh();
			break;
		case 20010:
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 701:
			closeWaitDialog();
			if (account != null) {
				// Concatenating with an empty string makes the value a String, so the text
				// overload of setText is used whatever type getMoney returns.
				moneyTv.setText(account.getMoney()+"");
			}
			break;
		default:
			break;
		}

		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a Handler built from a callback.
		return false;
	}

	/**
	 * Cancelling with the back key dismisses the dialog and finishes the whole activity, so a user
	 * who stops waiting leaves the wallet screen.
	 */
	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				MyWallentActivity.this.finish();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check and reset make repeated calls harmless, since several message codes close
		// the dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1376 is the request code used by lookDetail; a RESULT_OK from RechargeActivity under
		// PAY_RECHARGE_SUCCESS re-fetches the balance.
		if (requestCode == 1376) {
			if (resultCode == Activity.RESULT_OK) {
				if (myApp.isLogin()) {
					creditTv.setText(myApp.getCurPassenger().getCredits());
				}
			}
		} else if (requestCode == PAY_RECHARGE_SUCCESS) {
			if (resultCode == Activity.RESULT_OK) {
				refresh();				
			}
		}
	}

	public void lookDetail(Material material) {
		Intent intent = new Intent(this, MaterialDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent, 1376);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reports only through handler messages; its AsyncTask result is always null and onPostExecute
	 * does nothing with it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);			
			url += "/taxi_passenger/passengerAccountDetail.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();
			// the password is kept out of the log
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as the failure code 703 and becomes 701 only after the request and parsing
			// finish without throwing; a reply of error or one without an account key still ends
			// as 701 with account unchanged.
			msg.what = 703;
			try {
				// BasicResponseHandler returns the body as text and throws ClientProtocolException
				// for HTTP statuses of 300 and above, which leaves the code at 703.
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					if (!response.equals("error")) {
						JSONObject jsonObj = new JSONObject(response);
						
						 if ((jsonObj != null) && jsonObj.has("account")) {
							 JSONObject accountJson = jsonObj.getJSONObject("account");
							 account = new Account(accountJson);
						 }
					}
				}
				msg.what = 701;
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
				// Runs after every path, including the returns in the catch blocks, so one message
				// is always sent and the dialog is closed by handleMessage.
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

	/**
	 * Unlike showWaitDialog, cancelling here only dismisses the dialog and keeps the activity
	 * open, and loadingGif is not touched.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Called from handleMessage after a successful payment; the network is checked again so the
	 * server update is not attempted offline.
	 */
	public void updateRechargeAcount() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			new UpdateRechargeAcountTask().execute();
		}
	}
	
	private class UpdateRechargeAcountTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);			
			// The paid amount is taken from the text of realPayPriceTv as payPrice, and payType is
			// fixed to A.
			url += "/taxi_passenger/updateAcountByRecharge.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword() + "&payType=A&payPrice=" + realPayPriceTv.getText().toString();
			// the password is kept out of the log
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				// Replies map to codes: forbidden and error go to 4003, login_error to 20010, and
				// both show a submit-failure toast; ok goes to PAY_RECHARGE_SUCCESS, and any other
				// text keeps 703. A null body makes trim throw, which the last catch takes,
				// leaving 703.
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
				httpclient.getConnectionManager().shutdown();
				// As in GetDataTask, exactly one message is sent on every path, including after a
				// caught exception.
				handler.sendMessage(msg);
			}
			return null;
		}

	}

}
