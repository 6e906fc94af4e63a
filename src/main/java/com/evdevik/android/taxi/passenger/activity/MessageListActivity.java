/*
 * Shows the current passenger's messages in a pull-to-refresh list that loads pages from the taxi
 * server and opens a message's HTML page when it is tapped. GetDataTask fetches one page in the
 * background into tempList and reports back through handler with a code. On the UI thread,
 * handleMessage appends tempList to list, which the adapter shares, and processData then toggles
 * the empty view and ends the refresh or load-more animation. IgnoreTask posts a read request,
 * with or without a message id, and its success code reloads from page 1. The isRefreshing and
 * isLoadingMore flags keep a refresh and a load-more from overlapping, and pageList's current page
 * is stepped back whenever a load-more fails.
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
import com.evdevik.android.taxi.passenger.adapter.AdapterMessage;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.Msg;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the message list
 * 
 */
public class MessageListActivity extends Activity implements Handler.Callback, Constant,
		PullDownListView.OnRefreshListioner {
	/**
	 * Shared by the wait dialog and the progress dialog; each close method dismisses whatever is
	 * stored here and nulls it, so a second close does nothing.
	 */
	private ProgressDialog dialog = null;
	private LinearLayout backLayout;
	private ListView mListView;
	private LinearLayout nonContentLayout;
	TextView tvTitle;
	TextView rightTv;
	private PullDownListView listView;
	private AdapterMessage adapterOrder;
	/**
	 * The same instance is handed to the adapter in onCreate, so it is only cleared or appended
	 * to, never replaced, and changes appear after notifyDataSetChanged.
	 */
	private List<Msg> list;
	/**
	 * Filled by GetDataTask on a background thread and copied into list by handleMessage once code
	 * 701 arrives, so list itself is only appended to on the UI thread.
	 */
	private List<Msg> tempList;
	private GifView loadingGif;
	private ProgressBar morePb;
	MyApp myApp;
	Handler handler;
	private PageList pageList;
	/**
	 * Both flags are cleared by processData, and onRefresh and onLoadMore each refuse to start
	 * while the other flag is set.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	Thread thread;
	Button leftBtn;

	/**
	 * Exposes the handler so code holding this activity can send codes into handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		// Views must be found before setListeners attaches click handlers to them and before the
		// adapter is set on mListView.
		findViews();
		setListeners();
		if (list == null) {
			list = new ArrayList<Msg>();
		}
		tempList = new ArrayList<Msg>();
		adapterOrder = new AdapterMessage(this, list);
		mListView.setAdapter(adapterOrder);

		// Starts the first load right away, showing the wait dialog when the network is up.
		refresh();
	}

	private void refresh() {
		// Without a network no task runs, so a load-more's page increment is undone (for example
		// page 3 back to 2) and processData ends the spinner; otherwise GetDataTask fetches
		// pageList's current page.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			processData();
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void findViews() {
		loadingGif = (GifView) this.findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.my_message_title));
		rightTv=(TextView) findViewById(R.id.rightTv);
		rightTv.setText("忽略");

		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);

		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// The page size comes from a string resource, so a non-numeric value throws
		// NumberFormatException here during onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));

	}

	/**
	 * Called after every load attempt, successful or not: it shows the list or the empty layout
	 * depending on whether list has items, finishes whichever pull gesture is pending and resets
	 * both flags.
	 */
	public void processData() {
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			// Tapping a message sends a read request for its id, whose success reloads page 1, and
			// opens ShowHtml on the message's page URL built from the same API base.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Msg msg = list.get(position-1);
					
					new IgnoreTask(){{setMsgId(""+msg.getId());}}.execute();
					Intent i=new Intent(MessageListActivity.this,ShowHtml.class);
					String urlPath = getResources().getString(R.string.api_http_url);
					urlPath += "/taxi_passenger/msgShow.faces?msgId="+msg.getId();
					i.putExtra("title",msg.getTitle());
					i.putExtra("url", urlPath);
					startActivity(i);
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
		adapterOrder.notifyDataSetChanged();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No message id is set, so the read request goes out without a msgId parameter.
				IgnoreTask ignoreTask=new IgnoreTask();
				ignoreTask.execute();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes come from the two tasks: 701 page parsed, 703 request failed or reply unreadable,
		// 708 server answered no_data, 716 read request accepted.
		switch (msg.what) {
		case 701:
			// Appends rather than replaces, so page 1 after gotoFirstPage's clear and each later
			// page accumulate; an empty page appends nothing.
			list.addAll(tempList);
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			// Only a load-more moved the page forward, so only then is it stepped back, letting
			// the next pull retry the same page.
			if (isLoadingMore) {
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			processData();
			closeWaitDialog();
			break;
		// A no_data reply leaves the page counter as it is and only ends the spinner.
		case 708:

			processData();
			closeWaitDialog();
			break;

		case 716:
			// gotoFirstPage clears list and reloads; the dialog is closed by the 701, 703 or 708
			// message that reload produces.
			gotoFirstPage();
			
			
			break;
		default:
			break;
		}
		// Returning false lets Handler.handleMessage run as well, which by default does nothing.
		return false;
	}

	/**
	 * 显示正在加载
	 * 
	 * @param title
	 */
	protected void showWaitDialog(String title) {
		// The dialog cannot be cancelled with the back key; the listener only dismisses it if
		// cancel is called in code.
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * 关闭正在加载
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void gotoFirstPage() {
		// Clears before the fetch so the adapter shows an empty list meanwhile, and sets
		// isRefreshing so processData later calls onRefreshComplete.
		list.clear();
		adapterOrder.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	@Override
	public void onRefresh() {
		// A refresh during a load-more is rejected and its spinner stopped at once, leaving the
		// load-more to finish.
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			// The page is advanced before fetching, for example from 2 to 3; handleMessage and
			// refresh undo it if the fetch fails or there is no network.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}

	/**
	 * Its result is always null; every outcome reaches handleMessage through the message sent in
	 * finally.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			if (list == null) {
				list = new ArrayList<Msg>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);
			// Credentials and paging go in the query string of a POST built by Utils.formPost.
			url += "/taxi_passenger/getMessageList.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
					+ passenger.getPassword();
			url += "&curPage=" + pageList.getCurPage() + "&pageSize=" + pageList.getRowPerPage();
			// keep the password out of the log
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			Log.d("TAXI_PASSENGER", "加载页面:" + pageList.getCurPage());
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Defaults to the failure code, so an exception or a null reply reports 703.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response != null) {
					response = response.trim();
					if (response.equals("no_data")) {
						msg.what = 708;
					} else {
						// Cleared only for a reply other than no_data; an empty reply or an empty
						// array still reports 701 with nothing to append.
						tempList.clear();
						if (!response.equals("")) {
							JSONArray array = new JSONArray(response);
							if (array != null && array.length() > 0) {
								for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
									// A non-null element that is not a JSON object makes the cast
									// throw, and the message keeps code 703.
									JSONObject obj = (JSONObject) array.opt(i);
									Msg order = new Msg(obj);
									tempList.add(order);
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
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// finally runs before each catch's return, so the connection is shut down and
				// exactly one message reaches handleMessage on every path.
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
	 * Marks messages read on the server: an ok reply sends 716, which reloads page 1; any other
	 * reply or an exception sends 703, shown as a load failure.
	 */
	private class IgnoreTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private String msgId;

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			if (list == null) {
				list = new ArrayList<Msg>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/readMessage.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
					+ passenger.getPassword();
			if(msgId!=null){
				url+="&msgId="+msgId;
			}
			// keep the password out of the log
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response != null) {
					response = response.trim();
					if (response.equals("ok")) {
						msg.what = 716;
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
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}

		
	}

	/**
	 * 显示进度框
	 */
	protected void showProgressDialog() {
		// Unlike the wait dialog this one can be cancelled, and it overwrites the shared dialog
		// field.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * 关闭进度框
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void storeDrivers(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			// Any running thread is interrupted before a new one starts, so the thread field
			// tracks only the latest request; the tag string goes to the task unchanged.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();
		}
	}

	public void abolirDriverStore(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));

		} else {
			showProgressDialog();
			// Same interrupt-then-start pattern as storeDrivers, running AbolirDriverStoreTask
			// instead.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();
		}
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
		// A final copy so the anonymous listener can capture the number.
		final String tempTel = phoneNum;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));

				startActivity(intent);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
