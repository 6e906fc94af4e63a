/*
 * Shows the shops of one product category in a pull-to-refresh list that loads page by page, with
 * a self-advancing advert pager above it and a pop-up panel for choosing the sort order. Page
 * fetches run on AsyncTask worker threads, fill tempShopList, and report back through the
 * main-thread handler with a numeric message code. handleMessage then copies the rows into
 * shopList, rolls back the page number on failure and calls processData to toggle views and clear
 * the refresh and load-more flags. onRefresh, onLoadMore and a sort choice all reach refresh(),
 * which either fails locally or starts a fetch.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopAdvert;
import com.evdevik.android.taxi.passenger.entity.SortType;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so all network results are handled here on the thread that
 * created the handler in onCreate.
 */
public class MBCategory extends BaseActivity implements Constant, Handler.Callback,  PullDownListView.OnRefreshListioner{
	ProgressDialog dialog = null;
	private LinearLayout backLayout;

	private TextView curAddrTv;
	private LinearLayout selectSortLayout;
	private LinearLayout smallDotLayout;
	private ViewPager smallViewPager;
	/**
	 * Index of the next advert page for the timer; it is static, so all instances of this activity
	 * share one value.
	 */
	private static int smallPicFlay = 0;
	private static final long AD_DELAY_MILLIS = 3000;
	private SmallPagerAdapter smallAdAdapter;
	private List<ShopAdvert> smallAdvertList;
	/**
	 * Self-rescheduling timer task; kept in a field so initAdData and onDestroy can cancel it.
	 */
	private Runnable nextPicAction;
	private PullDownListView listView; 
	private ListView mListView;
	
	/**
	 * Together with isLoadingMore this keeps a pull-down refresh and a load-more from overlapping;
	 * processData clears both once a fetch ends.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false; 
	private LinearLayout nonContentLayout;
	private Button moreBtn;
	private ProgressBar morePb;
	private View moreView; 
	private Handler handler;
	/**
	 * Holds the current page number and page size that go into each request URL.
	 */
	private PageList pageList;
	private LinearLayout sortBgLayout;
	private TextView curSortTypeTv;
	private ListView sortListView;
	private List<SortType> sortTypeList;
	private SortType curSortType;
	private SortAdapter sortAdapter; 
	private ProductCategory curCategory;
	private List<Shop> shopList;
	/**
	 * Filled by the worker thread and appended to shopList only in handleMessage, so the adapter's
	 * list is changed only on the handler's thread.
	 */
	private List<Shop> tempShopList;
	private ShopAdapter shopAdapter; 
    MyApp myApp;
    private TextView tvTitle;
	
