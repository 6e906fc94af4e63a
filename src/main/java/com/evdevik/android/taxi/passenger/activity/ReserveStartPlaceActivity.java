/*
 * Lets the passenger choose the taxi order's start point from a saved home, company or other
 * address, the current location, a past address, or a keyword suggestion. Every path writes the
 * address name and latitude and longitude strings into MyApp's current TaxiOrder, sets a result
 * code and finishes. Typed text goes to SuggestionSearch, whose callback fills the list through
 * setListView. Picking a suggestion geocodes its city and key through GeoCoder, and that callback
 * fills the order. findViews must run before setListeners and setData because both use the views
 * it looks up, and onDestroy releases both search objects.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.evdevik.android.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.Iterator;
import java.util.List;

public class ReserveStartPlaceActivity extends Activity implements
		Constant, Callback {
	private ListView listView;
	private ListView historyAddrListView;
	private TextView tvTitle;
	private TextView otherText;
	private TextView homeText;
	private TextView companyText;
	private TextView curentAddressTxt;
	
	private LinearLayout backLayout;
	private LinearLayout myAddressLayout;
	private LinearLayout otherLayout;
	private LinearLayout homeLayout;
	private LinearLayout companyLayout;
	private LinearLayout currentAddressLinearLayout;
	private LinearLayout currentLinearLayoutLast;
	
	private ClearEditTextAddSearchSign keywordEdit;
	private TextView addressTypeText;
	private ImageView addressTypeImage;
	ProgressDialog dialog = null;
	/**
	 * City of the last suggestion tapped, kept so the geocode callback can record it with the
	 * resolved address.
	 */
	public String mCity;
	AddressInfo homeAddress;
	AddressInfo companyAddress;
	AddressInfo otherAddress;
	/**
	 * Location MyApp reports as current, or null, which hides the current-address row and makes
	 * its click do nothing.
	 */
	AddressInfo currentAddress;
	
	private AddressInfo addressInfo;// 判断当前修改的是什么类型地址

	private MyApp myApp;
	Thread thread;

	PopupWindow pop;
	View view;
	private Handler handler;
	
	SuggestionSearch mSuggestionSearch;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
	private AdapterHistoryEndAddrss adapterHistory;
	InputMethodManager manager;
	GeoCoder mSearch;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_start_place);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setData();
		currentAddress=new AddressInfo();
		currentAddress=myApp.getCurAddressInfo();
		// With no current address from MyApp the whole current-address block is hidden, and the
		// text watcher keeps it hidden.
		if(currentAddress!=null){
			curentAddressTxt.setText(currentAddress.getName());
		}else{
			currentLinearLayoutLast.setVisibility(View.GONE);
		}
		manager=(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * Hides the soft keyboard on any touch down that reaches the activity, but only while a
	 * focused view with a window token exists.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            }
		      }
		 return super.onTouchEvent(event);
	}
	/**
	 * Reads the saved addresses and keeps the last entry of each type "home", "company" and
	 * "other", so a duplicate type overwrites the earlier one and other types are ignored. Rows
	 * whose type never appeared are hidden, so their click listeners are never reached. The
	 * past-address list is then loaded from the "endAddr" entries.
	 */
	public void setData() {
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if(addressList != null)Log.d("XXW","addressList!=null");
		Iterator<AddressInfo> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			AddressInfo address = iterator.next();
			if(address.getType().equals("home")){
				homeText.setText(address.getName());
				homeAddress=address;
			}else if(address.getType().equals("company")){
				companyText.setText(address.getName());
				companyAddress=address;
			}else  if(address.getType().equals("other")){
				otherText.setText(address.getName());
				otherAddress=address;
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
		Log.d("XXW","parms-->"+endAddressList.size());
		setHistoryListView(endAddressList);
	}

	/**
	 * Besides binding views, creates the suggestion and geocode searchers and registers their
	 * callbacks, which setListView and the text watcher rely on. It also reads the "address"
	 * extra.
	 */
	private void findViews() {
		curentAddressTxt=(TextView)findViewById(R.id.curentAddressTxt);
		otherText = (TextView) findViewById(R.id.otherText);
		homeText=(TextView)findViewById(R.id.homeText);
		companyText=(TextView)findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout=(LinearLayout) findViewById(R.id.myAddressLayout);
		homeLayout=(LinearLayout) findViewById(R.id.homeLayout);
		companyLayout=(LinearLayout) findViewById(R.id.companyLayout);
		currentAddressLinearLayout=(LinearLayout) findViewById(R.id.currentAddressLinearLayout);
		currentLinearLayoutLast=(LinearLayout) findViewById(R.id.currentLinearLayoutLast);
		otherLayout=(LinearLayout) findViewById(R.id.other33Layout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.reserve_start));
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		addressInfo=(AddressInfo)getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch=SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener=new OnGetSuggestionResultListener(){
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or null suggestion list leaves the list shown before unchanged.
				if(res == null || res.getAllSuggestions() == null){
					return;
				}
				setListView(res.getAllSuggestions());
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		
		
		// 根据地址查询坐标
		mSearch=GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener=new OnGetGeoCoderResultListener(){
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				Log.d("XXW","reset--error->"+(result==null?null:result.error));
				// On success the address is added to the start history together with mCity and
				// becomes the start city, and its location fills the order. The activity returns
				// RESULT_OK with an empty intent; any failure only shows a toast asking for a more
				// detailed place.
				if(result!=null&&(result.error == SearchResult.ERRORNO.NO_ERROR)){
					Log.d("XXW","Start getoCoderlistener"+result.getAddress());
					myApp.putStartNewHistoryCity(result.getAddress(),mCity);
					myApp.setStartCity(mCity);
					System.out.println(result.getAddress());
					TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
					taxiOrder.setStartAddr(result.getAddress());
					// Coordinates are stored as strings built by concatenation, the same way every
					// other path in this class stores them.
					taxiOrder.setStartLat(""+result.getLocation().latitude);
					taxiOrder.setStartLng(""+result.getLocation().longitude);
					myApp.setCurTaxiOrder(taxiOrder);
					
					Intent data=new Intent();
					setResult(RESULT_OK, data);
					finish();
				}else{
					myApp.displayToast("请输入详细位置");
				}
			}
			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult result) {
				// Reverse geocode results are only logged; nothing in this class requests them.
				Log.d("TAXI_PASSENGER","onGetReverseGeoCodeResult");
			if(result!=null&&(result.error == SearchResult.ERRORNO.NO_ERROR)){
			}
		}
	};
	mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
}

	/**
	 * Builds a new adapter for each result set, and the click listener captures that same list, so
	 * a position always indexes the list currently shown.
	 */
	public void setListView(final List<SuggestionInfo> list) {
		
		Log.d("XXW","Star setListView------");
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuggestionInfo info=list.get(position);
				Log.d("XXW","start-->"+info.city);
				mCity=info.city;
				// The geocode runs asynchronously, so the activity stays open until
				// onGetGeoCodeResult in findViews either finishes it or shows the toast.
				mSearch.geocode(new GeoCodeOption().city(info.city).address(info.key));
				
				
			}
          });
		}

	/**
	 * A tapped past address is copied straight into the order with no geocoding and returned with
	 * result code START_HISTORY and type "start_History".
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressInfo addressInfo=list.get(position);
				if(addressInfo!=null){
					TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
					taxiOrder.setStartAddr(addressInfo.getName());
					taxiOrder.setStartLat(""+addressInfo.getLati());
					taxiOrder.setStartLng(""+addressInfo.getLongi());
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data=new Intent();
					data.putExtra("type", "start_History");
					setResult(OrderComfirmActivity.START_HISTORY, data);
					Log.d("XXW","start History");
					finish();
				}
			}
          });
		}

	/**
	 * Home, company and other rows all return result code OTHER and differ only in the "type"
	 * extra, while the current-address row returns CURRENT. Each click does nothing if its address
	 * is null.
	 */
	private void setListeners() {
		// 各个具体地址
		homeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
				if(homeAddress!=null){
				taxiOrder.setStartAddr(homeAddress.getName());
				taxiOrder.setStartLat(""+homeAddress.getLati());
				taxiOrder.setStartLng(""+homeAddress.getLongi());
				myApp.setCurTaxiOrder(taxiOrder);
				Intent data=new Intent();
				data.putExtra("type", "start_home");
				setResult(OrderComfirmActivity.OTHER, data);
				finish();
				}
			}
		});
		currentAddressLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
				if(currentAddress!=null){
				taxiOrder.setStartAddr(currentAddress.getName());
				taxiOrder.setStartLat(""+currentAddress.getLati());
				taxiOrder.setStartLng(""+currentAddress.getLongi());
				myApp.setCurTaxiOrder(taxiOrder);
				Intent data=new Intent();
				data.putExtra("type", "current");
				setResult(OrderComfirmActivity.CURRENT, data);
				finish();
				}
			}
		});
		companyLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
				if(companyAddress!=null){
				taxiOrder.setStartAddr(companyAddress.getName());
				taxiOrder.setStartLat(""+companyAddress.getLati());
				taxiOrder.setStartLng(""+companyAddress.getLongi());
				myApp.setCurTaxiOrder(taxiOrder);
				Intent data=new Intent();
				data.putExtra("type", "start_company");
				setResult(OrderComfirmActivity.OTHER, data);
				finish();
				}
			}
		});
		otherLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TaxiOrder taxiOrder=myApp.getCurTaxiOrder();
				if(otherAddress!=null){
				taxiOrder.setStartAddr(otherAddress.getName());
				taxiOrder.setStartLat(""+otherAddress.getLati());
				taxiOrder.setStartLng(""+otherAddress.getLongi());
				myApp.setCurTaxiOrder(taxiOrder);
				Intent data=new Intent();
				data.putExtra("type", "start_other");
				setResult(OrderComfirmActivity.OTHER, data);
				finish();
				}
			}
		});
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Runs on every edit, so each keystroke with non-blank text sends a new suggestion
		// request. Blank or whitespace-only text restores the saved-address rows instead.
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("XXW","Start EditText------");
				String keywordStr=s.toString().trim();
					if(keywordStr.equals("")){
						myAddressLayout.setVisibility(View.VISIBLE);
						// The current-address row comes back only if a current address exists, so
						// it matches what onCreate set.
						currentLinearLayoutLast.setVisibility(currentAddress!=null?View.VISIBLE:View.GONE);
					}else{
						
						currentLinearLayoutLast.setVisibility(View.GONE);
						myAddressLayout.setVisibility(View.GONE);
						
						String cityStr=null;
						if(myApp.getCurLocation()!=null){
							cityStr=myApp.getCurLocation().getCity();
						}
						
						// The city falls back to a fixed default when no location is known or when
						// the city is the literal string "null".
						if(cityStr==null||cityStr.equals("null")){
							cityStr="贵阳";
						}
							/**
							 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
							 */
							mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
								.keyword(keywordStr).city(cityStr));
					}
					
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				 
			}	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

		});

	}

	/**
	 * The dialog can be cancelled by the user, and cancelling only dismisses it.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Resets dialog to null so that a second call, or a call when no dialog was shown, does
	 * nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Closes any progress dialog for every message. No message code has its own branch, and
	 * returning false lets the Handler's own handleMessage run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		int what = msg.what;
		switch (what) {
		default:
			break;
		}
		return false;
	}

	/**
	 * Both search instances are released before the superclass teardown. They were created in
	 * findViews, so onCreate must have run.
	 */
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
}
