/*
 * Shows one carpool order fetched from the server and lets the passenger call the driver, pick a
 * seat count, pay to join, or cancel a joined order. Two background tasks send HTTP POST requests,
 * then post a result code to a Handler. handleMessage runs that code on the UI thread and calls
 * setData to render. The fields hadJoin, beforeDerateFee, canRefundPrice, orderPinche and
 * orderPinchePassenger are written by the load task and then read by setData and the click
 * listeners. Joining goes through the payment screen; a reported success reloads the order.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.OrderPinche;
import com.evdevik.android.taxi.passenger.entity.OrderPinchePassenger;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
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
 * 拼车详情
 */
public class OrderPinCheDetail extends Activity implements Callback, Constant {
	private TextView startTimeTxt, startTxt, endTxt, peopleCountTv, driverNameTxt, priceTxt, carTypeTxt, cancelResultTv;
	private Button callBtn, joinBtn, peopleCountBtn, cancelBtn;
	private LinearLayout backLayout;
	private MyApp myApp;
	private OrderPinche orderPinche;
	Thread thread;
	/**
	 * Bound to this activity's Callback in onCreate; both tasks post their outcome here so the UI
	 * work happens on the thread that created it.
	 */
	Handler handler;
	private String orderPinCheId;
	private ProgressDialog dialog = null;
	/** 父界面是否刷新 */
	private boolean isParentRefresh = false;
	private TextView title;
	/** 是否已经加入 **/
	private boolean hadJoin;
	/** 拼车成功后，会获得一个优惠，事先计算出来 **/
	private double beforeDerateFee;
	/** 可退款金额 **/
	private double canRefundPrice;
	/** 当前选择的人数 **/
	private int curPeopleCount = 1;
	/** 请求选择人数 **/
	private final int REQUEST_SET_PEOPLE_COUNT = 1;
	/** 当前乘客的订单详情 **/
	private OrderPinchePassenger orderPinchePassenger;
	/**
	 * These message codes share handleMessage's switch with 701, 703, 708, 4003 and 20010, so they
	 * must stay distinct from those values.
	 */
	private final int CANCEL_OK = 2;
	private final int CANCEL_FAIL = 3;

