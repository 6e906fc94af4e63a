/*
 * Lets the passenger pick a trip destination and returns it to the calling activity as an
 * AddressInfo under "selectAddressInfo" with RESULT_OK. The destination can come from saved home,
 * company or other addresses, from a history list of end addresses, or from keyword suggestions. A
 * suggestion is first geocoded into coordinates, and the geocode callback returns the result.
 * onCreate builds the views and search clients, then attaches listeners, then fills the lists, and
 * onDestroy releases both search clients.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 终点时选择目的地
 */
public class SetEndPlaceActivity extends Activity implements Constant, Handler.Callback {
	
	/**
	 * Application object that supplies saved and history addresses, the current location and the
	 * toast helper used here.
	 */
	private MyApp myApp;
	
	private LinearLayout backLayout,homeLayout,companyLayout ,otherLayout;
	private ClearEditTextAddSearchSign keywordEdit;
	private TextView tvTitle, addressTypeText,otherText,homeText,companyText;
	private ListView listView,historyAddrListView;
	
	//查询地址的提示
	SuggestionSearch mSuggestionSearch;
	/**
	 * Replaced by a new adapter each time a suggestion result arrives.
	 */
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
	private AdapterHistoryEndAddrss adapterHistory;
	
	/**
	 * Held so closeProgressDialog can dismiss it; null while no dialog is showing.
	 */
	ProgressDialog dialog = null;

	private ImageView addressTypeImage;
	private AddressInfo addressInfo;
	
	Thread thread;
	
	/**
	 * The address about to be returned; it is assigned just before each result intent is built.
	 */
	AddressInfo selectAddressInfo;
	
	/**
	 * Turns a chosen suggestion's city and key into coordinates; its listener finishes the
	 * activity on success.
	 */
	GeoCoder mSearch;
	
	/**
	 * Filled by setData from the saved addresses by type; a null one hides its row, and that row's
	 * click then does nothing.
	 */
	AddressInfo homeAddress,companyAddress,otherAddress;
	
	InputMethodManager manager;
	
    /**
     * Created with this activity as its Handler.Callback, so messages sent to it reach
     * handleMessage on the main thread.
     */
    private Handler handler;
	
    public Handler getHandler() {
        return handler;
    }
    
    private LinearLayout myAddressLayout;
	
    /**
     * findViews must run before setListeners and setData, because both use the views, search
     * clients and rows it assigns, and setListeners relies on setData only for the address fields
     * read at click time.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_end_place);
		
		myApp = (MyApp)getApplication();
		
		handler = new Handler(this);
		
		findViews();
		
		setListeners();
		
		setData();
		
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
    

	/**
	 * On touch-down the soft keyboard is hidden from the focused view's window; the focus and
	 * token checks skip the call when nothing holds focus.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            if (SetEndPlaceActivity.this.getCurrentFocus() != null) {  
                if (SetEndPlaceActivity.this.getCurrentFocus().getWindowToken() != null) {  
                    manager.hideSoftInputFromWindow(SetEndPlaceActivity.this.getCurrentFocus()  
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
                }  
            }  
        }  
        return super.onTouchEvent(event);
    }  
	
	/**
	 * Names longer than 14 characters are cut to their first 14 plus "...", so a 20-character name
	 * shows 14 characters and the ellipsis. Each saved address needs a non-null name and type, and
	 * if two share a type the later one in the list wins.
	 */
	public void setData(){
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if (addressList != null){
			for (AddressInfo address : addressList) {
				String tempStr = address.getName();
				if (tempStr.length()>14){
					tempStr = tempStr.substring(0, 14) + "...";
				}
				if (address.getType().equals("home")){
					homeText.setText(tempStr);
					homeAddress = address;
				}else if (address.getType().equals("company")){
					companyText.setText(tempStr);
					companyAddress = address;
				}else if (address.getType().equals("other")){
					otherText.setText(tempStr);
					otherAddress = address;
				}
			}
		}
		/* 如果用户没有保存家、公司、其他地址，在此不显示对应的列表项 */
		if (homeAddress == null){
			homeLayout.setVisibility(View.GONE);
		}
		if (companyAddress == null){
			companyLayout.setVisibility(View.GONE);
		}
		if (otherAddress == null){
			otherLayout.setVisibility(View.GONE);
		}
		
		//历史地址 部分
		List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
		setHistoryListView(endAddressList);
	}
	
