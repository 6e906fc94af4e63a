/*
 * Shows the passenger's coin balance. refresh shows a wait dialog and starts GetAccountTask, which
 * sends the stored phone number and password to getAccountInfo on a background thread. The task
 * reports back only through a Message code sent to the Handler bound to this activity.
 * handleMessage closes the dialog and either shows mbCoin from the JSON reply or a toast for the
 * error code. The title-bar button and the coin row open the spending history, and the other rows
 * open ShowHtml pages built from the api_http_url resource.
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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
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

/*****
 * 我的喵币活动
 * 
 */
public class MBmyCoin extends BaseActivity implements Constant, Handler.Callback {

	/***
	 * 活动抬头
	 */
	private TextView tvTitle;

	/**
	 * 活动规则
	 */
	private LinearLayout activityLayout;

	/***
	 * 右侧按钮
	 */
	private TextView rightTv;

	/**
	 * 我的喵币，点击查看历史消费
	 */
	private LinearLayout myCoinLayout;
	
	/**
	 * 常见问题
	 */
	private LinearLayout questionLayout;

	private Handler handler;

	/**
	 * 总喵币
	 */
	private TextView coinTv;
	
	/***
	 * 返回键
	 */
	private LinearLayout backLayout;

	MyApp myApp;

	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_my_coin);
		myApp = (MyApp) getApplication();
		// The handler must exist before refresh starts the task, because the task's finally block
		// sends to it.
		handler = new Handler(this);
		findViews();
		setListeners();
		
		refresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		rightTv = (TextView) findViewById(R.id.rightTv);

		tvTitle.setText("我的喵币");
		rightTv.setText("历史消费");

		coinTv = (TextView) findViewById(R.id.coinTv);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		myCoinLayout = (LinearLayout) findViewById(R.id.myCoinLayout);
		activityLayout = (LinearLayout) findViewById(R.id.activityLayout);
		questionLayout = (LinearLayout) findViewById(R.id.questionLayout);
	}

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MBmyCoin.this.finish();
			}
		});
		
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyCoin.this, MBshopOrderList.class);
				startActivity(i);
			}
		});
		
		myCoinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyCoin.this, MBshopOrderList.class);
				startActivity(i);
			}
		});

		activityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyCoin.this,ShowHtml.class);
				// The rules page and the FAQ page differ only in newsId (11 here, 10 below) and in
				// the title passed to ShowHtml.
				String url =getResources().getString(R.string.api_http_url)+"/taxi_passenger/newsShow.faces?newsId=11";
				Log.e("", "url: " + url);
				i.putExtra("url", url);
				i.putExtra("title", "活动规则");
				startActivity(i);
			}
		});
		
		questionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyCoin.this,ShowHtml.class);
				String url =getResources().getString(R.string.api_http_url)+"/taxi_passenger/newsShow.faces?newsId=10";
				Log.e("", "url: " + url);
				i.putExtra("url", url);
				i.putExtra("title", "常见问题");
				startActivity(i);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		default:
			break;
		}
	}

	private void refresh() {
		// Without a network no request is made and no dialog appears, so the coin text keeps its
		// layout value.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetAccountTask().execute();
		}
	}

	/**
	 * The dialog is cancelable, but cancelling only dismisses it. The task keeps running, and its
	 * result is still shown when the message arrives.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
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

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed before the switch, so it goes away whatever code arrives.
		closeWaitDialog();
		switch (msg.what) {
		case 701:
			if (msg.getData() != null) {
				try {
					// A reply such as {"mbCoin":12} shows "12个". A JSON reply without mbCoin
					// leaves the text unchanged, and unparsable text shows the failure toast.
					JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
					if (jsonObj.has("mbCoin")) {
						int totalMbCoin = jsonObj.getInt("mbCoin");
						coinTv.setText(totalMbCoin + "个");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myApp.displayToast("获取数据失败");
				}
			}
			break;
		// 703 is the code preset before the request, so it arrives when the request throws and
		// that code was never replaced.
		case 703:
			myApp.displayToast("保存失败");
			break;
		case 4003:
			myApp.displayToast("获取数据失败");
			break;
		case 20010:
			myApp.displayToast("登录信息错误，请重新登录");
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 异步获取资料
	 *
	 */
	private class GetAccountTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// A new client is created for each run and its connections are shut down in the
			// finally block.
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getAccountInfo.faces?phoneNum="
					+ Uri.encode(passenger.getPhoneNum()) + "&password="
					+ Uri.encode(passenger.getPassword());
			// 日志中隐去密码
			Log.d("TAXI_PASSENGER", "url:"
					+ url.substring(0, url.indexOf("&password=")) + "&password=***");
			HttpPost request = Utils.formPost(url);

			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:"
						+ response);
				// The reply is trimmed before it is compared with the plain-text markers
				// forbidden, login_error and error; any other text is treated as the JSON result.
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
				// The finally block runs on both success and exception, so exactly one message is
				// sent even when a catch returns. The task's own return value is always null.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
