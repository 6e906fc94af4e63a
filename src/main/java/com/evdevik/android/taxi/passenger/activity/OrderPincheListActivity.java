/*
 * Shows a paged list of carpool orders and reloads it on pull-down, on auto load-more and when the
 * "all"/"my" filter buttons switch dataType. refresh() either reports no network at once or shows
 * a wait dialog and starts GetDataTask. That task posts to the server and always answers with a
 * Message on handler. handleMessage appends the parsed rows and calls processData, which swaps
 * between the list and the empty layout and ends whichever refresh or load-more animation is
 * pending. The list, pageList.curPage and the isRefreshing/isLoadingMore flags are shared across
 * these steps, so page numbers are rolled back on failure and the two flags block each other.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterOrderPinche;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.OrderPinche;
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

public class OrderPincheListActivity  extends Activity implements Handler.Callback,Constant,PullDownListView.OnRefreshListioner {
	Handler handler;
	MyApp myApp;
	private ListView mListView;
	Button leftBtn;
	TextView tvTitle;
	private ProgressDialog dialog = null;
	private PullDownListView listView;  
	private LinearLayout backLayout;
	private AdapterOrderPinche adapterOrder;
	private List<OrderPinche> list;
	private PageList pageList;
	private LinearLayout nonContentLayout;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private GifView loadingGif;
	private String dataType = "all";
	Button pincheListBtn;
	Button joinListBtn;
    
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pinche_list);
		myApp = (MyApp)getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		if(list==null){
			list = new ArrayList<OrderPinche>();
		}
		// The adapter is built over this list once; later code changes list in place (addAll,
		// clear) and then notifies the adapter rather than building a new one.
		adapterOrder = new AdapterOrderPinche(this, list,mListView);
		mListView.setAdapter(adapterOrder);
		refresh();
	}

	
	/**
	 * Offline, it skips the request but still runs processData so a pending refresh or load-more
	 * animation is closed; online, the result arrives later through handleMessage.
	 */
	private void refresh(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
			// Undoes the page step made by onLoadMore, e.g. curPage moved 2 to 3, goes back to 2,
			// so the next load-more asks for page 3 again.
			if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
			processData();
		}
		else{
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}
	private void findViews(){
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText("拼车");
		listView = (PullDownListView)this.findViewById( R.id.listView ); //此处指定你的listview对象即可  
		listView.setRefreshListioner( this ) ; //设置下拉刷新接口对象   
		// The adapter and the item click listener attach to the inner ListView of the pull-down
		// view, not to the pull-down view itself.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);  //自动加载更多
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// row_per_page must parse as an int or onCreate throws NumberFormatException; it becomes
		// the pageSize query parameter.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		pincheListBtn = (Button)findViewById(R.id.pincheListBtn);
		joinListBtn = (Button)findViewById(R.id.joinListBtn);
	}
	
	
	
	//处理数据，更新界面
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void processData(){
		if(list!=null && list.size()>0){
			mListView.setVisibility(View.VISIBLE);
			// The listener is set again on every non-empty result; it reads the current list at
			// click time.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position is shifted by one because one row sits ahead of the data rows, e.g.
					// tapping position 1 opens list.get(0).
					OrderPinche order = list.get(position-1);
					Intent intent = new Intent(OrderPincheListActivity.this, OrderPinCheDetail.class);
					intent.putExtra("orderPinCheId", ""+order.getId());
					// Request code 1015 makes onActivityResult reload from page 1 when the detail
					// screen returns RESULT_OK.
					startActivityForResult(intent,1015);
				}	
		    });
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}
		else{
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}	

		//下拉刷新和加载完数据后都必须执行下面的方法
		if(isRefreshing){
			listView.onRefreshComplete();
		}
		if(isLoadingMore){
			listView.onLoadMoreComplete();  //执行加载更多完毕的方法
		}
		isRefreshing = false;
		isLoadingMore = false;		
		adapterOrder.notifyDataSetChanged();
	}

	private void setListeners(){ 
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		
		pincheListBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pincheListBtn.setBackgroundResource(R.drawable.black_button_2);
				pincheListBtn.setTextColor(getResources().getColor(R.color.normal));
				
				joinListBtn.setBackgroundResource(R.drawable.white_button_2);
				joinListBtn.setTextColor(getResources().getColor(R.color.Black));
				
				// dataType goes into the request URL; switching filters discards current rows and
				// starts again at page 1.
				dataType = "all";
				gotoFirstPage();
			}	
		});
		
		joinListBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pincheListBtn.setBackgroundResource(R.drawable.white_button_1);
				pincheListBtn.setTextColor(getResources().getColor(R.color.Black));
				
				joinListBtn.setBackgroundResource(R.drawable.black_button_1);
				joinListBtn.setTextColor(getResources().getColor(R.color.normal));
				
				dataType = "my";
				gotoFirstPage();
			}	
		});
		
	}
	
	Thread thread;
	
	@Override
	public boolean handleMessage(Message msg) {
		// 701 carries the new rows in msg.obj, or null when the server sent an empty array. 703 is
		// a failed request and rolls back a load-more page. 708 means no more data. 41101 and
		// 41103 clear the list and reload page 1. 41102 and 41104 only show a failure toast.
		switch(msg.what){
			case 701 :
				if (msg.obj != null) {
					list.addAll((ArrayList<OrderPinche>) msg.obj);
				}
				processData();
				closeWaitDialog();
				break;
			//加载数据错误
			case 703 :   
				myApp.displayToast("加载数据失败，请稍候再试！");
				if (isLoadingMore) pageList.setCurPage(pageList.getCurPage() - 1);
				processData();
				closeWaitDialog();
				break;
			
			//没有数据
			case 708 :   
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
		// Returning false lets the Handler's own handleMessage run as well; the Handler built in
		// onCreate with only this callback adds nothing.
		return false;
	}
	/**
	 * 显示等待框
	 */
	protected void showWaitDialog(String title){
		//loading gif图标
		loadingGif.setVisibility(android.view.View.GONE);
		//加载框
		dialog = ProgressDialog.show(this,null,title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}	
		});
	}
	/**
	 * 关闭等待框
	 */
	protected void closeWaitDialog(){
		// INVISIBLE keeps the gif's space in the layout, while showWaitDialog uses GONE.
		loadingGif.setVisibility(android.view.View.INVISIBLE);
		// The null check makes a second close harmless, since each reply path calls it once.
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	/**
	 * Both the cancel-reason screen and the order detail screen trigger a reload from page 1 only
	 * on RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {  
		     if(resultCode == RESULT_OK){ 
		    	 gotoFirstPage();
		     }
         }	
		else if (requestCode == 1015) {  
		     if(resultCode == RESULT_OK){ 
		    	 gotoFirstPage();
		     }
		}	
	}  
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	//回到第一页
	private void gotoFirstPage(){
		// Old rows are cleared and shown as gone before the request, so a failed reload ends with
		// the empty layout instead of stale rows.
		list.clear();
		adapterOrder.notifyDataSetChanged();
		pageList.setCurPage(1);
		// Setting isRefreshing makes processData call onRefreshComplete and makes onLoadMore
		// refuse until the reply arrives.
		isRefreshing = true;
		refresh();
	}
	
	
	//下拉刷新监听方法，下拉刷新完毕会回调这里的方法  
	public void onRefresh() {
		// Refresh and load-more are kept mutually exclusive; the refused gesture is closed at once
		// so its animation doesn't hang.
		if(isLoadingMore){
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}
		else{
			gotoFirstPage();
		}
	};                                                                                                      
    
	//加载更多的监听方法，加载更多数据完毕会回调这里                                                                                              
	public void onLoadMore() {
		if(isRefreshing){
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}
		else{
			// The page is advanced before the request, e.g. from 1 to 2; handleMessage and refresh
			// step it back if the load fails.
			pageList.setCurPage(pageList.getCurPage()+1);
			isLoadingMore = true;
			refresh();
		}
	}
	
	
	
	
	
	
	
	/**
	 * Runs the request off the main thread and reports only through handler; its return value is
	 * always null and unused.
	 */
	private class GetDataTask extends AsyncTask<Void, Void,ArrayList<HashMap<String, String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			if(list==null){
				list = new ArrayList<OrderPinche>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// The query carries the passenger's phone and password, the current page, pageSize and
			// dataType.
			url += "/taxi_passenger/orderPinCheList.faces?phoneNum="+passenger.getPhoneNum()+"&password="+passenger.getPassword()+"&curPage="+pageList.getCurPage()+"&pageSize="+pageList.getRowPerPage()+"&dataType="+dataType;
			
			BDLocation dbLocation = myApp.getCurLocation();
			if(dbLocation!=null){
				// Coordinates are appended only when the app has a current location.
				url += "&longtitude="+dbLocation.getLongitude()+"&latitude="+dbLocation.getLatitude();
			}
			//日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + url.replace("&password="+passenger.getPassword(), "&password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as the failure code, so an exception or a null response is reported as 703.
			msg.what = 703;
			try {
				String response =  httpclient.execute(request,new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if(response!=null){
					response = response.trim();
					//没有更多数据
					if(response.equals("no_data")){
						// The plain-text reply "no_data" ends loading without changing the list.
						msg.what = 708;
					}
					//有数据
					else if(!response.equals("")){
						// The reply must be a JSON object with a "data" array; if it is missing,
						// getJSONArray throws and the catch leaves the code at 703.
						JSONObject jsonObj = new JSONObject(response);
						JSONArray array = jsonObj.getJSONArray("data");
						//还有更多数据
						if(array!=null && array.length()>0){
							// the rows join the list on the main thread (case 701), where the ListView reads it
							ArrayList<OrderPinche> rows = new ArrayList<OrderPinche>();
							for(int i=0;array!=null && array.length()>0 && i<array.length();i++){
								 JSONObject obj = (JSONObject) array.opt(i);
								 OrderPinche order = new OrderPinche(obj);
								 rows.add(order);
							}		
							msg.obj = rows;
						}
						else if(isLoadingMore){
							 myApp.displayToast("没有更多数据了");
						}	
					}	
					// Any non-null reply other than "no_data" becomes 701, including an empty
					// string or empty array, where msg.obj stays null and nothing is added.
					msg.what = 701;
				}	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs on success and on every caught exception, so the main thread always gets
				// one message and closes the wait dialog.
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
	
	
	public void cancelOrder(String orderId) {
		// The cancel-reason screen is started with a request code that onActivityResult uses to
		// reload page 1 on RESULT_OK.
		Intent i = new Intent(OrderPincheListActivity.this, NoGetOnReasonActivity.class);
		i.putExtra("orderId",orderId);
		startActivityForResult(i,HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);
	}
	
	
	/**
	 * 显示发送信息框
	 */
	protected void showProgressDialog(){
		//加载框
		dialog = ProgressDialog.show(this,null,"正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}	
		});
	}
	/**
	 * 关闭发送信息框
	 */
	protected void closeProgressDialog(){
		// Shares the dialog field with the wait dialog, so it also closes a wait dialog that is
		// still open.
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	//保存收藏司机
	public void storeDrivers(String driverId) {
		// Offline, it only shows a toast; no dialog or thread is started.
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
		else{			
			showProgressDialog();
			// A previous call's thread is interrupted only if still running; interrupt stops it
			// only if the task reacts to interruption.
			if(thread!=null && thread.isAlive()){
				thread.interrupt();
			}
			// The task gets this activity, the driver id and a fixed screen name string.
			thread = new Thread(new StoreDriversTask(this,driverId,"MyOrderHistoryListActivity" ));
			thread.start();
		}	
	}	
	
	//取消收藏司机
	public void abolirDriverStore(String driverId) {
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
		else{	
			showProgressDialog();
			if(thread!=null && thread.isAlive()){
				thread.interrupt();
			}
			
			thread = new Thread(new AbolirDriverStoreTask(this,driverId,"MyOrderHistoryListActivity"));
			thread.start();
		}	
	}

	//拨打司机电话
	public void callDriver(String phoneNum) {
		// Asks for confirmation first; ACTION_CALL then places the call directly and needs the
		// CALL_PHONE permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderPincheListActivity.this);
         builder.setMessage("呼叫"+phoneNum+"？");
         builder.setTitle("提示");
         // The parameter is copied into a final local so the anonymous listener can read it.
         final String tempTel = phoneNum;
         builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
				 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tempTel));
                 startActivity(intent);
			 }
         });
         builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			 public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();
			 }	
         });
         builder.create().show();
	}	
}
