/*
 * Shows the signed-in passenger's order history as a paged pull-down list and lets them open an
 * order, call a driver or mark drivers as favourites. onCreate builds the views and an adapter
 * over the shared list, then refresh starts GetDataTask. That task posts the fetched page and a
 * result code to the handler, and handleMessage appends the page and calls processData, which
 * updates visibility and ends whichever gesture is running. The pageList page number and the
 * isRefreshing/isLoadingMore flags are shared state: the page is raised before a request and
 * lowered again on some failures. Favourite results arrive as codes 41101–41104 and reload from
 * page 1.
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
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterTaxiOrder;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.evdevik.android.taxi.passenger.task.StoreDriversTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史订单列表
 * 
 */
public class MyOrderHistoryListActivity extends Activity implements
		Handler.Callback, Constant, PullDownListView.OnRefreshListioner {

	/**
	 * Shared by showWaitDialog and showProgressDialog, so only one dialog is tracked at a time;
	 * both close methods null it, so closing twice does nothing.
	 */
	private ProgressDialog dialog = null;
	Button leftBtn;
	TextView tvTitle;

	private LinearLayout backLayout;

	private LinearLayout nonContentLayout;

	/**
	 * Rows shown by the adapter, which keeps this same list object, so it is changed in place with
	 * clear/addAll and never replaced after onCreate.
	 */
	private List<TaxiOrder> list;
	/**
	 * Filled on the task's background thread with the page just fetched, then appended to list on
	 * the main thread when message 701 arrives.
	 */
	private List<TaxiOrder> tempList;

	private PullDownListView listView;
	private ListView mListView;
	private AdapterTaxiOrder adapterOrder;
	private View moreView;
	private Button moreBtn;
	private ProgressBar morePb;
	MyApp myApp;
	/**
	 * Last favourite/unfavourite worker; a new request interrupts it if it is still alive.
	 */
	Thread thread;

	/**
	 * Holds the current page and rows per page used to build the request URL.
	 */
	private PageList pageList;

	Handler handler;

	/**
	 * These flags record which gesture started the load in progress; processData clears both, and
	 * onRefresh and onLoadMore each refuse to start while the other flag is set.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * Exposes the handler whose messages handleMessage processes on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_history_list);
		myApp = (MyApp) getApplication();
		// Created in onCreate, so messages run on the main thread where views may be touched.
		handler = new Handler(this);
		findViews();
		setListeners();
		if (list == null) {
			list = new ArrayList<TaxiOrder>();
		}
		tempList = new ArrayList<TaxiOrder>();
		adapterOrder = new AdapterTaxiOrder(MyOrderHistoryListActivity.this,
				list, mListView);
		mListView.setAdapter(adapterOrder);
		// First load; neither flag is set yet, so processData will not signal a refresh or
		// load-more completion.
		refresh();
	}
	private GifView loadingGif;

	/**
	 * 刷新
	 */
	private void refresh() {
		// Without network no request is made, but a load-more has already raised the page, so it
		// is lowered back so the same page is asked for next time; processData still runs to stop
		// the spinners.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			if (isLoadingMore) {
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			processData();
		} else {
			this.showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void findViews() {
		loadingGif = (GifView) this.findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.my_record_title));

		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		// Inner ListView of the pull-down wrapper; it has a header row, which is why click
		// positions are shifted by one.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);

		nonContentLayout = (LinearLayout) this
				.findViewById(R.id.nonContentLayout);

		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Page size comes from a string resource; a non-numeric value would throw
		// NumberFormatException during onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}

	/**
	 * 处理数据，显示或隐藏特定控件
	 */
	public void processData() {
		// Either the list or the empty-state layout is shown, never both.
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 列表有下拉头，位置需减一
					final TaxiOrder order = list.get(position - 1);
					// Status is a string, so it is compared with the enum's int turned into text;
					// finished or cancelled orders open the detail screen, any other status opens
					// the ride screen.
					if (order.getStatus().equals(
							CommEnum.OrderStatus.FINISHED.getVauleInt() + "")
							|| order.getStatus().equals(
									CommEnum.OrderStatus.CANCEL.getVauleInt()
											+ "")) {
						Intent intent = new Intent(
								MyOrderHistoryListActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("orderId", order.getOrderId());
						intent.putExtra("taxiOrder", order);
						// Request code 1015 is matched in onActivityResult, where RESULT_OK
						// reloads from page 1.
						startActivityForResult(intent, 1015);
					} else {
						Intent intent = new Intent(
								MyOrderHistoryListActivity.this,
								OrderGetOnActivity.class);
						intent.putExtra("taxiOrder", order);
						intent.putExtra("fromOrderDetail", true);
						startActivity(intent);
					}
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		// Only the gesture that started this load gets its completion callback.
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;

		adapterOrder.notifyDataSetChanged();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderHistoryListActivity.this.finish();
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Moves to the next page before requesting it.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});

	}

	/******************* 以下是通用操作回调函数 start ***********************/
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701: // 获取数据成功
			// Pages arrive in order, so the list grows page by page; with 10 rows per page, after
			// pages 1 and 2 it holds up to 20 orders.
			list.addAll(tempList);
			processData();
			closeWaitDialog();
			break;
		// No rows appended; rows from earlier pages stay on screen.
		case 708: // 没有数据
			processData();
			closeWaitDialog();
			break;
		case 703: // 获取数据失败
			myApp.displayToast("加载数据失败，请稍候再试！");
			// A failed load-more lowers the page so retrying asks for the same page.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			processData();
			closeWaitDialog();
			break;
		// After a favourite change the list is emptied and reloaded from page 1; isRefreshing is
		// not set here, so no refresh-complete callback is made.
		case 41101: // 收藏成功
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41102: // 收藏失败
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		case 41103: // 取消收藏成功
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41104: // 取消收藏失败
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
		}
		return false;
	}

	/**
	 * Shows the more button only while pages remain; for example page 2 of 5 shows it, page 5 of 5
	 * or a total of 0 removes the footer.
	 */
	public void showMoreBtn() {
		if (pageList.getCurPage() != pageList.getTotalPage()
				&& pageList.getTotalPage() != 0) {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		} else {
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		}
	}

	/**
	 * Not cancellable, so the back key cannot close it; it stays until closeWaitDialog runs from
	 * handleMessage.
	 */
	protected void showWaitDialog(String msg) {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, msg);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed order cancellation or a RESULT_OK from the detail screen reloads the list
		// from page 1.
		if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
			if (resultCode == RESULT_OK) {
				gotoFirstPage();
			}
		}else if(requestCode == 1015){
			if (resultCode == RESULT_OK) {
				gotoFirstPage();
			}
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Result is never returned through onPostExecute; each outcome travels as a message to the
	 * handler instead.
	 */
	private class GetDataTask extends
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			if (list == null) {
				list = new ArrayList<TaxiOrder>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger curPassenger = myApp.getCurPassenger();
			String pre = getResources().getString(R.string.api_http_url);

			// Builds the request from the passenger's phone number and password plus the current
			// page and page size.
			String downUrl = pre
					+ "/taxi_passenger/history_orders.faces?phoneNum="
					+ curPassenger.getPhoneNum() + "&password="
					+ curPassenger.getPassword() + "&curPage="
					+ pageList.getCurPage() + "&pageSize="
					+ pageList.getRowPerPage();
			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + pre
					+ "/taxi_passenger/history_orders.faces?phoneNum="
					+ curPassenger.getPhoneNum() + "&curPage="
					+ pageList.getCurPage() + "&pageSize="
					+ pageList.getRowPerPage());
			Log.d("TAXI_PASSENGER", "加载页面:" + pageList.getCurPage());

			HttpPost request = Utils.formPost(downUrl);
			// Defaults to failure, so any exception or a null body reports 703.
			Message msg = new Message();
			msg.what = 703;
			try {
				String responseText = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER",
						"response text------------:" + responseText);
				if (responseText != null) {
					responseText = responseText.trim();
					// The server's literal "no_data" body maps to 708.
					if (responseText.equals("no_data")) {
						msg.what = 708;
					} else {
						// If JSON parsing throws partway, msg stays 703, so the partly filled
						// tempList is never appended.
						tempList.clear();
						// An empty body, like an empty array, still reports 701 and appends
						// nothing.
						if (!responseText.equals("")) {

							JSONArray array = new JSONArray(responseText);
							if (array != null && array.length() > 0) {
								for (int i = 0; array != null
										&& array.length() > 0
										&& i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									TaxiOrder tempOrder = new TaxiOrder(obj);
									tempList.add(tempOrder);
								}
							} else {
								if (isLoadingMore) {
									myApp.displayToast("没有更多数据了");
								}
							}
						}
						msg.what = 701;
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent in finally, so the wait dialog is closed and flags reset whatever the
				// outcome.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/******************* 以下是通用操作回调函数 end ***********************/

	/**
	 * 刷新时调用
	 */
	@Override
	public void onRefresh() {
		// A refresh while loading more is refused and its spinner stopped at once.
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	/**
	 * Clears the rows and notifies the adapter before the request, so old rows disappear while
	 * page 1 loads; isRefreshing makes processData call onRefreshComplete.
	 */
	private void gotoFirstPage() {
		list.clear();
		adapterOrder.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	/**
	 * 加载更多时调用
	 */
	@Override
	public void onLoadMore() {
		// A load-more while refreshing is refused; otherwise the page is raised before fetching.
		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}

	/**
	 * 打开取消订单界面
	 */
	public void cancelOrder(String orderId) {
		Intent intent = new Intent(this, NoGetOnReasonActivity.class);
		intent.putExtra("orderId", orderId);
		// The result comes back to onActivityResult, which reloads page 1 on RESULT_OK.
		this.startActivityForResult(intent, HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);

	}

	/**
	 * 打开进度对话框
	 */
	protected void showProgressDialog() {
		// Unlike the wait dialog this one can be cancelled with back; it reuses the same dialog
		// field.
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
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Without network only a toast is shown and no dialog opens; otherwise the task runs on a new
	 * thread and reports back as 41101 or 41102.
	 */
	public void storeDrivers(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(
					MyOrderHistoryListActivity.this, driverId,
					"MyOrderHistoryListActivity"));

			thread.start();
		}

	}

	/**
	 * Same flow as storeDrivers but for removing a favourite, reporting 41103 or 41104.
	 */
	public void abolirDriverStore(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(
					MyOrderHistoryListActivity.this, driverId,
					"MyOrderHistoryListActivity"));

			thread.start();
		}

	}

	public void callDriver(String phoneNum, TaxiOrder order) {

		// A non-numeric status throws NumberFormatException here.
		int status = Integer.parseInt(order.getStatus());
		String oldTime = "";

		SimpleDateFormat simpleFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		long oldMill = 0;
		long currentTime = 0;

		// For finished orders the pay time is the reference; a missing pay time becomes a
		// far-future date, so elapsed days go negative and calling is allowed.
		if (status == CommEnum.OrderStatus.FINISHED.getVauleInt()) {

			oldTime = order.getPayTimeStr();
			if (oldTime == null || "".equals(oldTime)) {
				oldTime = "2700-01-01 00:00";
			}
		} else if (status == CommEnum.OrderStatus.CANCEL.getVauleInt()) {
			// Cancelled orders never offer a call, only the message dialog.
			showDialogPhoneMsg();
			return;
		}

		// For any other status oldTime stays empty, parsing throws, and both times stay 0, so
		// elapsed days is 0 and the call dialog is offered.
		try {
			String oldTimeFormat = simpleFormat
					.format(simpleFormat.parse(oldTime));
			oldMill = simpleFormat.parse(oldTimeFormat).getTime();
			currentTime = new Date().getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 相隔天数
		long elapseDays = (currentTime - oldMill) / 86400000L;

		if (((int) elapseDays) < 1) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyOrderHistoryListActivity.this);
			builder.setMessage("呼叫" + phoneNum + "？");
			builder.setTitle("提示");
			final String tempTel = phoneNum;
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// ACTION_CALL places the call directly rather than opening the dialer.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tempTel));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		} else {
			showDialogPhoneMsg();
		}

	}

	private void showDialogPhoneMsg() {

		final AlertDialog dlg = new AlertDialog.Builder(
				MyOrderHistoryListActivity.this).create();
		dlg.show();

		// The custom layout is set after show so it replaces the dialog window's default content;
		// its two buttons are then found in that layout.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_title_msg);
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Confirm closes the dialog and opens the feedback screen.
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
				Intent i = new Intent(MyOrderHistoryListActivity.this,
						feedBackActivity.class);

				startActivity(i);

			}
		});
	}
}
