/*
 * Shows the passenger's coupon records as a paged list, with pull-down refresh and load-more, and
 * opens a donate screen from which a successful return reloads the list. onCreate wires the views
 * and an adapter over the shared list, then calls refresh, which starts GetDataTask when a network
 * is available. The task fetches the current page, parses it into tempList and posts a message
 * code to the handler. handleMessage appends tempList to list and calls processData, which
 * switches between list and empty layouts and ends any pending refresh or load-more. Page number
 * and the isRefreshing/isLoadingMore flags are shared by all these steps.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterMyCoupon;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.CouponOperateDetail;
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

public class MyCoupon extends Activity implements Handler.Callback, Constant,
		PullDownListView.OnRefreshListioner{
	Button leftBtn;
	TextView tvTitle;
	
	MyApp myApp;
	private GifView loadingGif;
	/**
	 * Set once the donate screen returns RESULT_OK; the back button then passes RESULT_OK on to
	 * the caller.
	 */
	boolean change = false;
	/**
	 * Latest DeleteCollectTask thread; deleteCollect interrupts it if it is still alive before
	 * starting another.
	 */
	Thread thread;
	private LinearLayout backLayout;//返回层
	private ProgressDialog dialog = null;
	private LinearLayout donateCouponLayout;//捐献优惠券层
	
	/**
	 * Request code for DonateCouponActivity, matched again in onActivityResult.
	 */
	private final int SUCCESS_DONATE = 100;//成功刷新

	private LinearLayout nonContentLayout;//无记录
	
	//分页及下拉ListView
	private PullDownListView listView;//下拉刷新Listview
	private View moreView;//底部加载布局 
	private ListView mListView;
	private Button moreBtn;//“点击加载更多”
	private ProgressBar morePb;//“加载更多”正在加载图标
	private PageList pageList;//分页类
	/**
	 * The two flags keep a refresh and a load-more from overlapping and pick which
	 * PullDownListView completion call to make; processData and the 703 case clear both.
	 */
	private boolean isRefreshing = false;// 刷新
	private boolean isLoadingMore = false;// 加载更多

	private AdapterMyCoupon adapterMyCoupon;
	/**
	 * Adapter's backing list, growing page by page until gotoFirstPage or message 4001 clears it;
	 * tempList holds only the page most recently parsed by the background task.
	 */
	private List<CouponOperateDetail> list;
	private List<CouponOperateDetail> tempList;
	Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_coupon);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		if (list == null) list = new ArrayList<CouponOperateDetail>();
		tempList = new ArrayList<CouponOperateDetail>();
		adapterMyCoupon = new AdapterMyCoupon(this, list, mListView);
		mListView.setAdapter(adapterMyCoupon);
		refresh();
	}
	
	/**
	 * The result arrives later through handleMessage, not here. Offline, any page step made by
	 * onLoadMore is undone, so a later retry asks for the same page. For example, load-more moves
	 * page 2 to 3, and the network check sets it back to 2.
	 */
	private void refresh(){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));		
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			// Offline, processData still ends the pull-down or load-more animation, using the rows
			// already loaded.
			processData();
		}else {
			showWaitDialog("正在获取数据…");	
			new GetDataTask().execute();
		}
	}

	private void findViews(){
		donateCouponLayout = (LinearLayout)findViewById(R.id.donateCouponLayout);
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的优惠券");
		listView = (PullDownListView)findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);
		
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// parseInt throws NumberFormatException if row_per_page is not an integer string, which
		// would stop onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}	

	/**
	 * A non-empty list shows the list and the donate entry, and an empty one shows the no-records
	 * layout. It then finishes whichever gesture is pending, clears both flags and redraws the
	 * adapter.
	 */
	private void processData(){
		if (list != null && list.size()>0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
			donateCouponLayout.setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
			donateCouponLayout.setVisibility(View.GONE);
		}
		
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		adapterMyCoupon.notifyDataSetChanged();
		
	}
	private void setListeners() {
		donateCouponLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCoupon.this, DonateCouponActivity.class);
				startActivityForResult(intent, SUCCESS_DONATE); 		
				
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (change) setResult(RESULT_OK);
				finish();
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Advances the page before fetching, without setting isLoadingMore.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});		
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 701:
			// Appends rather than replaces, so rows from earlier pages stay on screen.
			list.addAll(tempList);
			processData();
			closeWaitDialog();
			break;
		case 703:	
			if (isRefreshing) {
				listView.onRefreshComplete();
			}
			if (isLoadingMore) {
				listView.onLoadMoreComplete();
				// A failed load-more steps the page back so the next attempt requests the same
				// page.
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			isRefreshing = false;
			isLoadingMore = false;
			myApp.displayToast("加载数据失败，请稍候再试！");	
			closeWaitDialog();
			break;		
		case 708:
			// Only later pages show the toast; on page 1 processData shows the empty layout
			// instead.
			if (pageList.getCurPage()>1) {
				myApp.displayToast("没有更多数据了");			
			}
			processData();
			closeWaitDialog();
			break;
		case 4001:
			closeWaitDialog();
			// Reloads from whatever page pageList currently holds; the page is not reset to 1.
			list.clear();
			refresh();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");			
			break;

		default:
			break;
		}

		return false;
	}

	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		// Cancelling the dialog closes the whole activity, not just the dialog.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				MyCoupon.this.finish();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check makes a second call after a dismiss do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "requestCode "+requestCode+" ");
		// Returns from the detail screen opened by lookDetail need no action.
		if (requestCode == 1376) {

		} else if (requestCode == SUCCESS_DONATE) {
			Log.d("TAXI_PASSENGER", "====requestCode resultCode:"+resultCode+"  :"+(resultCode == RESULT_OK) );
			if (resultCode == RESULT_OK) { // 如果有变更
				change = true;
				Log.d("TAXI_PASSENGER", "SUCCESS_DONATE "+resultCode+" ");
				// After a successful donation the list is rebuilt from page 1.
				gotoFirstPage();
			}
		}
	}

	//查看详情
	public void lookDetail(Material material){
		Intent intent = new Intent(this, MaterialDetailActivity.class); 
		Bundle b = new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent, 1376);
		
	}
	
	//取消收藏司机
	public void deleteCollect(Car car){
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else {
			showWaitDialog("正在提交，请稍后.."); 
			// Interrupts the previous thread only if it is still running, then starts a new one.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}		
			thread = new Thread(new DeleteCollectTask(this, car));			
			thread.start();/*开启线程*/
		}
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.d("TAXI_PASSENGER", "MyCoupon:onResume");
		
	}

	//转到第一页
	private void gotoFirstPage() {
		// Stale rows are removed from the screen before the fetch. isRefreshing is set so
		// processData later completes the pull-down header.
		list.clear();
		adapterMyCoupon.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh during load-more is refused, and the header is closed at once.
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
			// The page steps forward before the fetch; the offline branch of refresh and message
			// 703 step it back on failure.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();		
		}
	}

	// 获取优惠券数据
	@SuppressWarnings("rawtypes")
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// A new client is made for each run; the finally block shuts it down.
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/my_coupon_list.faces?"
				 + "phoneNum="
				 + passenger.getPhoneNum()
				 + "&password="
				 + passenger.getPassword()
				 + "&curPage="
				 + pageList.getCurPage()
				 + "&pageSize="
				 + pageList.getRowPerPage()
				;
			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:"+url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as the failure code, so a null body, an "error" body or any exception before
			// it is changed reports 703.
			msg.what = 703;
			try {
				ResponseHandler responseHandler = new BasicResponseHandler();
				String response = (String) httpclient.execute(request,
						responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response);

				if (response != null) {
					response = response.trim();
					if (!response.equals("error")) {
						// "no_data" maps to 708. Any other body is treated as a JSON array, and an
						// empty body adds no rows but still gives 701.
						if (response.equals("no_data")) {
							Log.d("TAXI_PASSENGER", "======no data====");
							msg.what = 708;
						} else {
							// Cleared before parsing, because handleMessage appends the whole of
							// tempList on 701.
							tempList.clear();
							if (!response.equals("")){
								JSONArray array = new JSONArray(response);
								if (array != null && array.length() > 0){
								for (int i = 0; array != null && array.length() > 0
										&& i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									// Each array element becomes one CouponOperateDetail built
									// from its JSONObject.
									CouponOperateDetail accountDetail = new CouponOperateDetail(obj);
									tempList.add(accountDetail);
								} }else{
									 if (isLoadingMore) {
											myApp.displayToast("没有更多数据了");
									    }
								}
							// Set even for an empty array, so 701 appends nothing and processData
							// still runs.
							msg.what = 701;
						} 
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
				// Runs on every path, including the early returns in the catch blocks, so each run
				// posts exactly one message.
				handler.sendMessage(msg);
			}

			// Every path returns null; results reach the UI only through the handler message.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

}
