/*
 * Shows the signed-in passenger's shop: its name and review status, its account balance, order
 * count and paid total, and a pull-down list of its orders loaded one page at a time. Three
 * AsyncTasks post to the server on worker threads, store what they parse in fields of the
 * activity, and send a Message whose what code the handler built in onCreate routes back to
 * handleMessage on the UI thread, which updates the views. Order paging relies on pageList's
 * current page, tempShopOrderList as the hand-off buffer between thread and UI, and the
 * isRefreshing and isLoadingMore flags, which keep a pull refresh and a load-more from
 * overlapping. The first load shows one wait dialog, and the order task's message is the one that
 * closes it.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.Account;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler created with this in onCreate delivers every
 * task message to handleMessage, and implements the pull-down listener so that onRefresh and
 * onLoadMore are called from the list.
 */
public class MBmyShop extends BaseActivity implements Constant, Handler.Callback,
		PullDownListView.OnRefreshListioner {

	private TextView tvTitle;
	private LinearLayout backLayout;
	private LinearLayout detailLayout;
	private TextView rightTv;
	private TextView shopNameTv;
	private TextView statusTv;
	private TextView totalMoneyTv;
	private TextView withdrawTv;
	private TextView totalOrderTv;
	private TextView totalPayMoneyTv;
	private Handler handler;
	private ListView mListView;
	private PullDownListView listView;
	private LinearLayout nonContentLayout;
	/**
	 * Shared by showWaitDialog and closeWaitDialog, and null whenever no wait dialog is open.
	 */
	ProgressDialog dialog = null;
	private Shop curShop;
	/**
	 * 1 and 3 are handler what codes sent by GetMoneyTask and GetDataTask, while 2 and 4 are
	 * request codes for startActivityForResult; the tasks also send the literal codes 701, 703,
	 * 708 and 202, none of which clash with these.
	 */
	private final int GET_ACCOUNT_OK = 1;
	private final int BACK_REFRESH = 2;
	private final int LOAD_SHOP_ORDER_OK = 3;
	private final int BACK_WIDTHDRAW_OK = 4;
	MyApp myApp;
	/**
	 * At most one of these is set at a time: onRefresh and onLoadMore each refuse to start while
	 * the other flag is on, and processData clears both.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private List<ShopOrder> shopOrderList;
	/**
	 * GetDataTask fills this on its worker thread before sending LOAD_SHOP_ORDER_OK, and
	 * handleMessage then appends it to shopOrderList on the UI thread.
	 */
	private List<ShopOrder> tempShopOrderList;
	private ShopOrderAdapter shopOrderAdapter;
	private PageList pageList;
	private View moreView;// 更多视图
	private Button moreBtn;
	private ProgressBar morePb;
	/**
	 * These two and account are written by GetMoneyTask and only shown when GET_ACCOUNT_OK
	 * arrives.
	 */
	private int totalOrder = 0;
	private double totalPayMoney = 0;
	private Account account;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_my_shop);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		// findViews must run before setListeners, which attaches click handlers to the views it
		// looks up.
		findViews();
		setListeners();
		// The lists and the adapter have to exist before refreshMoneyAndData starts tasks, because
		// their messages read shopOrderList and notify the adapter.
		shopOrderList = new ArrayList<ShopOrder>();
		tempShopOrderList = new ArrayList<ShopOrder>();
		shopOrderAdapter = new ShopOrderAdapter();
		mListView.setAdapter(shopOrderAdapter);
		refreshMoneyAndData();
	}

	private void findViews() {
		tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText("我是商家");
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		detailLayout = (LinearLayout) this.findViewById(R.id.detailLayout);
		rightTv = (TextView) this.findViewById(R.id.rightTv);
		shopNameTv = (TextView) this.findViewById(R.id.shopNameTv);
		statusTv = (TextView) this.findViewById(R.id.statusTv);
		totalMoneyTv = (TextView) this.findViewById(R.id.totalMoneyTv);
		withdrawTv = (TextView) this.findViewById(R.id.withdrawTv);
		totalOrderTv = (TextView) this.findViewById(R.id.totalOrderTv);
		totalPayMoneyTv = (TextView) this.findViewById(R.id.totalPayMoneyTv);
		// curShop is read from the application once, and getName is called on it at once, so a
		// current shop must already be set when this screen opens.
		curShop = myApp.getCurShop();
		if (curShop.getName() != null) {
			shopNameTv.setText(curShop.getName());
		}
		setShopStatus();

		listView = (PullDownListView) this.findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		// The adapter is set on the inner ListView of the pull-down wrapper; the wrapper itself
		// only handles the refresh and load-more gestures.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		nonContentLayout = (LinearLayout) this
				.findViewById(R.id.nonContentLayout);
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		// 获得每页显示条数
		String rowPerPageStr = this.getResources().getString(R.string.row_per_page);
		// The page size comes from a string resource, so "10" gives PageList(10) and every request
		// asks for 10 rows; a non-numeric value would make parseInt throw inside onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}

	public void processData() {
		// Switches between the list and the empty placeholder by whether any orders have been
		// gathered so far.
		if (shopOrderList != null && shopOrderList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		// Only the gesture that is actually running gets its indicator closed, and the flags are
		// reset afterwards so the next pull or load-more is allowed.
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		shopOrderAdapter.notifyDataSetChanged();
	}

	private void setShopStatus() {
		if (curShop.getStatus() != null) {
			// Status 2 shows "waiting for review", 3 "listed" and 1 "not listed"; any other value,
			// or null, leaves the text as it was.
			if (curShop.getStatus() == 2) {
				statusTv.setText("等待审核");
			} else if (curShop.getStatus() == 3) {
				statusTv.setText("已上架");
			} else if (curShop.getStatus() == 1) {
				statusTv.setText("未上架");
			}
		}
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
				comfirmLogout();
			}
		});
		shopNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShopName();
			}
		});
		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyShop.this, MBmyShopDetail.class);
				// When the detail screen returns RESULT_OK, onActivityResult redraws the status
				// from curShop.
				startActivityForResult(i, BACK_REFRESH);
			}
		});
		withdrawTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBmyShop.this, MBshopWidthdraw.class);
				// account stays null until a GetMoneyTask reply containing an "Account" object has
				// been parsed.
				i.putExtra("account", account);
				startActivityForResult(i, BACK_WIDTHDRAW_OK);
			}
		});
	}

	private void refreshMoneyAndData() {
		// When offline, only a toast appears; no task runs and the list keeps its initial state.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// GetMoneyTask marks its message with arg1 = 1 so that it leaves this dialog open, and
			// the dialog closes when GetDataTask's message arrives.
			showWaitDialog("正在获取数据…");
			new GetMoneyTask().execute();
			refresh();
		}
	}

	private void refresh() {
		new GetDataTask().execute();
	}

	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		// The dialog can be dismissed with the back key; closeWaitDialog is still safe to call
		// afterwards because it only dismisses.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeWaitDialog() {
		// Clearing the field makes a second call do nothing, which matters because both the order
		// result and any later message without arg1 = 1 call this.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	public boolean handleMessage(Message msg) {
		// Any message whose arg1 is not 1 ends the wait dialog, including codes that no case below
		// handles, such as 202.
		if (msg.arg1 != 1) {
			closeWaitDialog();
		}
		switch (msg.what) {
		// 701 is sent by SaveShopNameTask after the server answers OK, by which point curShop
		// already holds the new name.
		case 701:
			if (curShop.getName() != null) {
				shopNameTv.setText(curShop.getName());
			}
			myApp.displayToast("保存成功");
			break;
		case 703:
			myApp.displayToast("保存失败");
			break;
		// 708 is GetDataTask's default: "no_data", "error", a reply without "shopOrderList" or an
		// exception all end up here, so the indicators still close although no rows are added.
		case 708:
			processData();
			// 改变No Data，显示还没有订单等。
			break;
		case GET_ACCOUNT_OK:
			if (account != null) {
				totalMoneyTv.setText("￥" + account.getMoney());
			}
			totalOrderTv.setText(totalOrder + "次");
			totalPayMoneyTv.setText("￥" + totalPayMoney);
			break;
		case LOAD_SHOP_ORDER_OK:
			// Rows are appended, not replaced, so load-more pages pile up; a refresh starts from
			// an empty list because gotoFirstPage clears it first.
			shopOrderList.addAll(tempShopOrderList);
			processData();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	private void comfirmLogout() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced with the custom layout, and
		// the layout's views are then looked up through that window.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("确定要注销吗？");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				// Logout clears the shop session in the application, closes this screen and opens
				// the login screen in its place.
				myApp.shopLogout();
				finish();
				Intent i = new Intent(MBmyShop.this, MBLogin.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BACK_REFRESH) {
			if (resultCode == RESULT_OK) {
				setShopStatus();
			}
		} else if (requestCode == BACK_WIDTHDRAW_OK) {
			if (resultCode == RESULT_OK) {
				// After a successful withdrawal only the account figures are reloaded; no wait
				// dialog is open, and the message's arg1 = 1 leaves none to close.
				new GetMoneyTask().execute();
			}
		}
	}

	private void dialogShopName() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_input);
		// Clearing these flags lets the custom dialog take focus from the soft keyboard, and the
		// input mode asks for the keyboard to appear at once for the name field.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("请输入商家名称");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		final ClearEditText editText = (ClearEditText) window
				.findViewById(R.id.editText);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String shopName = editText.getText().toString();
				// An empty name only shows a toast and keeps the dialog open; a non-empty one
				// closes the dialog before the save starts.
				if (TextUtils.isEmpty(shopName)) {
					myApp.displayToast("请输入店面名称");
				} else {
					dlg.cancel();
					SaveShopNameTask saveShopNameTask = new SaveShopNameTask();
					// The name must be set before execute, because doInBackground reads it on the
					// worker thread.
					saveShopNameTask.setInputShopName(shopName);
					saveShopNameTask.execute();
				}
			}
		});
	}

	private void gotoFirstPage() {
		// The adapter is notified right after clearing so that old rows vanish before the first
		// page comes back.
		shopOrderList.clear();
		shopOrderAdapter.notifyDataSetChanged();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}

	public void onRefresh() {
		// While a load-more is still running, the pull is ended at once rather than queued.
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	public void onLoadMore() {
		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			// The page number goes up before the request, so going from page 1 asks the server for
			// curPage=2 with the same pageSize.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}

	/**
	 * Fetches one page of orders for curShop, using pageList's current page and page size as query
	 * parameters, and fills tempShopOrderList for handleMessage; its return value is always null
	 * and is not used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/app/miaobi/getMyShopOrderList.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword();
			url = url + "&curPage=" + pageList.getCurPage() + "&pageSize="
					+ pageList.getRowPerPage() + "&shopId="
					+ curShop.getId();
			// log only the path, the query carries the password
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
			HttpPost request = Utils.formPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			// Starts as 708 and only changes to LOAD_SHOP_ORDER_OK when a "shopOrderList" array is
			// present, so every other outcome still ends the waiting state.
			msg.what = 708;
            try {  
            	String response = httpclient.execute(request, responseHandler);
            	Log.d("TAXI_PASSENGER", "response text:" + response);
            	if (response != null) {
            		response = response.trim();
	            	JSONObject jsonObj = new JSONObject(response);
	            	String result = jsonObj.getString("Result");
	                // The JSON field "Result" decides the outcome: "error" and "no_data" keep 708,
	                // and any other value falls through to reading the order array.
	                if (!result.equals("error")) {
	                	if (result.equals("no_data")) {
	                		msg.what = 708;
	                	} else {
	                		if (jsonObj.has("shopOrderList")) {
		                		JSONArray array = jsonObj.getJSONArray("shopOrderList");
		                		// The buffer is cleared only when a new array has arrived, so it
		                		// holds exactly this page's rows; an empty array still sends
		                		// LOAD_SHOP_ORDER_OK and appends nothing.
		                		tempShopOrderList.clear();
		            			if (array != null && array.length() > 0) {
		            				for (int i = 0; array != null && array.length() > 0
		            						&& i < array.length(); i++) {
		            					// opt returns null for a missing index, but the loop stays
		            					// within array.length(), so each entry is taken as a JSON
		            					// object and passed to ShopOrder.
		            					JSONObject obj = (JSONObject) array.opt(i);
		            					ShopOrder shopOrder = new ShopOrder(obj);
		            					tempShopOrderList.add(shopOrder);
		            				}
		                		}
		            			msg.what = LOAD_SHOP_ORDER_OK;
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
            	// The finally block runs even after the catch blocks return, so a message is
            	// always sent, holding its initial code when an exception occurred.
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
	
	/**
	 * 获取商家的账户情况
	 *
	 */
	private class GetMoneyTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// This local curShop, read fresh from the application, hides the activity's field
			// within this method.
			Shop curShop = myApp.getCurShop();
			url = url + "/app/miaobi/getShopMoney.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword();
			url = url + "&shopId="
					+ curShop.getId();
			// log only the path, the query carries the password
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
			HttpPost request = Utils.formPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			// 703 stays when the reply is "error", "no_data", empty or throws while parsing; only
			// a parsed JSON reply changes it to GET_ACCOUNT_OK.
			msg.what = 703;
			msg.arg1 = 1; // GetDataTask runs after this one and closes the dialog
            try {  
            	String response = httpclient.execute(request, responseHandler);
            	Log.d("TAXI_PASSENGER", "response text:" + response);
            	if (response != null) {
            		response = response.trim();
	            	// Unlike GetDataTask, this reply is compared as raw text before any JSON
	            	// parsing, so an error arrives as the bare string rather than inside a
	            	// "Result" field.
	            	if (!response.equals("error")) {
	                	if (response.equals("no_data")) {
	                		msg.what = 703;
	                	} else {
	                		if (!response.equals("")) {
	                			JSONObject jsonObj = new JSONObject(response);
	                    		// Each key is optional, and a missing one keeps the value from the
	                    		// previous load, starting with null and zero.
	                    		if (jsonObj.has("Account")) {
	                    			account = new Account(jsonObj.getJSONObject("Account"));
	                    		}
	                    		if (jsonObj.has("totalOrder")) {
	                    			totalOrder = jsonObj.getInt("totalOrder");
	                    		}
	                    		if (jsonObj.has("totalMoney")) {
	                    			totalPayMoney = jsonObj.getDouble("totalMoney");
	                    		}
	                    		msg.what = GET_ACCOUNT_OK;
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

	
	/**
	 * Saves a new shop name with a URL-encoded UTF-8 form body instead of query parameters, and on
	 * success also updates the shop held by the application.
	 */
	private class SaveShopNameTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private String inputShopName;

		public void setInputShopName(String inputShopName) {
			this.inputShopName = inputShopName;
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url);
			httpUrl += "/app/miaobi/saveShopName.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);
	        // params
			List <NameValuePair> paramArray = new ArrayList <NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", "" + curShop.getId()));
			paramArray.add(new BasicNameValuePair("shopName", inputShopName));
			Message msg = new Message();
			msg.what = 703;
			try {
	            HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
	            System.out.println("发送" + httpRequest);
	            httpRequest.setEntity(httpentity);
	            System.out.println("发送请求" + httpRequest);
	            HttpResponse httpResponse = httpclient.execute(httpRequest);
	            System.out.println("返回" + httpRequest);
	            // Only a 200 status leads to parsing; any other status sends 202.
	            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            	String response = EntityUtils.toString(httpResponse.getEntity());  
	            	Log.i("response", response);
	            	if (response != null) {
	            		response = response.trim();
		            	JSONObject jsonObj = new JSONObject(response);
		            	// Only "Result" equal to "OK" counts as success, and only then is the
		            	// local shop renamed and stored back in the application before 701 reaches
		            	// the UI.
		            	if (jsonObj.getString("Result").equals("OK")) {
		            		msg.what = 701;
		            		curShop.setName(inputShopName);
		            		myApp.setCurShop(curShop);
		            	} else {
		            		msg.what = 703;
		            	}
		            }
	            } else {
	            	msg.what = 202;
	            }
			} catch(IOException e) {
	            e.printStackTrace();  
	            return null;
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	            return null;
	        } finally {
	        	// As in the other tasks, finally sends the message even on IOException or
	        	// JSONException, which leaves 703 in that case.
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
	
	/**
	 * Displays shopOrderList directly, so changes to that list are only seen after
	 * notifyDataSetChanged.
	 */
	public class ShopOrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shopOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			ShopOrderViewHolder holder;
			// A new row is inflated and its views are found once, then stored in the tag; a
			// recycled row reuses the holder from its tag.
			if (convertView == null) {
				holder = new ShopOrderViewHolder();
				convertView = LayoutInflater.from(MBmyShop.this).inflate(
						R.layout.view_my_shop_order, null);
				holder.waitScoreTv = (TextView) convertView
						.findViewById(R.id.waitScoreTv);
				holder.createTimeTv = (TextView) convertView
						.findViewById(R.id.createTimeTv);
				holder.totalPriceTv = (TextView) convertView
						.findViewById(R.id.totalPriceTv);
				holder.coinTv = (TextView) convertView
						.findViewById(R.id.coinTv);
				holder.passengerNameTv = (TextView) convertView
						.findViewById(R.id.passengerNameTv);
				holder.payPriceTv = (TextView) convertView
						.findViewById(R.id.payPriceTv);
				holder.phoneNumTv = (TextView) convertView
						.findViewById(R.id.phoneNumTv);
				convertView.setTag(holder);
			} else {
				holder = (ShopOrderViewHolder) convertView.getTag();
			}
			// Each order must carry a passenger, since its name and phone number are read without
			// a null check.
			ShopOrder shopOrder = shopOrderList.get(position);
			holder.createTimeTv.setText(shopOrder.getCreateTimeStr());
			holder.totalPriceTv.setText("" + shopOrder.getTotalPay());
			holder.coinTv.setText("" + shopOrder.getMbCoinPay());
			holder.passengerNameTv.setText(shopOrder.getPassenger().getName());
			holder.payPriceTv.setText("" + shopOrder.getPayPrice());
			holder.phoneNumTv.setText(shopOrder.getPassenger().getPhoneNum());
			return convertView;
		}
	}
	
	/**
	 * Holds the TextViews of one order row so that recycled rows skip the findViewById lookups.
	 */
	static class ShopOrderViewHolder {
		TextView waitScoreTv;
		TextView createTimeTv;
		TextView coinTv;
		TextView totalPriceTv;
		TextView passengerNameTv;
		TextView payPriceTv;
		TextView phoneNumTv;
	}
}