	/**
	 * Order matters: myApp must be set before findViews, which reads the current address, and
	 * findViews must run before setListeners and the advert setup, which use the views it finds.
	 * The first fetch runs only when a category came in the intent extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_category); 
		myApp = (MyApp)getApplication();
		// Created here on the UI thread, so messages sent from the worker threads are handled on
		// it.
		handler = new Handler(this);
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			curCategory = (ProductCategory) b.getSerializable("category");
		}
		findViews();
		setListeners();
		// The page-change listener is attached before any adverts load, so the dots follow swipes
		// from the first page.
		initADListener();
		smallAdvertList = myApp.getSmallAdvertList();
		if (smallAdvertList != null && smallAdvertList.size() > 0) {
			initAdData();
		}
		// The adapter below binds to this same list object, so later updates must change it in
		// place instead of replacing it.
		if(shopList==null)
		shopList = new ArrayList<Shop>();
		tempShopList = new ArrayList<Shop>();
		shopAdapter = new ShopAdapter();
		mListView.setAdapter(shopAdapter);
		// Replaces the default title set in findViews with the category name.
		if(curCategory !=null){
			tvTitle.setText(curCategory.getName());
			refresh();
		}
 
	}

	/**
	 * Looks up the views, wires the list's item clicks, builds the page counter and fills the
	 * three fixed sort options.
	 */
	private void findViews()
	{
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("喵币支付");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		curAddrTv = (TextView) findViewById(R.id.curAddrTv);
		curSortTypeTv = (TextView) findViewById(R.id.curSortTypeTv);
		if(myApp.curAddressInfo!=null){
			curAddrTv.setText("当前："+myApp.curAddressInfo.getName());
		}
		smallViewPager = (ViewPager) findViewById(R.id.smallViewPager);
		smallDotLayout = (LinearLayout) findViewById(R.id.small_dot_layout);
		listView = (PullDownListView)findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		// The inner ListView of the pull-down widget is the one that gets the adapter and the
		// click listener.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);   
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is lowered by one before indexing shopList, so list position
				// 1 maps to the first shop.
				Shop shop = shopList.get(position-1);
				Intent i = new Intent(MBCategory.this,MBshopDetail.class);
				i.putExtra("shop", shop);
				i.putExtra("category", curCategory);
				startActivity(i);
			}
		}); 
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);
		selectSortLayout = (LinearLayout)findViewById(R.id.selectSortLayout);
		// 排序列表
		sortBgLayout = (LinearLayout) findViewById(R.id.sortBgLayout);
		// Inflated without a parent; moreBtn and morePb are looked up from this detached view.
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		
		// Page size comes from a string resource; Integer.parseInt throws if that text is not a
		// whole number.
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		
		sortListView = (ListView) findViewById(R.id.sortListView);
		sortTypeList = new ArrayList<SortType>();
		sortTypeList.add(new SortType("distance","离我最近"));
		sortTypeList.add(new SortType("score","好评优先"));
		sortTypeList.add(new SortType("order_count","人气最高"));
		// Creates sortAdapter, which setListeners later refreshes when the panel opens.
		setSortListView(sortTypeList);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();  
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		
	}
 

	/**
	 * Picking an entry stores it as the current sort type, hides the panel, re-enables the shop
	 * list and reloads from page 1 so results arrive in the new order.
	 */
	public void setSortListView(final List<SortType> list) {
		sortAdapter = new SortAdapter();
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SortType sortType = list.get(position);
				curSortType = sortType;
				sortBgLayout.setVisibility(View.GONE);
				mListView.setEnabled(true);
				curSortTypeTv.setText(sortType.getCnName()+" ");// 当前排序类型
				// Starts over instead of appending, since rows already shown were fetched under
				// the old sort order.
				gotoFirstPage();
				
			}
		});
	}

	/**
	 * Runs after every fetch attempt, success or not: it shows either the list or the
	 * empty-content layout, ends any pull-down or load-more animation, and redraws the rows.
	 */
	public void processData() {
		if (shopList != null
				&& shopList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		// Only the gesture that started the fetch is told it is complete, which is why both flags
		// are checked before they are cleared.
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}

		isRefreshing = false;
		isLoadingMore = false;

		refreshAdapter();
	}
 

	/**
	 * Synchronized on the activity; it only tells the adapter that shopList changed.
	 */
	public synchronized void refreshAdapter() { 
		shopAdapter.notifyDataSetChanged(); 
	}

	@Override
	protected void onDestroy() {
		// Stops the advert timer so the handler holds no task for this activity after it is gone.
		if (nextPicAction != null) {
			handler.removeCallbacks(nextPicAction);
		}
		super.onDestroy();
	}

	/**
	 * The sort selector toggles the sort panel; while the panel shows, the shop list is disabled
	 * so taps do not reach rows beneath it.
	 */
	private void setListeners()
	{
		backLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						finish();
					}
				});

		// 选择排序类型
		selectSortLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When opening, bringToFront puts the panel above the list, and
				// notifyDataSetChanged redraws the tick on the current sort type.
				if (sortBgLayout.getVisibility() == View.GONE) {
					sortBgLayout.setVisibility(View.VISIBLE);
					sortBgLayout.bringToFront();
					mListView.setEnabled(false);
					sortAdapter.notifyDataSetChanged();
				} else {
					sortBgLayout.setVisibility(View.GONE);
					mListView.setEnabled(true);
				}
			}
		});	
	}

	/**
	 * Three outcomes: no network shows a toast and ends the gesture, no category ends it with
	 * nothing to load, and otherwise a wait dialog opens and GetDataTask runs.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			// onLoadMore has already raised the page number, so a load-more that cannot run steps
			// it back, for example from 3 to 2.
			if (isLoadingMore) {
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			processData();
		} else if (curCategory == null) {
			// 未带分类打开时无可加载
			processData();
		} else {

			// The wait dialog is closed by handleMessage once the task reports back.
			String str = "正在获取数据…";
			showWaitDialog(str);

			GetDataTask task = new GetDataTask();
			task.execute();
		}
	}
	
	/**
	 * Keeps the dialog in a field so closeWaitDialog can dismiss it.
	 */
	protected void showWaitDialog(String str) {
	    dialog = ProgressDialog.show(this, null, str);
	    // Lets the user back out of waiting; the fetch keeps running and its result is still
	    // handled.
	    dialog.setCancelable(true);
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  @Override
		  public void onCancel(DialogInterface dialog) {
			  dialog.dismiss();
		  } 
	    });
    }
    
    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    protected void closeWaitDialog() {
	    if (dialog != null) {
	      dialog.dismiss();
	      dialog = null;
	    }
    }
    
    /**
     * Posts a message carrying only a code to the handler, which routes it through handleMessage.
     */
    private void sendMsg(int flag){ 
    	Message msg = new Message();
    	msg.what = flag;
    	handler.sendMessage(msg);
    }
     
	/**
	 * 后台线程处理数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Builds the shop-list request from the passenger's login, category, optional location and
		 * city, page and sort type, then parses the JSON reply into tempShopList. The finally
		 * block sends exactly one message: 701 when a shopList array came back, 708 for no_data,
		 * and otherwise 703, set before the request so that errors and exceptions also report 703.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// A new client per request; its connection manager is shut down in finally.
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String apiUrl = getResources().getString(R.string.api_http_url); 
			// The password is percent-encoded with Uri.encode so characters like & or = cannot
			// break the query string.
			String url = apiUrl + "/app/miaobi/getShopListForCategory.faces?phoneNum=" + passenger.getPhoneNum()
                   + "&password=" + Uri.encode(passenger.getPassword())+"&categoryId="+curCategory.getId();
			// Location parameters are added only when a position is known; the server receives
			// none otherwise.
			if(myApp.curLocation!=null){ 
				   url+= "&latitude="+myApp.curLocation.getLatitude()
						  +"&longtitude="+myApp.curLocation.getLongitude();
			}
			String city = myApp.getCurShopCity();
			if(city != null){
				 url+= "&city="+Uri.encode(city);
			}
			// Both page number and page size are sent, for example curPage=2&pageSize=10 for the
			// second page of ten rows.
			url += "&curPage=" + pageList.getCurPage()+"&pageSize="+pageList.getRowPerPage();
			if(curSortType!=null){
				url += "&sortType="+curSortType.getEnName();
			}
			// 日志中隐去密码
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Default result code, kept unless parsing reaches one of the other outcomes.
			msg.what = 703;
			try {
				// 请求
				String responseText = httpclient.execute(request,
		        			new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseText);
		            		
				// BasicResponseHandler throws for HTTP status 300 and above, so only successful
				// bodies reach this point.
				if (responseText != null) {
					responseText = responseText.trim();
					JSONObject jsonObj = new JSONObject(responseText);
					String result = jsonObj.getString("Result");
					// An error result keeps the preset code 703.
					if (result.equals("error")) {  
					} else if (result.equals("no_data")) {
						msg.what = 708;
					} else {
						if (jsonObj.has("shopList")) {
							JSONArray array = jsonObj
									.getJSONArray("shopList");
							// Cleared before filling so a page never includes rows left over from
							// an earlier fetch.
							tempShopList.clear();
							if (array != null && array.length() > 0) {
								for (int i = 0; array != null
										&& array.length() > 0
										&& i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									Shop shop = new Shop(obj);
									tempShopList.add(shop); 
								}
							}
							// Set even when the array is empty, so handleMessage appends nothing
							// and the empty-content layout shows if no earlier rows exist.
							msg.what = 701;
						} 
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 结束工作
				httpclient.getConnectionManager().shutdown();
				// Sent in finally so the UI hears back after success or any exception and can
				// close the dialog and end the gesture.
				handler.sendMessage(msg);
			}
			// The result travels through the handler message, not through onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 后台线程处理数据
	 */
	private class GetShopTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Loads one shop by the id of myApp's current shop and, when the reply has a shop object,
		 * replaces the app-wide current shop with it. Error and JSON parse failures send 703 and
		 * no_data sends 707.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String apiUrl = getResources().getString(R.string.api_http_url);
			Shop curShop = myApp.getCurShop();
			String url = apiUrl + "/app/miaobi/getShop.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword() + "&shopId=" + curShop.getId();
			// 日志中隐去密码
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Default code for failures that skip the parsing branches.
			msg.what = 703;
			try {
				String responseText = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseText);

				if (responseText != null) {
					responseText = responseText.trim();
					try {
						JSONObject obj = new JSONObject(responseText);
						String result = obj.getString("Result");
						if (result.equals("error")) {
							msg.what = 703;
						} else if (result.equals("no_data")) {
							msg.what = 707;
						} else {
							if (obj.has("shop")) {
								JSONObject shopJson = obj
										.getJSONObject("shop");
								Shop shop = new Shop(shopJson);
								// Stored on the application object, where other screens can read
								// it.
								myApp.setCurShop(shop);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body ends up as 703, the same code as a network failure.
						msg.what = 703;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 结束工作
				httpclient.getConnectionManager().shutdown();

				// The message goes out whatever happened above, as in GetDataTask.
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
	 * Runs on the thread that created handler, so it may touch views and shopList. Each handled
	 * code ends with processData and closing the wait dialog; unknown codes are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		 
		switch (msg.what) {
		case 701:
			// Appends the new page, so load-more grows the list while gotoFirstPage has already
			// emptied it for a first-page fetch.
			shopList.addAll(tempShopList);
			processData();
			closeWaitDialog();
			break; 
		case 708:
			// The "no more" toast shows only past page 1; an empty first page just shows the
			// empty-content layout.
			int curPage = pageList.getCurPage();
			if(curPage >1){
				myApp.displayToast("没有更多了");
			}
			processData();
			closeWaitDialog();
			break;
		case 703:
			// A failed load-more rolls the page number back so the next attempt asks for the same
			// page again.
			if (isLoadingMore) {
				pageList.setCurPage(pageList.getCurPage() - 1);
			}
			processData();
			closeWaitDialog();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
	
	// 初始化广告数据
	private void initAdData() {
		// Cancels any earlier timer so calling this again does not start a second rotation.
		if(nextPicAction !=null){
			handler.removeCallbacks(nextPicAction);
		}
		
		initDots();
		// Each tick moves the pager to smallPicFlay, wraps it to 0 once it equals the advert
		// count, then advances it; with 3 adverts the pages shown go 0, 1, 2, 0.
		nextPicAction = new Runnable() {
			@Override
			public void run() {
				if(smallAdvertList.size()>0){
					if(smallPicFlay == smallAdvertList.size()){
						smallPicFlay = 0;
					}
					smallViewPager.setCurrentItem(smallPicFlay);
					smallPicFlay++;
				}
				// Reschedules itself, so the rotation runs until onDestroy or the next initAdData
				// removes it.
				handler.postDelayed(this, AD_DELAY_MILLIS);
			}
		};
		handler.postDelayed(nextPicAction, AD_DELAY_MILLIS);
		smallAdAdapter = new SmallPagerAdapter();
		smallViewPager.setAdapter(smallAdAdapter);
		updateIntroAndDotSmall();
	}
	
	

	/**
	 * Keeps the dots and the timer's index in step with swipes made by hand.
	 */
	private void initADListener() {
		smallViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIntroAndDotSmall();
				// Next tick shows this position before advancing, so automatic rotation resumes
				// from the page the user chose.
				smallPicFlay = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * Enables only the dot for the visible page; smallSize stays 1 for an empty list so the modulo
	 * never divides by zero.
	 */
	private void updateIntroAndDotSmall() {
		int smallSize =1;
		if (smallAdvertList.size() > 0) {
			smallSize = smallAdvertList.size(); 
		}
		// For example, item 4 with 3 adverts gives dot 1.
		int smallCurrentPage = (smallViewPager.getCurrentItem() % smallSize);
		for (int i = 0; i < smallDotLayout.getChildCount(); i++) {
			smallDotLayout.getChildAt(i).setEnabled(i == smallCurrentPage);
		}
	}

	/**
	 * Rebuilds one dot per advert, dropping any dots from an earlier call first.
	 */
	private void initDots() {
		smallDotLayout.removeAllViews();
		int len = smallAdvertList.size();
		for (int i = 0; i < len; i++) {
			View view = new View(this);
			// Sizes are raw pixels; three dots take 3 × 17 + 2 × 10 = 71 pixels across.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(17, 17);
			// Only dots after the first get a left margin, so gaps fall between dots and not
			// before the first.
			if (i != 0) {
				params.leftMargin = 10;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			smallDotLayout.addView(view);
		}

	}
    
	/**
	 * One page per advert, each an image loaded from the server that opens the advertised shop's
	 * detail screen when tapped.
	 */
	class SmallPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return smallAdvertList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and added to the container below.
			View view = View.inflate(MBCategory.this, R.layout.adapter_ad, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			int len = smallAdvertList.size();
			if (len > 0) {
				int index = position % len;
			}
			String apiUrl = getResources().getString(R.string.api_http_url);

			// Picture path is relative to the API base URL; Glide shows the stub while loading and
			// caches both source and resized images on disk.
			Glide.with(MBCategory.this).load(apiUrl + smallAdvertList.get(position).getPicPath())
					.fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ic_stub).crossFade()
					.into(imageView);

			container.addView(view);
			// Final so the click listener can read the advert that belongs to this page.
			final ShopAdvert shopAdvert = smallAdvertList.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MBCategory.this, MBshopDetail.class);
					i.putExtra("shopId", shopAdvert.getShopId()+"");
					i.putExtra("category", shopAdvert.getProductCategory());
					startActivity(i);
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}
	
	// 排序类型刷新
	private void gotoFirstPage(){
		// Empties the list and redraws it before fetching, so rows from the old order or page
		// disappear at once.
		shopList.clear();
		shopAdapter.notifyDataSetChanged();
		// Resetting to page 1 means the next successful fetch rebuilds the list from its start.
		pageList.setCurPage(1);
		// Marks a pull-down refresh so processData ends that animation when the fetch reports
		// back.
		isRefreshing = true;
		refresh();// 获取商家列表
	}
    
	

	/**
	 * Called by the pull-down list; refused while a load-more is in flight so the two fetches do
	 * not both write tempShopList and the page counter.
	 */
	@Override
	public void onRefresh() {
		// The refresh animation is ended at once, since no fetch is started.
		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}

	}

	/**
	 * Called when the list reaches its end; refused during a refresh for the same reason onRefresh
	 * refuses during a load-more.
	 */
	@Override
	public void onLoadMore() {

		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			// The page is raised before fetching; refresh and handleMessage step it back if the
			// fetch fails.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();// 获取商家列表
		}
	}
	
	
	/**
	 * 店铺列表Adapter
	 */
	public class ShopAdapter extends BaseAdapter {
		/**
		 * Row count comes straight from shopList, which handleMessage and gotoFirstPage change in
		 * place.
		 */
		@Override
		public int getCount() {
			return shopList.size();
		}

		/**
		 * Returns no item and id 0; the item click handler reads shopList directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycles row views: the lookups run once per inflated row and the holder is stored
			// in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MBCategory.this).inflate(
						R.layout.view_shop, null);
				// 名称
				holder.nameTxt = (TextView) convertView
						.findViewById(R.id.nameTxt);
				// 订单次数
				holder.orderCountTv = (TextView) convertView
						.findViewById(R.id.orderCountTv);
				// 分类比例
				holder.categoryValueTxt = (TextView) convertView
						.findViewById(R.id.categoryValueTxt);
				// 距离
				holder.distanceTv = (TextView) convertView
						.findViewById(R.id.distanceTv);
				// 详细地址
				holder.addressTv = (TextView) convertView
						.findViewById(R.id.addressTv);
				// 星级
				holder.star1Image = (ImageView) convertView
						.findViewById(R.id.star1Image);
				// 星级
				holder.star2Image = (ImageView) convertView
						.findViewById(R.id.star2Image);
				// 星级
				holder.star3Image = (ImageView) convertView
						.findViewById(R.id.star3Image);
				// 星级
				holder.star4Image = (ImageView) convertView
						.findViewById(R.id.star4Image);
				// 星级
				holder.star5Image = (ImageView) convertView
						.findViewById(R.id.star5Image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			 
			// The row's data comes from shopList by position, so a recycled view has every field
			// overwritten below.
			Shop shop = shopList.get(position);  
			holder.nameTxt.setText(shop.getName());
			holder.orderCountTv.setText(shop.getOrderCount()+"次");
			// Share for the current category id 1 to 4, shown as a whole percent: a value of 0.356
			// becomes round(35.6) = 36, shown as "36%"; other ids show 0%.
			int pencent = 0;
			if(curCategory!=null){
				if(curCategory.getId()==1){
					pencent =(int)Math.round(shop.getCategory1()*100) ;
				}else if(curCategory.getId()==2){
					pencent = (int)Math.round(shop.getCategory2()*100);
				}else if(curCategory.getId()==3){
					pencent = (int)Math.round(shop.getCategory3()*100);
				}else if(curCategory.getId()==4){
					pencent = (int)Math.round(shop.getCategory4()*100);
				} 
			}
			holder.categoryValueTxt.setText(pencent+"%");
			
			// Distances over 1000 are shown in whole km rounded down, so 2500 gives "2km", while
			// exactly 1000 stays "1000m".
			if(shop.getDistance()>1000){
				int distance = shop.getDistance().intValue()/1000;
				holder.distanceTv.setText(distance+"km");
			}else{
				int distance = shop.getDistance().intValue();
				holder.distanceTv.setText(distance+"m");
			}
			holder.addressTv.setText(shop.getAddress());
			// Scores 0 through 5 fill that many of the five stars, so 3 gives three filled and two
			// empty; a null score leaves the stars as they were.
			if(shop.getScore()!=null){
				if(shop.getScore()==0){
					holder.star1Image.setImageResource(R.drawable.star_noselect);
					holder.star2Image.setImageResource(R.drawable.star_noselect);
					holder.star3Image.setImageResource(R.drawable.star_noselect);
					holder.star4Image.setImageResource(R.drawable.star_noselect);
					holder.star5Image.setImageResource(R.drawable.star_noselect);
				}else if(shop.getScore()==1){
					holder.star1Image.setImageResource(R.drawable.star_select);
					holder.star2Image.setImageResource(R.drawable.star_noselect);
					holder.star3Image.setImageResource(R.drawable.star_noselect);
					holder.star4Image.setImageResource(R.drawable.star_noselect);
					holder.star5Image.setImageResource(R.drawable.star_noselect);
					
				}else if(shop.getScore()==2){
					holder.star1Image.setImageResource(R.drawable.star_select);
					holder.star2Image.setImageResource(R.drawable.star_select);
					holder.star3Image.setImageResource(R.drawable.star_noselect);
					holder.star4Image.setImageResource(R.drawable.star_noselect);
					holder.star5Image.setImageResource(R.drawable.star_noselect);
					
				}else if(shop.getScore()==3){ 
					holder.star1Image.setImageResource(R.drawable.star_select);
					holder.star2Image.setImageResource(R.drawable.star_select);
					holder.star3Image.setImageResource(R.drawable.star_select);
					holder.star4Image.setImageResource(R.drawable.star_noselect);
					holder.star5Image.setImageResource(R.drawable.star_noselect);
					
				}else if(shop.getScore()==4){
					holder.star1Image.setImageResource(R.drawable.star_select);
					holder.star2Image.setImageResource(R.drawable.star_select);
					holder.star3Image.setImageResource(R.drawable.star_select);
					holder.star4Image.setImageResource(R.drawable.star_select);
					holder.star5Image.setImageResource(R.drawable.star_noselect);
					
				}else if(shop.getScore()==5){
					holder.star1Image.setImageResource(R.drawable.star_select);
					holder.star2Image.setImageResource(R.drawable.star_select);
					holder.star3Image.setImageResource(R.drawable.star_select);
					holder.star4Image.setImageResource(R.drawable.star_select);
					holder.star5Image.setImageResource(R.drawable.star_select);
					
				}
			}
			

			return convertView;
		}

	}

	/**
	 * Caches one shop row's child views so getView skips repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView nameTxt;
		TextView orderCountTv;
		TextView categoryValueTxt;
		TextView distanceTv;
		TextView addressTv;
		ImageView star1Image;
		ImageView star2Image;
		ImageView star3Image;
		ImageView star4Image;
		ImageView star5Image;

	}
 
	
	

	/**
	 * Lists the sort options and marks the chosen one with a tick.
	 */
	public class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sortTypeList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SortViewHolder holder = null;
			if (convertView == null) {
				holder = new SortViewHolder();
				convertView = LayoutInflater.from(MBCategory.this).inflate(
						R.layout.view_sort, null);
				// 名称
				holder.sortNameTv = (TextView) convertView
						.findViewById(R.id.sortNameTv);
				// 选定
				holder.selectImage = (ImageView) convertView
						.findViewById(R.id.selectImage);

				convertView.setTag(holder);
			} else {
				holder = (SortViewHolder) convertView.getTag();
			}

			SortType sortType = sortTypeList.get(position);
			holder.sortNameTv.setText(sortType.getCnName());
			// Before any choice every option shows the empty mark; after one, options are matched
			// by their English name, not by object identity.
			if (curSortType != null) {
				// 判断是否为当前选中的
				if (curSortType.getEnName().equals(sortType.getEnName())) {
					holder.selectImage
							.setImageResource(R.drawable.icon_option_selected);
				} else {
					holder.selectImage.setImageResource(R.drawable.icon_option);
				}
			} else {
				holder.selectImage.setImageResource(R.drawable.icon_option);
			}

			return convertView;
		}
	}

	/**
	 * Caches one sort row's label and tick image for reuse in getView.
	 */
	static class SortViewHolder {
		// 名称
		TextView sortNameTv;
		// 选定
		ImageView selectImage;

	}

}