	/**
	 * Every message first closes the wait dialog, whatever its code. The method returns false and
	 * does nothing for any code not listed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		// 详情加载成功
		case 701:
			if (orderPinche != null) {
				setData(orderPinche);
			}
			break;
		// 加载失败
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		// 没有订单数据
		case 708:
			myApp.displayToast("没有该订单。");
			// Without an order there is nothing to show, so the screen closes after the toast.
			finish();
			break;
		case CANCEL_OK:
			// RESULT_OK tells the calling screen the order list changed after a cancellation.
			setResult(RESULT_OK);
			finish();
			break;
		case CANCEL_FAIL:
			myApp.displayToast("取消拼车失败，请稍候再试！");
			break;
		case 4003:
			myApp.displayToast("服务器错误，请稍候再试！");
			break;
		case 20010:
			myApp.displayToast("登录失败，请重新登录。");
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pinche_detail);
		myApp = (MyApp) getApplication();

		// The handler must exist before findview, because findview may start GetDataTask, which
		// posts to it.
		handler = new Handler(this);
		findview();
		setListeners();
	}

	private void findview() {
		title = (TextView) findViewById(R.id.title);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		driverNameTxt = (TextView) findViewById(R.id.driverNameTxt);
		carTypeTxt = (TextView) findViewById(R.id.carTypeTxt);
		priceTxt = (TextView) findViewById(R.id.priceTxt);
		startTimeTxt = (TextView) findViewById(R.id.startTimeTxt);
		startTxt = (TextView) findViewById(R.id.startTxt);
		endTxt = (TextView) findViewById(R.id.endTxt);
		peopleCountTv = (TextView) findViewById(R.id.peopleCountTv);

		callBtn = (Button) findViewById(R.id.callBtn);
		// 加入
		joinBtn = (Button) findViewById(R.id.joinBtn);
		// 选择人数
		peopleCountBtn = (Button) findViewById(R.id.peopleCountBtn);

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		// With no "orderPinCheId" extra, no request is made and the views keep their layout
		// defaults.
		orderPinCheId = this.getIntent().getStringExtra("orderPinCheId");
		cancelResultTv = (TextView) findViewById(R.id.cancelResultTv);
		if (orderPinCheId != null) {
			refresh();
		}

	}

	/**
	 * 设置数据
	 * 
	 */
	private void setData(OrderPinche orderPinche) {
		// Fills the views from the loaded order and from the fields the load task set beside it.
		// The join and cancel controls depend on hadJoin, the seat count and the refund amount.
		Driver driver = orderPinche.getDriver();
		if (driver != null) {
			driverNameTxt.setText(driver.getDriverName());
			title.setText(driver.getDriverName());
		}

		priceTxt.setText(orderPinche.getPrice() + "元");
		carTypeTxt.setText(orderPinche.getCarTypeName());
		startTimeTxt.setText(orderPinche.getStartTime());
		startTxt.setText(orderPinche.getStartAddr());
		endTxt.setText(orderPinche.getEndAddr());
		peopleCountTv.setText(orderPinche.getJoinCount() + "/" + orderPinche.getPeopleCount());
		// Join controls only apply while seats remain; a full order, e.g. 4/4, hides the join
		// button.
		if (orderPinche.getJoinCount() < orderPinche.getPeopleCount()) {
			if (hadJoin) {
				joinBtn.setText("你已经加入。");
				joinBtn.setTextColor(getResources().getColor(R.color.gray));
				joinBtn.setBackgroundResource(R.drawable.rect_layout_gray_white_selector);
				if (orderPinchePassenger != null) {
					peopleCountBtn.setText("拼车人数：" + orderPinchePassenger.getPeopleCount() + "人");
					// The cancel button appears only for a passenger record with status "A" and a
					// positive refundable amount, so it is never visible while
					// orderPinchePassenger is null.
					if (orderPinchePassenger.getStatus().equals("A") && canRefundPrice > 0) {
						cancelBtn.setText("取消拼车（可退款" + canRefundPrice + "元）");
						cancelBtn.setVisibility(View.VISIBLE);
					}
				} else {
					peopleCountBtn.setVisibility(View.GONE);
				}

			} else {
				if (beforeDerateFee > 0) {
					joinBtn.setText("加入(可减免" + beforeDerateFee + "元)");
				} else {
					joinBtn.setText("加入");
				}
				joinBtn.setBackgroundResource(R.drawable.rect_oranger_layout_selector);
				// Base price times the current seat count, e.g. 25.0 × 1 = 25.0.
				double payPrice = orderPinche.getPrice() * curPeopleCount;
				peopleCountBtn.setText("拼车人数：1人，" + payPrice + "元");
			}
		} else {
			joinBtn.setVisibility(View.GONE);
		}
		// A positive refund on the passenger record means this passenger already cancelled, so the
		// refund line is shown.
		if (orderPinchePassenger != null && orderPinchePassenger.getRefundPassengerPrice() != null
				&& orderPinchePassenger.getRefundPassengerPrice() > 0) {
			cancelResultTv.setText("已取消拼车，退款" + orderPinchePassenger.getRefundPassengerPrice() + "元");
			cancelResultTv.setVisibility(View.VISIBLE);
		} else {
			cancelResultTv.setVisibility(View.GONE);
		}
	}

