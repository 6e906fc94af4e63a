/*
 * Fetches the current passenger's order list from the server and shows it in a pull-down list,
 * where a tap toggles each order's selected flag; submitting hands the whole list to the
 * application object. GetDataTask does the HTTP work in the background and never touches the
 * shared list. Instead it posts a Message holding the parsed orders to the main-thread Handler,
 * and handleMessage appends them and calls processData to update visibility and end any
 * pull-to-refresh or load-more animation. The isRefreshing and isLoadingMore flags keep a refresh
 * and a load-more from overlapping, and pageList holds the current page, which is stepped back
 * when a load-more cannot complete. The same Handler also takes the 411xx codes: two of them
 * reload from page one and two only show a toast.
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
import com.evdevik.android.taxi.passenger.adapter.AdapterTaxOrder;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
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

public class SelectTaxOrderListActivity extends Activity implements Handler.Callback, Constant, PullDownListView.OnRefreshListioner{
	/**
	 * Created in onCreate on the main thread, so messages posted from background work are handled
	 * on the main thread, where views may be changed.
	 */
	Handler handler;	
	MyApp myApp;
	private List<TaxiOrder> list;
	private AdapterTaxOrder adapterOrder;
	private ProgressDialog dialog = null;
	private LinearLayout backLayout;
	private LinearLayout nonContentLayout;
	private LinearLayout submitLayout;
	private GifView loadingGif;
	private PageList pageList;
	/**
	 * Set by gotoFirstPage and onLoadMore, and cleared by processData or finishLoading once the
	 * list widget has been told the operation ended.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	
	private View moreView; 
	private Button moreBtn;
	private ProgressBar morePb;
	private PullDownListView listView;
	private ListView mListView;
	
	/**
	 * Shared by storeDrivers and abolirDriverStore, so at most one of their request threads is
	 * referenced at a time.
	 */
	Thread thread;
	TextView tvTitle;
	Button leftBtn;
	
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tax_list);
		myApp = (MyApp)getApplication();
		handler = new Handler(this);
		// Must run before setListeners and the adapter setup, because both use views and mListView
		// that findViews looks up.
		findViews();
		setListeners();		
		if(list==null) list = new ArrayList<TaxiOrder>();
		adapterOrder = new AdapterTaxOrder(SelectTaxOrderListActivity.this, list, mListView);
		mListView.setAdapter(adapterOrder);
		// The first load runs with both flags false, so no refresh or load-more completion
		// callback fires when it ends.
		refresh();
	}
	 
	private void refresh() { 
		if(!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			// onLoadMore has already advanced the page, so it is stepped back and the next attempt
			// asks for the same page again; for example, 2 becomes 3 and then returns to 2.
			if(isLoadingMore) pageList.setCurPage(pageList.getCurPage()-1);
			finishLoading();
		}else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}	
	}
	
	private void findViews() {
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.select_tax_route_title)); 
		
		listView = (PullDownListView)findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		
		listView.setAutoLoadMore(false);

		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);
		submitLayout = (LinearLayout)findViewById(R.id.submitLayout);
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);		
		moreBtn = (Button)moreView.findViewById(R.id.moreBtn);
		morePb =(ProgressBar)moreView.findViewById(R.id.morePb);
		
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// The row_per_page resource is parsed as an int; a non-numeric value would throw
		// NumberFormatException here and end onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}
	
	public void processData(){
		if(list!=null && list.size()>0) {
			mListView.setVisibility(View.VISIBLE);
			
			// The listener is replaced on every call, so only one is ever active.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// 列表带有下拉刷新的头部，位置需减一
					TaxiOrder order = list.get(position-1);
					order.setSelect(!order.isSelect());
					adapterOrder.notifyDataSetChanged();
				}
				
			});
			
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		
		// The widget completion callbacks must run before the flags are cleared, because the flags
		// decide which callback is due.
		if(isRefreshing) listView.onRefreshComplete();
		if(isLoadingMore) listView.onLoadMoreComplete();
		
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
		
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer swaps its button for a spinner while the next page is requested.
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				pageList.setCurPage(pageList.getCurPage()+1);
				refresh();
			}
			
		});
		
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// 把所有路线传过去，是否选中由每个订单的选中状态决定
				myApp.setTaxOrderlist(list);
				finish();
			}
			
		});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// 701 and 703 are posted by GetDataTask. 41101 and 41103 drop the loaded rows and reload
		// page one, while 41102 and 41104 only show a toast.
		switch(msg.what) {
		/**订单列表--加载完成*/
		case 701:
			// The background task builds a separate list, so the shared list is only changed here
			// on the main thread; a later page is added after the earlier rows.
			if(msg.obj != null) list.addAll((List<TaxiOrder>)msg.obj);
			processData();
			closeWaitDialog();
			break;
		/**订单列表--加载失败*/
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			finishLoading();
			closeWaitDialog();
			break;	
		/**订单列表--没有数据*/
		case 708:	
			processData();
			closeWaitDialog();
			break;
		case 41101:
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41102:
			closeWaitDialog();
			myApp.displayToast("收藏失败");
			break;
		case 41103:
			closeWaitDialog();
			list.clear();
			pageList.setCurPage(1);
			refresh();
			break;
		case 41104:
			closeWaitDialog();
			myApp.displayToast("取消收藏失败");
			break;
		}	
		// Returning false leaves the message unconsumed, so Handler.handleMessage also runs, and
		// the base Handler does nothing with it.
		return false;
	}
	
	/**
	 * 控制更多数据按钮的显隐：
	 * 当前页码等于总页码，或总页码为0时，移除“更多”按钮；
	 * 其他情况下显示“更多”按钮。 */
	public void showMoreBtn(){
		// For example, with current page 3 of 3, or with a total of 0, the footer is removed; with
		// page 1 of 3 the button is shown.
		if(pageList.getCurPage() == (pageList.getTotalPage()) || pageList.getTotalPage() == 0){
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		}else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			
			moreView.setVisibility(View.VISIBLE);
			}
	}
	
	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.GONE);
		// Overwrites the shared dialog reference; cancelling this dialog also finishes the
		// activity.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check and the reset make a second call do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload from page one only on RESULT_OK; any other result is ignored.
		if(requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
			if(resultCode == RESULT_OK) {
				gotoFirstPage();
			}
		}else if(requestCode == 1015) {
			if(resultCode == RESULT_OK) {
				gotoFirstPage();
			}			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void finishLoading() {
		if(isRefreshing) listView.onRefreshComplete();
		if(isLoadingMore) listView.onLoadMoreComplete();
		isRefreshing = false;
		isLoadingMore = false;
	}
	
	private void gotoFirstPage() {
		// Clearing and notifying before the fetch removes the old rows at once, and isRefreshing
		// makes processData call onRefreshComplete when the data arrives.
		list.clear();
		adapterOrder.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true; 
		refresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh is refused during a load-more, and the header is closed at once so it does not
		// keep spinning.
		if(isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}else gotoFirstPage();
	}

	@Override
	public void onLoadMore() {
		if(isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}else {
			// The page is advanced before the request; refresh and the 703 handler step it back if
			// the load cannot complete.
			pageList.setCurPage(pageList.getCurPage()+1);
			isLoadingMore = true;
			refresh();
		}
	}
	
	public void cancelOrder(String orderId) {
		Intent i = new Intent(this, NoGetOnReasonActivity.class);
		i.putExtra("orderId", orderId);
		// The result returns through onActivityResult, which reloads the first page on RESULT_OK.
		startActivityForResult(i, HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);
	}
	
	protected void showProgressDialog() {
		// Shares the dialog field with showWaitDialog, but cancelling this one only dismisses it
		// and leaves the activity open.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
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
	
	public void storeDrivers(String driverId) {
		if(!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else {
			showProgressDialog();
			
			// Interrupting only asks a still-running previous request thread to stop; the new
			// thread starts regardless.
			if(thread!=null && thread.isAlive()) thread.interrupt();
			thread = new Thread(new StoreDriversTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();	
		}
	}
	
	public void abolirDriverStore(String driverId) {
		if(!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else {
			showProgressDialog();
			
			if(thread!=null && thread.isAlive()) thread.interrupt();
			thread = new Thread(new AbolirDriverStoreTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();	
		}
	}
	
	public void callDriver(String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage("呼叫"+phoneNum+"？");
		builder.setTitle("提示");
		// A final copy lets the anonymous listener capture the number.
		final String tempTel = phoneNum;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission; it only runs after the user confirms.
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
	 * The AsyncTask result type is unused, because doInBackground returns null and results travel
	 * through the handler message instead.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
        	if(list == null) list = new ArrayList<TaxiOrder>();       	
			HttpClient httpclient = new DefaultHttpClient();
						
			Passenger passenger = myApp.getCurPassenger();
			
			String url = getResources().getString(R.string.api_http_url);
			// The password is URI-encoded so characters such as & or = cannot split the query,
			// while the phone number is appended as it is.
			url += "/taxi_passenger/preTaxOrderList.faces?phoneNum="+passenger.getPhoneNum()+"&password="+Uri.encode(passenger.getPassword());
			
			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:"+url.substring(0, url.indexOf("&password=")));
			Log.d("TAXI_PASSENGER", "加载页面:"+pageList.getCurPage());

			HttpPost request = Utils.formPost(url);	
			
			// The message starts as a 703 failure with an empty list attached, so any path that
			// does not reach the success assignment reports failure.
			Message msg = new Message();
			msg.what=703;
			List<TaxiOrder> fetched = new ArrayList<TaxiOrder>();
			msg.obj = fetched;
			
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				if(response!=null) {
					response = response.trim();	
					if(response.equals("no_data")) msg.what = 708;
					else if(!response.equals("")) {
						JSONArray array = new JSONArray(response);	
						if(	array!=null && array.length()>0 ) {
							for(int i=0; array!=null && array.length()>0 && i<array.length(); i++){					
								// Each array element becomes one TaxiOrder built from its JSON
								// object, and a parse error falls to the generic catch.
								JSONObject obj = (JSONObject)array.opt(i);	
								TaxiOrder taxiOrder = new TaxiOrder(obj);

								fetched.add(taxiOrder);
							}						
						}else if(isLoadingMore) myApp.displayToast("没有更多数据了");								
					}					
					// Any non-null response ends as 701 with whatever orders were parsed, which
					// may be none for an empty body.
					msg.what=701;		
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Returning from a catch still runs the finally block, so the handler still
				// receives the 703 message and closes the wait dialog.
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch(Exception e){
				e.printStackTrace();
				return null;
			}finally {
				// Runs on success and after each caught exception, so the connection is released
				// and the main thread is always sent a message.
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
}
