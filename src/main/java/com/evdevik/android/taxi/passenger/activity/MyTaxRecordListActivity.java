/*
 * Shows the current passenger's tax records page by page in a pull-down list. Each page is fetched
 * over HTTP by a background task, which hands the rows back to the UI thread through a Handler.
 * onCreate builds the views and requests the first page. Pull-to-refresh, load-more and the more
 * button change the page number in pageList and call refresh, which starts GetDataTask. The task
 * posts one message whose code tells handleMessage whether to append rows, report a failure or
 * show the empty view. The store and unstore codes clear the list and reload from page one.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterTaxRecord;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxRecord;
import com.evdevik.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.evdevik.android.taxi.passenger.task.StoreDriversTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaxRecordListActivity extends Activity implements Handler.Callback,
		Constant, PullDownListView.OnRefreshListioner {

	Button leftBtn;
	TextView tvTitle;
	private LinearLayout backLayout;
	private LinearLayout nonContentLayout;
	/**
	 * Built in onCreate with this activity as its callback; getHandler exposes it so other objects
	 * can post the codes that handleMessage understands.
	 */
	Handler handler;
	MyApp myApp;
	private GifView loadingGif;
	private ProgressBar morePb;
	private ProgressDialog dialog = null;
	private PullDownListView listView;
	private ListView mListView;
	private List<TaxRecord> list;
	private Button moreBtn;
	/**
	 * Holds the current page and the page size. The page is raised before a load-more request and
	 * lowered again if that request is aborted.
	 */
	private PageList pageList;
	/**
	 * Only the latest store or unstore worker is kept; a still-running one is interrupted before a
	 * new one starts.
	 */
	Thread thread;
	private AdapterTaxRecord adapterTaxRecord;
	private View moreView;
	/**
	 * The two flags keep refresh and load-more apart: each gesture is refused while the other flag
	 * is set, and both are cleared once a response or an abort is handled.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_history_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// The adapter is built over this list instance, and later code clears and appends to it in
		// place rather than assigning a new list.
		if (list == null) {
			list = new ArrayList<TaxRecord>();
		}
		adapterTaxRecord = new AdapterTaxRecord(this, list, mListView);
		mListView.setAdapter(adapterTaxRecord);
		refresh();
	}
	
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			// Undoes the page step made by onLoadMore. For example, page 1 shown, load-more moves
			// to page 2, no network, and the page returns to 1.
			abortLoading();
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void abortLoading() {
		if (isLoadingMore) {
			pageList.setCurPage(pageList.getCurPage() - 1);
			listView.onLoadMoreComplete();
		}
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
	}

	private void findViews() {

		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.my_tax_record_title));
		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		// The inner ListView of the pull-down wrapper is the one that gets the adapter and the
		// item listener.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// The page size comes from a string resource; a non-numeric value would make parseInt
		// throw while the activity is being created.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}
	
	/**
	 * Chooses between the list and the empty layout from the list size, ends any pull gesture in
	 * progress, and then tells the adapter the data changed.
	 */
	public void processData() {
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		adapterTaxRecord.notifyDataSetChanged();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Moves to the next page before fetching, so the request asks for page curPage+1
				// and the rows are appended after the current ones.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});
	}

	/**
	 * Returning false lets the Handler's own handleMessage also run after this callback, as
	 * Handler.Callback defines.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// data loaded
		case 701:
			if (msg.obj != null) {
				// obj stays null when the server returned an empty array or an empty body, so
				// nothing is appended and processData only refreshes the views.
				list.addAll((ArrayList<TaxRecord>) msg.obj);
			}
			processData();
			closeWaitDialog();
			break;
		// loading failed
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			abortLoading();
			closeWaitDialog();
			break;
		// no data
		case 708:
			processData();
			closeWaitDialog();
			break;
		// driver stored
		case 41101:
			closeWaitDialog();
			// Stored rows may have changed, so the list is emptied and rebuilt from page one
			// instead of patched.
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		// storing the driver failed
		case 41102:
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		// driver removed from the store
		case 41103:
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		// removing the driver failed
		case 41104:
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
		}
		return false;
	}

	/**
	 * Example: with 3 total pages, page 3 removes the footer and page 2 shows the button. A total
	 * of 0 also removes it.
	 */
	public void showMoreBtn() {
		if ((pageList.getCurPage() == pageList.getTotalPage())
				|| pageList.getTotalPage() == 0) {
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			if (list == null) {
				list = new ArrayList<TaxRecord>();
			}
			// A new client is made per request, and its connection manager is shut down in the
			// finally block.
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/taxRecordList.faces?"
					+ "phoneNum="
					+ passenger.getPhoneNum()
					+ "&password="
					+ Uri.encode(passenger.getPassword())
					+ "&curPage="
					+ pageList.getCurPage()
					+ "&pageSize=" + pageList.getRowPerPage();
			// The password value is replaced with asterisks before the URL is logged.
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			Log.d("TAXI_PASSENGER", "加载页面:" + pageList.getCurPage());
			HttpPost request = Utils.formPost(url);
			ResponseHandler<String> handler = new BasicResponseHandler();
			String responseText = null;
			Message msg = new Message();
			// Starts as the failure code, so an exception before the success path leaves the
			// handler reporting a failure.
			msg.what = 703;
			try {
				responseText = httpclient.execute(request, handler);
				Log.d("TAXI_PASSENGER", "response text------------:" + responseText);
				if (responseText != null) {
					responseText = responseText.trim();
					if (responseText.equals("no_data")) {
						msg.what = 708;
					} else if (!responseText.equals("")) {
						JSONArray array = new JSONArray(responseText);
						if (array != null && array.length() > 0) {
							// the rows join the list on the main thread (case 701), where the ListView reads it
							ArrayList<TaxRecord> rows = new ArrayList<TaxRecord>();
							for (int i = 0; array != null && array.length() > 0
									&& i < array.length(); i++) {
								// An element that is not a JSON object makes this cast throw,
								// which the generic catch turns into the failure message.
								JSONObject obj = (JSONObject) array.opt(i);
								TaxRecord order = new TaxRecord(obj);
								rows.add(order);
							}
							msg.obj = rows;
						} else {
							if (isLoadingMore) {
								myApp.displayToast("没有更多数据了");
							}
						}
					}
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
				// The finally block runs before each return, so the handler gets the message after
				// a success and after an exception alike.
				MyTaxRecordListActivity.this.handler.sendMessage(msg);
			}
			// The result is unused; all data reaches the UI through the handler message, and
			// onPostExecute adds nothing.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

	protected void showWaitDialog(String msgStr) {
		loadingGif.setVisibility(View.GONE);
		// Both dialogs share the dialog field, so whichever close method runs dismisses the one
		// currently shown.
		dialog = ProgressDialog.show(this, null, msgStr);
		dialog.setCancelable(true);
		// Cancelling this loading dialog also finishes the activity, unlike the dialog from
		// showProgressDialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				MyTaxRecordListActivity.this.finish();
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either request code with RESULT_OK reloads from page one so the list shows the updated
		// records.
		if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				gotoFirstPage();
			}
		}else if(requestCode == 1015){
			if (resultCode == Activity.RESULT_OK) {
			gotoFirstPage();
			}
		}
	}
	public void onResume(){
		super.onResume();
		
	}

	/**
	 * Clearing and notifying before the request keeps old rows off screen. The isRefreshing flag
	 * makes processData or abortLoading end the pull gesture.
	 */
	private void gotoFirstPage() {
		list.clear();
		adapterTaxRecord.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	/**
	 * Refuses to refresh during a load-more, closing the pull header right away so the gesture
	 * does not hang.
	 */
	public void onRefresh() {
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	/**
	 * The page is incremented here, and abortLoading decrements it if the request cannot start or
	 * fails.
	 */
	public void onLoadMore() {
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
	 * The reason screen's result comes back through onActivityResult under the same request code.
	 */
	public void cancelOrder(String orderId) {
		Intent i = new Intent(this, NoGetOnReasonActivity.class);
		i.putExtra("orderId", orderId);
		startActivityForResult(i, HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Without a network only a toast is shown and no dialog opens. Otherwise the sending dialog
	 * stays up until the handler's store codes close it.
	 */
	public void storeDrivers(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(this, driverId,
					"MyOrderHistoryListActivity"));
			thread.start();
		}
	}

	public void abolirDriverStore(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(this, driverId,
					"MyOrderHistoryListActivity"));
			thread.start();
		}
	}

	public void callDriver(final String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + phoneNum + "？");
		builder.setTitle("提示");
		final String tempTel = phoneNum;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL dials immediately without a confirmation screen, and on Android it
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