	private void setListeners() {

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isParentRefresh) {
					setResult(RESULT_OK);
				}
				OrderPinCheDetail.this.finish();
			}
		});

		callBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderPinche != null && orderPinche.getDriver() != null) {
					callDriver(orderPinche.getDriver().getTel());
				}
			}
		});

		joinBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already joined or not yet loaded: the tap does nothing.
				if (hadJoin || orderPinche == null) {
					return;
				}
				Intent intent = new Intent(OrderPinCheDetail.this, WallectPayWayActivity.class);
				// Per-seat total minus the pre-computed discount, e.g. 30 × 2 − 5 = 55. Taking
				// every seat switches to the chartered price instead, e.g. 100 − 5 = 95.
				double payPrice = orderPinche.getPrice() * curPeopleCount - beforeDerateFee;
				if (curPeopleCount == orderPinche.getPeopleCount()) {
					payPrice = orderPinche.getCharteredPrice() - beforeDerateFee;
				}
				intent.putExtra("payPrice", CommMethod.convertMoney1StringCN(payPrice));
				intent.putExtra("payModel", "order_pinche_price");
				intent.putExtra("orderType", CommEnum.OrderType.PINCHE.getVaule());
				intent.putExtra("orderId", orderPinche.getId() + "");

				intent.putExtra("beforeDerateFee", beforeDerateFee);
				if (orderPinche.getDriver() != null) {
					intent.putExtra("driverId", orderPinche.getDriver().getDriverId() + "");
				}
				intent.putExtra("curPeopleCount", curPeopleCount);
				// The outcome returns to onActivityResult under REQUEST_PAY_RESULT.
				startActivityForResult(intent, HOME_OPTION.REQUEST_PAY_RESULT);
			}
		});

		// 选择拼车人数
		peopleCountBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hadJoin || orderPinche == null) {
					return;
				}
				Intent intent = new Intent(OrderPinCheDetail.this, SelectPeopleCountDialogActivity.class);
				// The dialog gets the seat limit and both prices; its choice comes back as the
				// "selectCount" string extra.
				intent.putExtra("peopleCount", orderPinche.getPeopleCount());
				intent.putExtra("curPeopleCount", curPeopleCount);
				intent.putExtra("price", orderPinche.getPrice());
				intent.putExtra("charteredPrice",orderPinche.getCharteredPrice());
				startActivityForResult(intent, REQUEST_SET_PEOPLE_COUNT);
			}
		});
		
		//取消拼车
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling only applies to a passenger who has joined.
				if(!hadJoin){
					return;
				}
				cancelPinche();
			}
		});

	}

	

	/**
	 * 取消拼车
	 */
	private void cancelPinche(){
		final AlertDialog dlg = new AlertDialog.Builder(OrderPinCheDetail.this).create();
		// The dialog is shown before its window content is replaced, because its window is created
		// when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);

		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("确定要取消拼车吗？");
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog closes first, so only the wait dialog is visible while the
				// request runs.
				dlg.cancel();
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					showWaitDialog("提交中…");
					new CancelOrderPincheTask().execute();
				}
			}
		});
	}
	
	/**
	 * Called from findview on first load and again after a successful payment, so the join state
	 * is re-read from the server.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	public void submitJoin() {
		// Only shows the "sending" dialog; nothing in the shown code closes it except a handler
		// message.
		showProgressDialog();
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 */
	public void callDriver(String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + phoneNum + "？");
		builder.setTitle("提示");
		// Copied into a final local so the anonymous listener can capture it.
		final String tempTel = phoneNum;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 显示等待框
	 */
	protected void showWaitDialog(String title) {
		// Cancelling this dialog, e.g. with the back key, also closes the screen. This differs
		// from showProgressDialog, whose cancel only dismisses.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				OrderPinCheDetail.this.finish();
			}
		});
	}

	/**
	 * 显示等待框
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
	 * 关闭对话框
	 */
	protected void closeProgressDialog() {
		// The null check lets handleMessage call this for every message, even when no dialog is
		// open; clearing the field stops a second dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HOME_OPTION.REQUEST_PAY_RESULT) {
			if (resultCode == RESULT_OK) {
				// Only a "success" payResult reloads the order; other results leave the screen as
				// it was.
				if (data.getStringExtra("payResult").equals("success")) {
					// Marks the parent for refresh, since joining changed the order.
					setResult(RESULT_OK);
					refresh();
				}
			}
		} else if (requestCode == REQUEST_SET_PEOPLE_COUNT && resultCode == RESULT_OK) {
			String selectCount = data.getStringExtra("selectCount");
			// e.g. "3" with price 20.0 shows "拼车人数：3人，60.0元". If 3 is the order's total seat
			// count, the chartered price is shown with "包车" instead.
			curPeopleCount = Integer.parseInt(selectCount);
			double payPrice = orderPinche.getPrice() * curPeopleCount;
			String str = "拼车人数：" + selectCount + "人，" + payPrice + "元";
			if (curPeopleCount == orderPinche.getPeopleCount()) {
				payPrice = orderPinche.getCharteredPrice();
				str = "拼车人数：" + selectCount + "人，包车" + payPrice + "元";
			}
			peopleCountBtn.setText(str);
		}
	}

	/**
	 * Loads the order detail off the UI thread. The return value is always null; the outcome is
	 * delivered only through the handler message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String phoneNum = passenger.getPhoneNum();
			String password = passenger.getPassword();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderPinCheDetail.faces?phoneNum=" + phoneNum + "&password=" + password + "&orderId="
					+ orderPinCheId;
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + password, "&password=***"));
			HttpPost request = Utils.formPost(url);

			Message msg = new Message();
			// Default code: any exception, or a path that sets nothing else, ends as the
			// load-failure toast.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// The server replies with plain status words for failures and JSON otherwise;
				// "forbidden" and "error" both map to the server-error code.
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					JSONObject jsonObj = new JSONObject(response);
					// Each key is optional; a missing key leaves the field with its value from any
					// earlier load.
					if (jsonObj.has("hadJoin")) {
						hadJoin = jsonObj.getBoolean("hadJoin");
					}
					if (jsonObj.has("beforeDerateFee")) {
						beforeDerateFee = jsonObj.getDouble("beforeDerateFee");
					}
					if (jsonObj.has("canRefundPrice")) {
						canRefundPrice = jsonObj.getDouble("canRefundPrice");
					}
					if (jsonObj.has("orderPinchePassenger")) {
						JSONObject orderPinchePassengerJo = jsonObj.getJSONObject("orderPinchePassenger");
						orderPinchePassenger = new OrderPinchePassenger(orderPinchePassengerJo);
					}
					// The "order" key alone decides between showing the detail (701) and "no such
					// order" (708).
					if (jsonObj.has("order")) {
						JSONObject orderJo = jsonObj.getJSONObject("order");
						orderPinche = new OrderPinche(orderJo);
						msg.what = 701;
					} else {
						msg.what = 708;
					}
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
				// The finally block also runs after the catch blocks return null, so exactly one
				// message is sent per run and the client is always shut down.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	

	/**
	 * Cancels this passenger's place in the order. It reads orderPinchePassenger, which is set
	 * whenever the cancel button is visible.
	 */
	private class CancelOrderPincheTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String phoneNum = passenger.getPhoneNum();
			String password = passenger.getPassword();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/cancelPinche.faces?phoneNum=" + phoneNum + "&password=" + password + "&orderPinchePassengerId="
					+ orderPinchePassenger.getId();
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + password, "&password=***"));
			HttpPost request = Utils.formPost(url);

			Message msg = new Message();
			// Only an exact "ok" reply turns this into CANCEL_OK; any other unrecognised text, or
			// an exception, keeps the failure toast.
			msg.what = CANCEL_FAIL;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("ok")) {
					msg.what = CANCEL_OK;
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
				// As in GetDataTask, this runs on every path, so the wait dialog is always closed
				// by handleMessage.
				handler.sendMessage(msg);
			}
			return null;
		}
	}

}
