/*
 * Shows the account detail list with pull-to-refresh and automatic load-more, one page at a time.
 * onCreate binds the adapter to `list`, reads an optional "operate" extra and calls refresh().
 * refresh() either handles the offline case at once, or shows a wait dialog and runs GetDataTask.
 * GetDataTask fills tempList off the UI thread and posts a result code to handler. handleMessage
 * then appends tempList to list on the UI thread and calls processData, which picks list or empty
 * view and clears the isRefreshing/isLoadingMore flags that onRefresh and onLoadMore use to keep
 * the two from overlapping.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.annotation.SuppressLint;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterAccountDetail;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.AccountDetail;
import com.evdevik.android.taxi.passenger.entity.Car;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帐目明细选择
 */
@SuppressLint("NewApi")
public class AccountDetailListActivity extends Activity implements Handler.Callback, Constant,
		PullDownListView.OnRefreshListioner {

	/** 返回键布局 */
	private LinearLayout backLayout;

	/** 左边按钮 */
	Button leftBtn;

	/** 帐目明细列表显示 **/

	private PullDownListView listView;
	/**
	 * The inner ListView owned by the PullDownListView wrapper; the adapter and item listener
	 * attach here, not to the wrapper.
	 */
	private ListView mListView;

	TextView tvTitle;

	/** 分页条件对象 */
	private PageList pageList;

	/**
	 * 帐目明细列表数据
	 */
	private List<AccountDetail> list;

	/** 临时列表数据，用于加载更多数据 */
	private List<AccountDetail> tempList;

	private AdapterAccountDetail adapterAccountDetail;

	/** 载入 **/
	private GifView loadingGif;

	private Button moreBtn;

	private ProgressBar morePb;

	/** 没有帐目明细的布局 **/
	private LinearLayout nonContentLayout;

	private View moreView;

	MyApp myApp;

	private ProgressDialog dialog = null;

	Handler handler;

	Thread thread;

	TextView creditTv;

	/**
	 * 操作类型，不为空时附加到请求参数中
	 * */
	private String operate;

	/** 正在刷新数据标识 */
	private boolean isRefreshing = false;

	/** 正在加载更多数据标识 */
	private boolean isLoadingMore = false;

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_detail_list);

		myApp = (MyApp) getApplication();

		handler = new Handler(this);

		findViews();

		setListeners();

		if (list == null) {
			list = new ArrayList<AccountDetail>();
		}

		tempList = new ArrayList<AccountDetail>();

		// The adapter holds this same list instance, so later addAll/clear calls on list show up
		// after notifyDataSetChanged without a new adapter.
		adapterAccountDetail = new AdapterAccountDetail(this, list, mListView);
		mListView.setAdapter(adapterAccountDetail);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// Read after the adapter is built but before refresh(), so the first request already
			// carries the operate parameter.
			operate = bundle.getString("operate", null);
		}

		refresh();
	}

	/** 发送请求 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			// A page-forward step made by onLoadMore is undone when offline. For example, curPage
			// 3 goes back to 2, so the next attempt asks for page 3 again.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			// Redraws with the current data so the pull or load-more animations are closed even
			// though no request was sent.
			processData();
		} else {
			showWaitDialog("正在获取数据…");

			new GetDataTask().execute();
		}
	}

	/** 获取页面控件实例 **/
	private void findViews() {

		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("明细");

		findViewById(R.id.rightTv).setVisibility(View.GONE);

		creditTv = (TextView) findViewById(R.id.credit);

		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);//下拉刷新监听
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);//自动加载更多

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);//没有可用内容提示布局

		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);

		// 设置分页条件
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Page size comes from a string resource, so the resource must hold a plain integer or
		// parseInt throws here during onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String moneyStr = bundle.getString("money");

			// The balance is shown as passed in the "money" extra. If the extra is absent, the
			// text reads "null元".
			creditTv.setText(moneyStr + "元");
		}

	}

	/** 处理得到的帐目明细数据绑定到列表 **/
	private void processData() {
		// An empty or null list hides the whole pull-down list and shows nonContentLayout instead.
		if ((list != null && list.size() > 0)) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);//正常情况下，隐藏此布局
			
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		//刷新，加载更多还原状态
		if(isRefreshing) listView.onRefreshComplete();
		// Both flags are reset only after their animations are completed, so the next
		// onRefresh/onLoadMore is allowed to run.
		if(isLoadingMore) listView.onLoadMoreComplete();
		//恢复刷新和加载更多标识
		isRefreshing = false;
		isLoadingMore = false;
		adapterAccountDetail.notifyDataSetChanged();
	}

	/**
	 * 为控件设置事件监听器
	 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Advances the page and requests it. Unlike onLoadMore, isLoadingMore stays false here, so
		// an offline or failed result does not step the page back.
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);

				pageList.setCurPage(pageList.getCurPage() + 1);

				refresh();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Success: tempList holds the parsed page and is appended, so a refresh must have cleared
		// list first or rows would repeat.
		case 701://加载列表数据
			list.addAll(tempList);
			processData();
			closeWaitDialog();
			break;	
		// Server answered "no_data". list is left unchanged and the toast appears only for a
		// load-more.
		case 708://更新帐目明细显示列表数据
			if (isLoadingMore) {
				myApp.displayToast("没有更多数据了");
			}
			processData();
			closeWaitDialog();
			break;
		// Failure, including any exception in the task: the page step is undone, as in refresh(),
		// and the animations are closed without touching list.
		case 703:// 加载帐目明细数据失败
			myApp.displayToast("加载数据失败，请稍候再试！");
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			if(isRefreshing) listView.onRefreshComplete();
			if(isLoadingMore) listView.onLoadMoreComplete();
			isRefreshing = false;
			isLoadingMore = false;
			closeWaitDialog();
			break;
		case 201:// 取消成功
			myApp.displayToast("取消成功！");
			processData();
			closeWaitDialog();
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;
		// Clears cached rows and requests again with the current page number, which this case does
		// not reset.
		case 4001:// 刷新列表
			closeWaitDialog();
			list.clear();// 清空以前的缓存数据
			refresh();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	protected void showWaitDialog(String title) {
		// The inline GIF is hidden whenever the modal dialog takes over.
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		// Cancelling only closes the dialog; the running task still posts its message and updates
		// the list.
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
		// 1376 matches the request code used in lookDetail, so only returns from
		// MaterialDetailActivity update the credit text.
		if(requestCode == 1376 && resultCode == RESULT_OK){
			if(myApp.isLogin()){
				creditTv.setText(myApp.getCurPassenger().getCredits()); 
			}
		}
	}
	
	public void lookDetail(Material material){
		Intent intent = new Intent(this, MaterialDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent,1376);
	}
	
	public void deleteCollect(Car car) {
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showWaitDialog("正在提交，请稍后..");
			// Any earlier submit thread still running is interrupted before a new one starts, so
			// only the latest submission is meant to proceed.
			if(thread != null && thread.isAlive()){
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
	
	/** 首页刷新 */
	private void gotoFirstPage() {
		list.clear();
		adapterAccountDetail.notifyDataSetChanged();
		// Page 1 plus isRefreshing means the 701 result fills the just-cleared list from the top.
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	@Override
	public void onRefresh() {
		//转到第一页
		if(isLoadingMore){
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}else{
			gotoFirstPage();
		}
	}
	@Override
	public void onLoadMore() {
		if(isRefreshing){
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}else{
			// Step forward first; refresh() or the 703 case steps back if the request cannot
			// complete.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}
	

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		// 后台操作
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			if (list == null) {
				list = new ArrayList<AccountDetail>();
			}
			HttpClient httpclient = new DefaultHttpClient();

			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);

			// Example: curPage 2 and row_per_page 10 give "...&curPage=2&pageSize=10". Phone and
			// password are URI-encoded, while operate is appended as is.
			url = url + "/taxi_passenger/account_detail_list.faces?phoneNum="
					+ Uri.encode(passenger.getPhoneNum()) + "&password=" + Uri.encode(passenger.getPassword()) + "&curPage="
					+ pageList.getCurPage() + "&pageSize=" + pageList.getRowPerPage();

			if (operate != null) {
				url += "&operate=" + operate;
			}

			// 日志中隐藏密码
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));

			HttpPost request = Utils.formPost(url);

			Message msg = new Message();
			// Defaults to failure. Only the "no_data" or successfully parsed paths change it, so
			// "error", null or any exception all report 703.
			msg.what = 703;

			try {
				String response = httpclient.execute(request, new BasicResponseHandler());

				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();

					if (!response.equals("error")) {

						if (response.equals("no_data")) {
							msg.what = 708;
						} else {
							JSONArray array = new JSONArray(response);

							// Cleared only once the response parsed as a JSON array. If an
							// AccountDetail fails to build part way through, the partial tempList
							// is ignored because the code stays 703.
							tempList.clear();

							if (array != null && array.length() > 0) {

								JSONObject obj = null;
								AccountDetail accountDetail = null;

								for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {

									obj = (JSONObject) array.opt(i);
									accountDetail = new AccountDetail(obj);

									tempList.add(accountDetail);
								}

							}
							msg.what = 701;
						}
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
				// Sent from finally, so the UI always gets exactly one result message even when
				// the catch blocks return early.
				handler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}
}
