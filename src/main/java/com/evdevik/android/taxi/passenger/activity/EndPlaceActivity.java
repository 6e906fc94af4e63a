/*
 * Lets the passenger pick a trip destination, then opens order confirmation. A destination comes
 * from one of four routes: the saved home, company or other shortcut, a past destination in the
 * history list, or a typed keyword whose chosen suggestion is geocoded to coordinates. Each route
 * fills the app-wide current TaxiOrder with the current location as start and the chosen place as
 * end, then calls submitOrder. submitOrder saves the destination to history and starts
 * OrderComfirmActivity. onCreate must bind views before it installs listeners and loads data,
 * since both use the view fields.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.evdevik.android.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * Acts as its own Handler.Callback, so messages posted to the handler returned by getHandler reach
 * handleMessage on the main thread.
 */
public class EndPlaceActivity extends Activity implements Constant,Handler.Callback{
	/**
	 * Filled by setData from saved addresses of type "home", "company" and "other"; a null field
	 * hides its shortcut row and makes its click do nothing.
	 */
	AddressInfo homeAddress = null;
	AddressInfo companyAddress = null;
	AddressInfo otherAddress = null;
	
	ProgressDialog dialog = null;
	private MyApp myApp;
	InputMethodManager manager;
	private Handler handler;
	View view;
	PopupWindow pop;
	Thread thread;
	  /**
	   * Its geocode result drives the suggestion route: the listener built in findViews turns a
	   * chosen suggestion into the order's end point.
	   */
	  GeoCoder mSearch;  
	  SuggestionSearch mSuggestionSearch ;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
	private AdapterHistoryEndAddrss adapterHistory;
	private ListView listView,historyAddrListView;
	private String carCode;
	private TextView homeText,otherText,companyText,tvTitle,addressTypeText;
	private LinearLayout homeLayout,companyLayout,otherLayout,backLayout,myAddressLayout;
	private ImageView addressTypeImage;
	private ClearEditTextAddSearchSign keywordEdit;
	/**
	 * Taken from the "address" intent extra while views are bound; may be null when the caller
	 * sends none.
	 */
	private AddressInfo addressInfo;
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_place);	
		myApp=(MyApp)getApplication();
		// Messages sent through this handler call back into handleMessage below.
		handler = new Handler(this);
		// findViews must run first, because setListeners and setData read the view fields it
		// assigns.
		findViews();
		setListeners();
		setData();
		manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		carCode=getIntent().getStringExtra("carCode");		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Builds the shortcut rows from saved addresses, then the history list from saved "endAddr"
	 * entries.
	 */
	public void setData() {		
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if(addressList!=null) {
			for (AddressInfo address:addressList) {
				String tempStr = address.getName();
				// Long names are shortened for display; a 20-character name shows its first 14
				// characters plus "...", 17 in all. The stored AddressInfo keeps the full name.
				if(tempStr.length()>14) {
					tempStr = tempStr.substring(0, 14)+"...";
				}
				// If several saved addresses share a type, the last one in the list wins both the
				// label and the field.
				if(address.getType().equals("home")){
					homeText.setText(tempStr);
					homeAddress = address;
				}else if(address.getType().equals("company")){
					companyText.setText(tempStr);
					companyAddress = address;
				}else if(address.getType().equals("other")){
					otherText.setText(tempStr);
					otherAddress = address;
				}
			}
		}
		if(homeAddress==null){
			homeLayout.setVisibility(View.GONE);
		}
		if(companyAddress==null){
			companyLayout.setVisibility(View.GONE);
		}
		if(otherAddress==null){
			otherLayout.setVisibility(View.GONE);
		}	
		List<AddressInfo> endAddressList=myApp.getLocalAddress("endAddr");
		// The sentinel goes in only when there is history, so an empty or null history gets no
		// clear-all row.
		if(endAddressList!=null&&endAddressList.size()>0){
			// 末尾加一个无 id 的空项，点击时清空历史记录
			AddressInfo addressInfo=new AddressInfo();
			endAddressList.add(addressInfo);
		}
		// Also runs when the history list is null or empty; the adapter is given that list as it
		// is.
		setHistoryListView(endAddressList);
	}
	
	private void findViews() {
		homeText = (TextView)findViewById(R.id.homeText);
		otherText = (TextView)findViewById(R.id.otherText);
		companyText = (TextView)findViewById(R.id.companyText);
		tvTitle = (TextView)findViewById(R.id.title);
		myAddressLayout = (LinearLayout)findViewById(R.id.myAddressLayout);
		homeLayout = (LinearLayout)findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout)findViewById(R.id.companyLayout);
		otherLayout = (LinearLayout)findViewById(R.id.other33Layout);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign)findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.goal));
		addressTypeText = (TextView)findViewById(R.id.addressTypeText);
		listView=(ListView)findViewById(R.id.listView);	
		historyAddrListView=(ListView)findViewById(R.id.historyAddrListView);
		addressInfo=(AddressInfo)getIntent().getSerializableExtra("address");	
		addressTypeImage = (ImageView)findViewById(R.id.addressTypeImage);
		
		// 初始化搜索模块，注册搜索事件监听  
        mSuggestionSearch = SuggestionSearch.newInstance();
        // A null result or a null suggestion list returns early, so the list on screen keeps its
        // previous suggestions.
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
              
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {  
                if (res == null || res.getAllSuggestions() == null) {  
                    return;  
                }
                // Each reply replaces the adapter, so the list always shows only the newest reply.
                setListView(res.getAllSuggestions());
            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        
        
        // 初始化地理编码查询模块
        
        mSearch = GeoCoder.newInstance();  
        OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {  
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {  
                // On a geocode failure a toast is shown and no order is built.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
                    //提示用户没有地址信息
                	myApp.displayToast("无法获取地址位置信息，请稍后再试");
                	return;
                }  
                
                // The start point comes from the app's current location, so without a location fix
                // the suggestion cannot become an order.
                if(myApp.getCurAddressInfo()==null){
            		myApp.displayToast("无当前位置，请先定位。");
            		return;
            	}         
                System.out.println(result.getAddress());
               System.out.println("目的地：latlng:"+result.getLocation());
               // The app-wide order is cleared first and then read back, so its start and end
               // fields are written from scratch here. The same steps appear in the history and
               // shortcut clicks.
               myApp.setCurTaxiOrder(null);
                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
                taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
                taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
                taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");		             	
            	taxiOrder.setEndAddr(result.getAddress());
            	taxiOrder.setEndLat(result.getLocation().latitude+"");
            	taxiOrder.setEndLng(result.getLocation().longitude+"");
            	myApp.setCurTaxiOrder(taxiOrder);
            	submitOrder(taxiOrder);
            }  
            @Override  
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
            	Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
                }  
            }  
        };  
        mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);   
	}
	
	/**
	 * Each item click resolves the suggestion's key within its own city. The answer arrives later
	 * in onGetGeoCodeResult, which then builds and submits the order.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this,list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
				SuggestionResult.SuggestionInfo info = list.get(position);	
				System.out.println("关键字解析："+info.key);
				mSearch.geocode(new GeoCodeOption().city(info.city).address(info.key));			
			}
		});
		
	}
	
	/**
	 * An item with an id is a saved destination and is ordered at once. The id-less item that
	 * setData appends is the clear-all row.
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this,list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
				// The location check comes before the item lookup, so without a location fix even
				// the clear-all row does nothing.
				if(myApp.getCurAddressInfo()==null){
            		myApp.displayToast("无当前位置，请先定位。");
            		return;
            	}
				AddressInfo addressInfo=list.get(position);
				if(addressInfo!=null){
					if(addressInfo.getId()!=null){
						myApp.setCurTaxiOrder(null);
		                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
		                taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
		                taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
		                taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");		             	
		            	taxiOrder.setEndAddr(addressInfo.getName());
		            	taxiOrder.setEndLat(addressInfo.getLati()+"");
		            	taxiOrder.setEndLng(addressInfo.getLongi()+"");
		            	myApp.setCurTaxiOrder(taxiOrder);
		            	submitOrder(taxiOrder);
					}else{
						delLocalAddress(list);
					}
				}
			}
		});
		
	}
	
	/**
	 * Removes every stored entry that has an id, which skips the sentinel. It then empties the
	 * list and asks the adapter to redraw, leaving the history view blank.
	 */
	private void delLocalAddress(List<AddressInfo> list){
		for(AddressInfo info:list){
			if(info.getId()!=null){
				myApp.deleteLocalAddress(info.getId());
			}
		}
		list.clear();
		adapterHistory.notifyDataSetChanged();
	}
	
	private void setListeners() {
		// The three shortcut listeners differ only in which saved address is used: each checks the
		// network first, then the current location, then whether its address exists.
		homeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				if(myApp.getCurAddressInfo()==null){
            		myApp.displayToast("无当前位置，请先定位。");
            		return;
            	}
				if(homeAddress!=null) {
					myApp.setCurTaxiOrder(null);
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
	                taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
	                taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
	                taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");		             	
	            	taxiOrder.setEndAddr(homeAddress.getName());
	            	taxiOrder.setEndLat(homeAddress.getLati()+"");
	            	taxiOrder.setEndLng(homeAddress.getLongi()+"");
	            	myApp.setCurTaxiOrder(taxiOrder);
	            	submitOrder(taxiOrder);
				}
				
			}
		});
		companyLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				if(myApp.getCurAddressInfo()==null){
            		myApp.displayToast("无当前位置，请先定位。");
            		return;
            	}
				if(companyAddress!=null) {
					myApp.setCurTaxiOrder(null);
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
	                taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
	                taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
	                taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");		             	
	            	taxiOrder.setEndAddr(companyAddress.getName());
	            	taxiOrder.setEndLat(companyAddress.getLati()+"");
	            	taxiOrder.setEndLng(companyAddress.getLongi()+"");
	            	myApp.setCurTaxiOrder(taxiOrder);
	            	submitOrder(taxiOrder);
				}
			}
		});
		otherLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				if(myApp.getCurAddressInfo()==null){
            		myApp.displayToast("无当前位置，请先定位。");
            		return;
            	}
				Log.d("TAXI_PASSENGER", "otherAddress=="+otherAddress);
				if(otherAddress!=null) {
					myApp.setCurTaxiOrder(null);
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
	                taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
	                taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
	                taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");		             	
	            	taxiOrder.setEndAddr(otherAddress.getName());
	            	taxiOrder.setEndLat(otherAddress.getLati()+"");
	            	taxiOrder.setEndLng(otherAddress.getLongi()+"");
	            	myApp.setCurTaxiOrder(taxiOrder);
	            	submitOrder(taxiOrder);
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only afterTextChanged acts, so every edit, including one that clears the field, starts a
		// new request.
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String keywordStr = s.toString().trim();
				// Whitespace-only input counts as empty and brings the saved-address rows back.
				if(keywordStr.equals("")) {
					myAddressLayout.setVisibility(View.VISIBLE);
				}else {
					myAddressLayout.setVisibility(View.GONE);
					String cityName = null;
					if(myApp.getCurLocation()!=null)
						cityName = myApp.getCurLocation().getCity();
					// The city may be null or the literal text "null", so both fall back to a
					// fixed city and the search is never sent without one.
					if(cityName==null||cityName.equals("null"))
						cityName = "贵阳";
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())  
	                        .keyword(keywordStr)  
	                        .city(cityName));
				}
			
			}
		});

	}
	
	
	/**
	 * Checks the order, saves the destination to history, then closes this screen and opens
	 * confirmation with the car-type choice shown.
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		taxiOrder.setType(CommEnum.OrderType.RENT.getVaule());
		// An empty start address stops here, before anything is saved or the screen changes.
		if(CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		String endAddr = taxiOrder.getEndAddr();
		String endlatiStr = taxiOrder.getEndLat();
		String endlongtiStr = taxiOrder.getEndLng();
		// Only a destination with a name and both coordinates is offered to history as an
		// "endAddr" entry, matched by its name.
		if(!CommMethod.isEmpty(endAddr)&&!CommMethod.isEmpty(endlatiStr)&&!CommMethod.isEmpty(endlongtiStr)){
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setLati(endlatiStr);
			addressInfo.setLongi(endlongtiStr);
			addressInfo.setName(endAddr);
			addressInfo.setType("endAddr");
			myApp.compareLocalAddressForName(addressInfo);
		}
		// finish() only schedules this activity to close, so the startActivity below still runs,
		// and back from confirmation skips this screen.
		finish();  
		Intent i = new Intent(EndPlaceActivity.this, OrderComfirmActivity.class);
		i.putExtra("isShowCarType", true);
		startActivity(i);
	}
	
	protected void showProgressDialog() {
		// The dialog can be cancelled by the user and also closes itself after 10000 ms, so a
		// missing reply never leaves it up.
		dialog = ProgressDialog.show(this, null,"正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// Created on the calling thread, so the timeout runs on that thread's looper.
		Handler handler1 = new Handler(); 		//Handler()属于当前Thread
		handler1.postDelayed(new Runnable(){				
	        @Override
	        public void run() {
	            System.out.println("10秒没有回复，关闭loading");
	            closeProgressDialog();	  
	        }
	 
	    }, 10000);

	}
	
	/**
	 * Setting dialog to null makes a second call, such as the timeout firing after a reply, do
	 * nothing.
	 */
	protected void closeProgressDialog() {
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		int what = msg.what;
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Both search objects are released before the activity is torn down; they are created in
		// findViews during onCreate.
		mSearch.destroy();  
        mSuggestionSearch.destroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		 Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		
	}
	
}
