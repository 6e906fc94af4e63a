/*
 * Shows the passenger's points history as a paged list loaded from the server. refresh() either
 * redisplays the current data when there is no network, or shows a progress dialog and runs
 * GetDataTask. That task posts the current page and page size, parses the JSON array into
 * tempList, and sends a message code to the Handler. handleMessage runs on the main thread,
 * appends tempList to list on success, and calls processData to switch between the list and the
 * empty view and to end pull-to-refresh or load-more. Pull-to-refresh clears the list and returns
 * to page 1. Load-more advances the page and steps it back on failure. The isRefreshing and
 * isLoadingMore flags stop the two operations from overlapping.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterIntegralDetail;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.IntegralDetail;
import com.evdevik.android.taxi.passenger.entity.Material;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.DeleteCollectTask;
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

/**
 * 我的积分明细列表
 */
public class IntegralDetailListActivity extends Activity implements Handler.Callback,Constant,PullDownListView.OnRefreshListioner{

	private LinearLayout backLayout;
	private PullDownListView listView;
	private LinearLayout nonContentLayout;
	/**
	 * Holds the current page and the rows per page, both sent with each request.
	 */
	private PageList pageList;
	private View moreView;
	private Button moreBtn;
	private ProgressBar morePb;
	/**
	 * Set by gotoFirstPage and cleared in processData. While true, onLoadMore is refused.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by onLoadMore. Failure paths use it to undo the page increment.
	 */
	private boolean isLoadingMore = false;
	
	private AdapterIntegralDetail adapterIntegralDetail;
	private List<IntegralDetail> list;
	/**
	 * Filled on the background thread, then copied into list on the main thread by handleMessage.
	 */
	private List<IntegralDetail> tempList;
	private ProgressDialog dialog = null;
	private ListView mListView;
	private GifView loadingGif;
	TextView creditTv;
	Button leftBtn;
	TextView tvTitle;
	MyApp myApp;
	Handler handler;
	Thread thread;
	
	
	public Handler getHandler(){
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail_list);
		myApp = (MyApp) getApplication();
		// Created in onCreate on the main thread, so messages sent from GetDataTask are handled
		// there through handleMessage.
		handler = new Handler(this);
		findViews();
		setListeners();
		if(list == null){
			list = new ArrayList<IntegralDetail>();
		}
		tempList = new ArrayList<IntegralDetail>();
		// The adapter holds the same list reference, so changing list and calling
		// notifyDataSetChanged updates the rows.
		adapterIntegralDetail = new AdapterIntegralDetail(this, list, mListView);
		mListView.setAdapter(adapterIntegralDetail);
		refresh();
	}
	private void refresh(){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			// Without a network, a load-more is undone. For example, a page advanced from 2 to 3
			// goes back to 2, so the next attempt asks for the same page.
			if(isLoadingMore){
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			processData();
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}
	
	private void findViews(){
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的积分");
		creditTv = (TextView)findViewById(R.id.credit);
		listView = (PullDownListView)findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button)moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar)moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Integer.parseInt throws NumberFormatException if the row_per_page string is not numeric.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String integralStr = bundle.getString("integral");
			creditTv.setText(integralStr);
		}
	}
	
	private void processData(){
		// An empty list hides the list view and shows nonContentLayout instead.
		if(list != null && list.size() > 0){
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		if(isRefreshing){
			listView.onRefreshComplete();
		}
		if(isLoadingMore){
			listView.onLoadMoreComplete();		
		}
		// Both flags are cleared on every pass, so the next pull or load can start.
		isRefreshing=false;
		isLoadingMore=false;
		adapterIntegralDetail.notifyDataSetChanged();
	}
	

	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Advances the page before fetching, in the same way as onLoadMore.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});
	}


	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// The page values are read on the background thread at request time, so changes made
			// just before execute() are included.
			url += "/taxi_passenger/integral_detail_list.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + Uri.encode(passenger.getPassword()) + "&curPage=" + pageList.getCurPage() + "&pageSize=" + pageList.getRowPerPage();			
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + Uri.encode(passenger.getPassword()), "&password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as 703, so any exception leaves this code, and the finally block then sends
			// it.
			msg.what = 703;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// The trimmed response is handled in this order: exactly "error" gives 703, text
				// containing "no_data" gives 708, and anything else is parsed as a JSON array and
				// gives 701.
				if (response.equals("error")) {
					msg.what = 703;
				}else if (response.contains("no_data")) {
					msg.what = 708;
				} else {
					JSONArray array = new JSONArray(response);
					// Cleared before parsing so tempList holds only this page's rows.
					tempList.clear();
					IntegralDetail integralDetail;
					if (array != null && array.length() > 0) {
						for(int i = 0;array != null && array.length() > 0 && i < array.length();i++){
							JSONObject obj = (JSONObject) array.opt(i);
							integralDetail = new IntegralDetail(obj);
							tempList.add(integralDetail);
						}
					}
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not parsing failed, so the UI always gets a message and the
				// dialog is closed.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			// The result travels through the Handler message, not through onPostExecute.
			return null;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 701:
			// Appends the new page. After a pull-to-refresh the list was already emptied, so it
			// ends up holding page 1 only.
			list.addAll(tempList);
			processData();
			closeWaitDialog();
			break;
		case 708:
			// "No more data" is shown only past page 1. On page 1, processData shows the empty
			// view instead.
			if(pageList.getCurPage() > 1){
				myApp.displayToast("没有更多数据了");
			}
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			// Undoes the load-more page increment so the failed page can be requested again.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			processData();
			closeWaitDialog();
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");			
			closeWaitDialog();
			break;
		case 201:
			myApp.displayToast("取消成功！");
			processData();
			closeWaitDialog();
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4001:
			closeWaitDialog();
			// Empties the list and reloads with pageList's current page unchanged.
			list.clear();
			refresh();
			break;
		default:
			break;
		}

		// Returning false tells the Handler that the message is not consumed.
		return false;
	}

	/**
	 * 开启提示框
	 */
	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		// Cancelling only dismisses the dialog. The background task keeps running and still
		// reports to handleMessage.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 关闭提示框
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check and reset let closeWaitDialog run more than once without dismissing a
		// dialog twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1376 matches the request code used in lookDetail. The credit text is refreshed from the
		// current passenger only when logged in.
		if (requestCode == 1376 && resultCode == Activity.RESULT_OK) {
			if (myApp.isLogin()) {
				creditTv.setText(myApp.getCurPassenger().getCredits());
			}
		}
	}
	/**
	 * 查看详情
	 */
	public void lookDetail(Material material) {
		Intent intent =new Intent(this, MaterialDetailActivity.class);
		Bundle b =new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent, 1376);
	}
	/**
	 * 删除收藏
	 */
	public void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));

		} else {
			showWaitDialog("正在提交，请稍后..");
			// Interrupts any still-running earlier delete thread before starting a new
			// DeleteCollectTask with this activity.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void gotoFirstPage(){
		// Clears the rows immediately, so old entries disappear before the first page arrives.
		list.clear();
		adapterIntegralDetail.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}
	/* (non-Javadoc)
	 * @see com.evdevik.android.taxi.passenger.custom_views.PullDownListView.OnRefreshListioner#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// A refresh is refused during load-more. onRefreshComplete resets the pull header without
		// fetching.
		if(isLoadingMore){
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}else{
			gotoFirstPage();			
		}
	}
	/* (non-Javadoc)
	 * @see com.evdevik.android.taxi.passenger.custom_views.PullDownListView.OnRefreshListioner#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		if(isRefreshing){
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}else{
			// Example: curPage goes from 1 to 2 before the request is made.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}
}
