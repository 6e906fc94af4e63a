/*
 * Shows a paged list of account-detail rows for one account, fetched from the server and drawn
 * through AdapterAccountDetail inside a PullDownListView. onCreate reads the accountId and money
 * extras from the launching intent, and refresh() either reports no network or runs GetDataTask,
 * which posts one Message with a result code to this activity's Handler. handleMessage then
 * appends the rows and calls processData on the main thread. Pull-to-refresh clears the list and
 * goes back to page 1, while load-more advances pageList's current page; the isRefreshing and
 * isLoadingMore flags keep the two from overlapping and are cleared in processData. lookDetail and
 * the request code 1376 handled in onActivityResult form a round trip to MaterialDetailActivity
 * that updates the credits shown.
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

public class MBshopWithdrawList extends Activity implements Handler.Callback,
		Constant,PullDownListView.OnRefreshListioner {

	/**
	 * Exposes the main-thread handler so objects given this activity, such as the
	 * DeleteCollectTask started in deleteCollect, can post messages into handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	private ProgressDialog dialog = null;
	private AdapterAccountDetail adapterAccountDetail;
	private ListView mListView;
	private com.evdevik.android.taxi.passenger.custom_views.PullDownListView listView;
	private Button moreBtn;
	private View moreView;
	private LinearLayout nonContentLayout;	
	private LinearLayout backLayout;
	private String accountId;
	/**
	 * Same list object the adapter was built with; rows are appended to it only in handleMessage,
	 * on the main thread that the ListView reads from.
	 */
	private List<AccountDetail> list;
	/**
	 * Holds the current page number and the page size that GetDataTask writes into its request
	 * query.
	 */
	private PageList pageList;
    private GifView loadingGif;
    
	TextView creditTv;
	TextView tvTitle;
	Button leftBtn;
	Handler handler;
	Thread thread;
	MyApp myApp;
	/**
	 * Set by gotoFirstPage and cleared in processData; while true, onLoadMore refuses to start.
	 */
	private boolean isRefreshing=false;
	/**
	 * Set by onLoadMore and cleared in processData; while true, onRefresh refuses to start and
	 * failure paths roll the page number back.
	 */
	private boolean isLoadingMore=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		Bundle bundle=this.getIntent().getExtras();
		// The list must exist before the adapter is built, because the adapter is handed this
		// object and later notifyDataSetChanged calls depend on it.
		if (list==null) list=new ArrayList<AccountDetail>();
		adapterAccountDetail = new AdapterAccountDetail(this, list,mListView);
		mListView.setAdapter(adapterAccountDetail);
		// Without an accountId extra no request is made and the list keeps its layout's initial
		// state.
		if (bundle!=null && bundle.getString("accountId")!=null)
		{
			accountId=bundle.getString("accountId");
			refresh();
		}
	}

	private void refresh()
	{
		if (!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
			// Undoes the page bump from onLoadMore. For example, page 3 goes back to 2, so the
			// next load-more asks for 3 again; processData then ends the widget's loading state.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			processData();
		}
		else
		{
			showWaitDialog("正在获取数据…");
	   		GetDataTask task=new GetDataTask();
			task.execute();
		}
	}

	private void findViews() {
		loadingGif=(GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("账户明细");
		findViewById(R.id.rightTv).setVisibility(View.GONE);
		creditTv=(TextView)findViewById(R.id.credit);

		
        listView = (PullDownListView)findViewById(R.id.listView);
        listView.setRefreshListioner(this);
        // Rows are bound to the inner ListView of the pull-down widget, and that inner view is
        // what onCreate gives the adapter.
        mListView=listView.mListView;
        listView.setAutoLoadMore(true);

		backLayout =(LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		moreView= getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn=(Button)moreView.findViewById(R.id.moreBtn);
        morePb=(ProgressBar)moreView.findViewById(R.id.morePb);

		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// The row_per_page string resource must hold an integer, since it is parsed here as the
		// page size.
		pageList=new PageList(Integer.parseInt(rowPerPageStr));
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null)
		{
			String moneyStr=bundle.getString("money");
			// The money extra is shown with a yuan suffix; if the extra is absent, string
			// concatenation prints "null" before the suffix.
			creditTv.setText(moneyStr+"元");
		}
	}

	private ProgressBar morePb;

	/**
	 * Chooses between the list and the empty layout, ends whichever widget animation is pending,
	 * clears both flags and redraws. Every fetch outcome in handleMessage calls it, so the flags
	 * do not stay set.
	 */
	private void processData()
	{
		if (list != null && list.size() > 0)
		{
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		if(isRefreshing){
			listView.onRefreshComplete();
		}
		if(isLoadingMore){
			listView.onLoadMoreComplete();
		}
		isRefreshing = false; 
		isLoadingMore = false;
		adapterAccountDetail.notifyDataSetChanged();
	}

	private void setListeners()
	{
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
				// Advances the page and fetches without setting isLoadingMore, so this path gets
				// no page rollback on failure.
				pageList.setCurPage(pageList.getCurPage()+1);
				refresh();
			}
		});
	}
	

	
	@Override
	public boolean handleMessage(Message msg) {
		// GetDataTask sends only 701 (rows parsed, possibly none), 703 (any failure) and 708
		// (server said no_data). The other cases are not produced by this activity's task.
		switch (msg.what) 
		{		
			case 201:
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
			case 701:
				if (msg.obj != null) {
					// msg.obj is null when the server returned an empty array; then the list is
					// only redrawn.
					list.addAll((ArrayList<AccountDetail>) msg.obj);
				}
				processData();
				closeWaitDialog();
				break;
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				if(isLoadingMore) {
					// Rolls the page back so a retried load-more asks for the same page; a failed
					// first-page refresh keeps page 1.
					pageList.setCurPage(pageList.getCurPage()-1);
				}
				processData();
				closeWaitDialog();
				break;
			case 708:
				myApp.displayToast("没有数据");
				processData();
				closeWaitDialog();				
				break;

			case 4001:
				closeWaitDialog();	
				// Drops the list reference and reloads; GetDataTask creates a new list when it
				// finds it null.
				list=null;
				refresh();
				break;				
			case 4003:
				closeWaitDialog();	
				myApp.displayToast("提交失败，请稍后再试。");
				break;				
			default:
				break;
		}
		// Returning false lets the Handler run its own handleMessage too, which this plain Handler
		// leaves empty.
		return false;
	}


	/**
	 * The dialog can be cancelled, but cancelling only dismisses it: the running task continues
	 * and its message still reaches handleMessage.
	 */
	protected void showWaitDialog(String title) {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Nulling the field makes repeated calls harmless, and each showWaitDialog creates a fresh
	 * dialog.
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1376 is the request code used by lookDetail, so a RESULT_OK from MaterialDetailActivity
		// re-reads the logged-in passenger's credits into creditTv.
		if(requestCode==1376 && resultCode==RESULT_OK) //返回金豆
			{
				if(myApp.isLogin())
				{
					creditTv.setText(myApp.getCurPassenger().getCredits());
				}				
			}
	}
		/**
		 * Opens MaterialDetailActivity with the material serialized into the extras. That activity
		 * finishes with RESULT_OK after a completed exchange.
		 */
		public void lookDetail(Material mt) {
			Intent intent = new Intent(MBshopWithdrawList.this, MaterialDetailActivity.class);

			Bundle b = new Bundle();
			b.putSerializable("material", mt);
			intent.putExtras(b);
		this.startActivityForResult(intent, 1376);
	}

	public void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");
			// A still-running earlier delete thread is interrupted before the new one starts, so
			// only the latest one is tracked in the field.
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
	
	/**
	 * Clears the rows and redraws before the request so old rows vanish at once. isRefreshing is
	 * set before refresh() so processData will end the refresh animation whatever the outcome.
	 */
	private void gotoFirstPage(){
		list.clear();
		adapterAccountDetail.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing=true;
		refresh();
	}

	@Override
	public void onRefresh() {
		// A load-more is in flight, so the refresh gesture is ended at once without clearing the
		// list.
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
			// The page is advanced and the flag set before refresh(), so the no-network and 703
			// paths can roll the page back.
			pageList.setCurPage(pageList.getCurPage()+1);
			isLoadingMore=true;
			refresh();
		}
	}

	/**
	 * Fetches one page off the main thread and reports only through a handler message. The task's
	 * result is always null and onPostExecute adds nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
	   		
	   		@Override
	   		protected ArrayList<HashMap<String, String>> doInBackground(Void... params)
	   		{
	   	    	if (list==null) list=new ArrayList<AccountDetail>();
	   	    	    	    	
	   			HttpClient httpclient = new DefaultHttpClient();
	   			Passenger passenger = myApp.getCurPassenger();
	    		String url = getResources().getString(R.string.api_http_url);
	    		// The query carries the passenger's phone number and password, the current page,
	    		// the page size and the accountId, for example curPage=2&pageSize=10.
	    		url +=	 "/app/miaobi/getShopWithdrawList.faces?phoneNum=" + passenger.getPhoneNum() +
		   				"&password="+passenger.getPassword()+ "&curPage="+pageList.getCurPage()+"&pageSize="+pageList.getRowPerPage()+"&accountId="+accountId;

				// the password is left out of the log
				Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
        		HttpPost request = Utils.formPost(url);
               
            	Message msg = new Message();
				// Defaults to 703, so an exception, a null response, an empty response or a JSON
				// error all report failure.
				msg.what = 703;
	   			try {
	   				String response = httpclient.execute(request, new BasicResponseHandler());
	   				Log.d("TAXI_PASSENGER", "response text:" + response);
	   				if(response!=null) {
	   					response = response.trim();
	   					// The literal body no_data maps to 708, while a body that is empty after
	   					// trimming keeps 703.
	   					if (response.equals("no_data")) {
	   						msg.what = 708;
	   					}
	   					else if (!response.equals("")) {
		   					JSONArray array = new JSONArray(response);
							if(array!=null && array.length()>0) {
								// the rows join the list on the main thread (case 701), where the ListView reads it
								ArrayList<AccountDetail> rows = new ArrayList<AccountDetail>();
								JSONObject obj = null;
								// Wraps each array element, cast to JSONObject, in an
								// AccountDetail, keeping the server's order.
								for(int i=0; array!=null && array.length()>0 &&i<array.length(); i++)
								{
									obj = (JSONObject) array.opt(i);
									AccountDetail accountDetail = new AccountDetail(obj);
									rows.add(accountDetail);
								}
								msg.obj = rows;
							} else {
								if(isLoadingMore) {
									myApp.displayToast("没有更多数据了");
								}
							}
							// Set to 701 even for an empty array, in which case msg.obj stays
							// null.
							msg.what = 701;
	   					} 
	   				}
	    		} catch (ClientProtocolException e) {
	    				e.printStackTrace();
	    				// Each catch returns, but the finally block below still runs and sends
	    				// msg.
	    				return null;

	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				return null;
	    			}
	    			catch (Exception e) {
	    				e.printStackTrace();
	    				return null;
	    			}
	    			finally 
	    			{
		   				// Runs on every path, so the connection manager is shut down and exactly
		   				// one message reaches handleMessage, which closes the wait dialog.
		   				httpclient.getConnectionManager().shutdown();
		   				handler.sendMessage(msg);
		   			}
	    		return null;
	   		}

	   		@Override
	   		protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
	   		{
	   			super.onPostExecute(result);
	   		}
	   	}
	}