	private void findViews() {
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);
		otherText = (TextView) findViewById(R.id.otherText);
		homeText = (TextView) findViewById(R.id.homeText);
		companyText = (TextView) findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.reserve_end));
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		
		//设置地址查询的监听器
		mSuggestionSearch = SuggestionSearch.newInstance();
		// A null result or a null suggestion list leaves the current list as it was; otherwise the
		// list is replaced with the new suggestions.
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				
				setListView(res.getAllSuggestions());
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		
		//设置根据地址选中搜索坐标的监听器
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
				}
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On failure only a toast appears and the activity stays open. On success the
				// geocoded address plus its latitude and longitude, converted to strings, form a
				// new AddressInfo that is returned.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					myApp.displayToast("无法获取地址位置信息，请稍后再试");
				} else {
					System.out.println(result.getAddress());
					System.out.println("latlng:" + result.getLocation());
					
					selectAddressInfo = new AddressInfo();
					selectAddressInfo.setName(result.getAddress());
					selectAddressInfo.setLati(result.getLocation().latitude + "");
					selectAddressInfo.setLongi(result.getLocation().longitude + "");
					
					Intent intent = new Intent();
					intent.putExtra("selectAddressInfo", selectAddressInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}
	
	/**
	 * The click listener captures this same list, so a clicked position maps to the item shown.
	 * The geocode it starts runs asynchronously, and its result arrives in onGetGeoCodeResult.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SuggestionResult.SuggestionInfo addressinfo = list.get(position);
				mSearch.geocode(new GeoCodeOption().city(
						addressinfo.city).address(addressinfo.key));
			}
		});
	}
	
	/**
	 * A history click returns the stored AddressInfo as it is, with no geocoding, and null entries
	 * are ignored.
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				AddressInfo thisAddrInfo = list.get(position);
				if (thisAddrInfo != null) {
					selectAddressInfo = thisAddrInfo;
					Intent intent = new Intent();
					intent.putExtra("selectAddressInfo", selectAddressInfo);
					setResult(RESULT_OK, intent);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Each shortcut row returns its saved address directly. Back just finishes the activity
	 * without a result.
	 */
	private void setListeners() {
		//其他地址 
		otherLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				myApp.getCurTaxiOrder();
				if (otherAddress != null){
					selectAddressInfo = otherAddress;
					Intent intent = new Intent();
					intent.putExtra("selectAddressInfo", selectAddressInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		//家 的点击事件
		homeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				myApp.getCurTaxiOrder();
				if (homeAddress != null){
					selectAddressInfo = homeAddress;
					Intent intent = new Intent();
					intent.putExtra("selectAddressInfo", selectAddressInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		//公司的点击事件
		companyLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				myApp.getCurTaxiOrder();
				if (companyAddress != null){
					selectAddressInfo = companyAddress;
					Intent intent = new Intent();
					intent.putExtra("selectAddressInfo", selectAddressInfo);
					setResult(RESULT_OK, intent);
					finish();
					
				}
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means input made only of spaces counts as empty.
				String keywordStr = s.toString().trim();
				
				// Empty input brings back the saved-address panel and sends no request. Any other
				// input hides the panel and asks for suggestions.
				if (keywordStr.equals("")){
					myAddressLayout.setVisibility(View.VISIBLE);
					return;
				}else{
					myAddressLayout.setVisibility(View.GONE);
				}
				
				// The city comes from the current location. It falls back to a fixed city when
				// there is no location, or when the city is null or the literal text "null".
				String curCity = null;
				if (myApp.getCurLocation() != null){
					curCity = myApp
							.getCurLocation().getCity();
				}
				if (curCity==null || curCity.equals("null")){
					curCity = "贵阳";
				}
				mSuggestionSearch
						.requestSuggestion((new SuggestionSearchOption())
								.keyword(keywordStr)
								.city(curCity));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	
	/**
	 * 显示发送进度条
	 */
	protected void showProgressDialog() {
		// The dialog can be cancelled, and cancelling only dismisses it.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 关闭发送进度条
	 */
	protected void closeProgressDialog(){
		// Clearing the field after dismissing makes a second call do nothing.
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Any message sent to the handler closes the progress dialog. Returning false lets Handler's
	 * own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		int what = msg.what;
		
		return false;
	}

	@Override
	protected void onDestroy() {
		// Both clients are created in findViews, so these calls assume onCreate completed. They
		// are released before the superclass teardown.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
}
