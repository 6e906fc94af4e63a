/*
 * Lets the passenger pick a start or end place for the current taxi order, chosen by the
 * "placeType" extra. Places come from saved home, company and other shortcuts, from a history list
 * in end mode or nearby places in start mode, or from typed keywords. Typed keywords are turned
 * into Baidu suggestions and then geocoded to coordinates. Each pick writes the address and
 * coordinates into the order held by MyApp. The screen then either finishes with a result for its
 * caller or, when "fromHome" is set, opens the confirm screen for the order type. onCreate must
 * run findViews before setListeners and setData, because both use the views and search objects
 * that findViews creates.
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

import com.baidu.mapapi.search.core.PoiInfo;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterPoiInfoAddress;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * Implements Handler.Callback so messages sent through getHandler() reach handleMessage on the
 * main thread.
 */
public class ReserveEndPlaceActivity extends Activity implements Constant, Handler.Callback {

	/**
	 * The "end" default is replaced in setData by the intent's "placeType" extra. Every value
	 * except "start" is treated as end mode.
	 */
	private String addrType = "end";
	private AddressInfo addressInfo;

	private TextView tvTitle;
	private ClearEditTextAddSearchSign keywordEdit;
	private TextView addressTypeText;
	private ListView listView;
	private ImageView addressTypeImage;
	private LinearLayout otherLayout;
	private LinearLayout homeLayout;
	private LinearLayout companyLayout;
	private LinearLayout myAddressLayout ;
	private LinearLayout backLayout ;
	
	private ImageView homeArrowImage;
	private ImageView companyArrowImage;
	private ImageView otherArrowImage;

	private TextView otherText;
	private TextView homeText;
	private TextView companyText;
	
	private ListView historyAddrListView;
	private ListView nearAddrListView;
	private AdapterHistoryEndAddrss adapterHistory ;
	private AdapterPoiInfoAddress adapterNear;
	private AdapterEndPlaceSuggestionAddress adapterSuggestion;
    /**
     * Set when a suggestion is tapped and read back in the geocode callback, so it names the city
     * of the suggestion that was geocoded last.
     */
    public String mCity;
	GeoCoder mSearch ;
	SuggestionSearch mSuggestionSearch;
	/**
	 * Filled from MyApp's saved list by setData and setAddressText. A shortcut click on a null
	 * slot creates an AddressInfo with only its type set and passes it to the editor.
	 */
	AddressInfo homeAddress;
	AddressInfo companyAddress;
	AddressInfo otherAddress;

	private Handler handler;
	Thread thread;
	private MyApp myApp;
	
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_end_place);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setData();
		// Fetched after setData. onTouchEvent dereferences it, and touch events only arrive once
		// onCreate has returned.
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}


	InputMethodManager manager;

	View view;
	PopupWindow pop;
	/**
	 * Receives only touches that no child view consumed. On ACTION_DOWN it hides the keyboard when
	 * a focused view still has a window token.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	public void setData() {
		List<AddressInfo> addressList= myApp.getLocalAddress();

		if(addressList!=null){
			for (AddressInfo address : addressList) {
				String tempStr = address.getName();
				Log.d("BUG",tempStr);
				// Long names are cut to 14 characters plus "...", so a 20-character name shows as
				// 17 characters. setAddressText cuts at 12 instead.
				if(tempStr.length()>14){
					tempStr = tempStr.substring(0, 14)+"...";
				}
				// Entries of any other type are skipped. A later entry of the same type overwrites
				// an earlier one in both the text and the field.
				if (address.getType().equals("home")) {
					
					homeText.setText(tempStr);
					homeAddress = address;
				} else if (address.getType().equals("company")) {
					companyText.setText(tempStr);
					companyAddress = address;
				} else if (address.getType().equals("other")) {
					otherText.setText(tempStr);
					otherAddress = address;
				}
			}
		}
		
		// The arrow of a shortcut is hidden once an address of that type is loaded.
		if(homeAddress!=null){
			homeArrowImage.setVisibility(View.INVISIBLE);
		}
		if(companyAddress!=null){
			companyArrowImage.setVisibility(View.INVISIBLE);
		}
		if(otherAddress!=null){
			otherArrowImage.setVisibility(View.INVISIBLE);
		}
		
		// Assumes the intent carries extras with "placeType". Missing extras or a missing key
		// would throw here.
		addrType = getIntent().getExtras().getString("placeType");
		if (addrType.equals("start")) {
			tvTitle.setText(getResources().getString(R.string.reserve_start));
			addressTypeImage.setImageResource(R.drawable.start_tag);
			// Start mode shows MyApp's nearby places and hides history. End mode shows the stored
			// "endAddr" history instead.
			setNearAddrListView(myApp.getPoiInfoList());
			nearAddrListView.setVisibility(View.VISIBLE);
			historyAddrListView.setVisibility(View.GONE);
		} else {
			List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
			setHistoryListView(endAddressList);
			nearAddrListView.setVisibility(View.GONE);
			historyAddrListView.setVisibility(View.VISIBLE);
		}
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
		backLayout = (LinearLayout) findViewById(R.id.backLayout) ;
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		// The title starts as the end title, and setData replaces it in start mode.
		tvTitle.setText(getResources().getString(R.string.reserve_end));
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);

		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		nearAddrListView =(ListView) findViewById(R.id.nearAddrListView);
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		
		//箭头图片
		homeArrowImage = (ImageView)findViewById(R.id.homeArrowImage);
		companyArrowImage = (ImageView)findViewById(R.id.companyArrowImage);
		otherArrowImage = (ImageView)findViewById(R.id.otherArrowImage);
		
	    //搜索模块
	    // 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list is ignored, so the list keeps its
				// previous adapter.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				setListView(res.getAllSuggestions());
			}
			
			
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		
		
		// 初始化搜索模块，注册搜索事件监听
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
		
			// Reverse geocoding is only logged. Neither the failure branch nor the success path
			// changes the order.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						
				}
			}
		
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On failure the user is asked for a more detailed place and the screen stays
				// open.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					myApp.displayToast("请输入详细位置");
					return;
				} else {
					//重置结束城市
					Log.d("XXW", "End getoCoderlistener");
					// In end mode only, the resolved address is saved to city history along with
					// mCity, and mCity becomes the end city.
					if(!addrType.equals("start")){
						myApp.putEndNewHistoryCity(result.getAddress(),mCity);
						myApp.setEndCity(mCity);
					}
					System.out.println(result.getAddress());
					System.out.println("latlng:"+result.getLocation());
					TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
					if(addrType.equals("start")){
						taxiOrder.setStartAddr(result.getAddress());
						// Coordinates are stored as strings by appending "" to the doubles.
						taxiOrder.setStartLat(result.getLocation().latitude+"");
						taxiOrder.setStartLng(result.getLocation().longitude+"");
					}else{
						taxiOrder.setEndAddr(result.getAddress());
						taxiOrder.setEndLat(result.getLocation().latitude+"");
						taxiOrder.setEndLng(result.getLocation().longitude+"");
					}
				
					myApp.setCurTaxiOrder(taxiOrder);
					
					goNext();
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);  
		}

	/**
	 * A new adapter is built for every suggestion response. The click listener captures the same
	 * list, so a tapped position maps to the row that is shown.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list){
		Log.d("XXW", "End setListView------");
		adapterSuggestion= new AdapterEndPlaceSuggestionAddress(this,list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				SuggestionResult.SuggestionInfo info = list.get(position);
				mCity = info.city;
				// Geocoding is asynchronous, and its outcome arrives in onGetGeoCodeResult, which
				// finishes the pick.
				mSearch.geocode(new GeoCodeOption().city(info.city).address(info.key));
			}
		});
	}
	
	/**
	 * History rows are only shown in end mode, so a tap always fills the end fields.
	 */
	public void setHistoryListView(final List<AddressInfo> list){
		 adapterHistory =new AdapterHistoryEndAddrss(this,list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				AddressInfo addressInfo = (AddressInfo)list.get(position);
				if(addressInfo!=null){
					TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
					taxiOrder.setEndAddr(addressInfo.getName());
					taxiOrder.setEndLat(addressInfo.getLati()+"");
					taxiOrder.setEndLng(addressInfo.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					data.putExtra("type", "end_History");
					// Returns END_HISTORY with type "end_History" and finishes without opening a
					// confirm screen, even when "fromHome" is set.
					setResult(OrderComfirmActivity.END_HISTORY, data);
					finish();
					Log.d("XXW", "end History");
				}
			}
		});
	}
	
	/**
	 * Nearby places are only shown in start mode. A tap fills the start fields and then follows
	 * the same goNext path as a geocoded suggestion.
	 */
	public void setNearAddrListView(final List<PoiInfo> list){
		 adapterNear =new AdapterPoiInfoAddress(this,list);
		 nearAddrListView.setAdapter(adapterNear);
		 nearAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					
					PoiInfo poiInfo = (PoiInfo)list.get(position);
					if(poiInfo!=null){
						TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
						taxiOrder.setStartAddr(poiInfo.name);
						taxiOrder.setStartLat(poiInfo.location.latitude+"");
						taxiOrder.setStartLng(poiInfo.location.longitude+"");
						myApp.setCurTaxiOrder(taxiOrder);
						goNext();
					}
				}
			});
	}
	
	private void setListeners() {
		otherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				// A saved address is used only if it has a name. Otherwise the address editor
				// opens with request code 300 so the slot can be filled.
				if(otherAddress!=null&&otherAddress.getName()!=null){
					pickSaved(otherAddress, "other");
				}else{
					Intent i = new Intent(ReserveEndPlaceActivity.this,
							EditAddressActivity.class);
					i.putExtra("other", "other");
					if(otherAddress==null){
						otherAddress=new AddressInfo();
						otherAddress.setType("other");
					}
					Bundle b = new Bundle();  
					b.putSerializable("address", otherAddress); 
					i.putExtras(b); 
					// All three shortcuts share request code 300, and onActivityResult reloads
					// every slot regardless of which one was edited.
					startActivityForResult(i, 300);
				}
				
			}
		});
		
		homeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if(homeAddress!=null&&homeAddress.getName()!=null){
					pickSaved(homeAddress, "home");
				}else{
					Intent i = new Intent(ReserveEndPlaceActivity.this,
							EditAddressActivity.class);
					// The intent extra key matches the slot type, and the "address" bundle carries
					// the object the editor fills.
					i.putExtra("home", "home");

					if(homeAddress==null){
						homeAddress=new AddressInfo();
						homeAddress.setType("home");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", homeAddress);
					i.putExtras(b);
					startActivityForResult(i, 300);
				}
				
			}
		});
		
		companyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if(companyAddress!=null&&companyAddress.getName()!=null){
					pickSaved(companyAddress, "company");
				}else{
					
					Intent i = new Intent(ReserveEndPlaceActivity.this,
							EditAddressActivity.class);
					// This extra key differs from the type string set below. Only the "address"
					// bundle carries the "company" type.
					i.putExtra("conpany", "company");

					if(companyAddress==null){
						companyAddress=new AddressInfo();
						companyAddress.setType("company");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", companyAddress);
					i.putExtras(b);
					startActivityForResult(i, 300);
				}		
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String keywordStr = s.toString().trim();
				Log.d("XXW", "End EditText------");
				// A blank or whitespace-only keyword brings back the shortcut panel and hides the
				// suggestion list.
				if (keywordStr.equals("")) {
					myAddressLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
				
				    listView.setVisibility(View.VISIBLE);
					myAddressLayout.setVisibility(View.GONE);
					String cityName = null ;
				    // The city comes from the current location. A null value or the literal string
				    // "null" falls back to a fixed city name.
				    if(myApp.getCurLocation() != null){
				    	cityName= myApp.getCurLocation().getCity();
				    }
				    
				    if(cityName==null || cityName.equals("null")){
				    	cityName ="贵阳";
				    }
				    // A request is sent on every edit, and each response replaces the list through
				    // the suggestion listener and setListView.
				    mSuggestionSearch
					.requestSuggestion((new SuggestionSearchOption())
							.keyword(keywordStr)
							.city(cityName));
				
				}
			}
		});
	}

	protected void showProgressDialog() {

		// The dialog can be cancelled by the user, and cancelling only dismisses it.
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
		// Clearing the field makes repeated calls harmless after the first dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	ProgressDialog dialog = null;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the address editor refreshes the shortcuts. Cancels and other
		// request codes are ignored.
		if(requestCode==300&&resultCode==RESULT_OK){
			setAddressText();
		}
	}
	
	private void setAddressText(){
		List<AddressInfo> addressList= myApp.getLocalAddress();
		// Unlike setData, this loop does not check for a null list before iterating.
		for (AddressInfo address : addressList) {
			String tempStr = address.getName();
			if(tempStr.length()>12){
				tempStr = tempStr.substring(0, 12)+"...";
			}
			if (address.getType().equals("home")) {
				
				homeText.setText(tempStr);
				homeAddress = address;
				// Filling a slot here also hides its arrow at once, matching what setData does on
				// first load.
				homeArrowImage.setVisibility(View.INVISIBLE);
			} else if (address.getType().equals("company")) {
				companyText.setText(tempStr);
				companyAddress = address;
				companyArrowImage.setVisibility(View.INVISIBLE);
			} else if (address.getType().equals("other")) {
				otherText.setText(tempStr);
				otherAddress = address;
				otherArrowImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message closes the progress dialog. Returning false lets the Handler run its own
		// handleMessage as well.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Releases both Baidu search instances before the activity goes away.
		mSearch.destroy();
		//项目销毁是销毁建议搜索
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	/**
	 * A saved address is the start in start mode, else the end. Opened from home, the order's
	 * confirm screen follows as after any other pick.
	 */
	private void pickSaved(AddressInfo address, String type) {
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if (addrType.equals("start")) {
			taxiOrder.setStartAddr(address.getName());
			// The stored latitude and longitude are passed straight to the order setters, with no
			// string conversion as in the other pick paths.
			taxiOrder.setStartLat(address.getLati());
			taxiOrder.setStartLng(address.getLongi());
		} else {
			taxiOrder.setEndAddr(address.getName());
			taxiOrder.setEndLat(address.getLati());
			taxiOrder.setEndLng(address.getLongi());
		}
		// When opened from home, goNext sets the result and starts the confirm screen for the
		// order type instead of returning a typed result.
		if (getIntent().getBooleanExtra("fromHome", false)) {
			goNext();
			return;
		}
		Intent data = new Intent();
		data.putExtra("type", type);
		// Returns OTHER with the shortcut's type so the caller can tell which saved slot was
		// chosen.
		setResult(OrderComfirmActivity.OTHER, data);
		finish();
	}

	/**
	 * Sets result -1, which is RESULT_OK, with an empty intent, then finishes in every case. When
	 * "fromHome" is set, a confirm screen is started first, matched to the "orderType" extra. An
	 * unmatched order type starts nothing and only finishes.
	 */
	private void goNext(){
		Bundle extras = getIntent().getExtras();
		boolean fromHome = extras.getBoolean("fromHome");
		Intent data = new Intent();
		this.setResult(-1,data);
		if(fromHome){
			// Assumes "orderType" is present whenever "fromHome" is true. A null value would throw
			// on equals.
			String orderType = extras.getString("orderType");
			if(orderType.equals(CommEnum.OrderType.RENT.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,OrderComfirmActivity.class);
				startActivity(i);
			}else if(orderType.equals(CommEnum.OrderType.TAXI.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,OrderComfirmTaxi.class);
				startActivity(i);
			}else if(orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,DrivingServiceComfirmActivity.class);
				startActivity(i);
			}
		}
		finish();
	}
	
	/**
	 * Same flow as goNext() but adds a "type" extra to the result intent, so the caller can read
	 * which kind of place was chosen.
	 */
	private void goNext(String type){
		Bundle extras = getIntent().getExtras();
		boolean fromHome = extras.getBoolean("fromHome");
		Intent data = new Intent();
		data.putExtra("type",type);
		this.setResult(-1,data);
		if(fromHome){
			String orderType = extras.getString("orderType");
			if(orderType.equals(CommEnum.OrderType.RENT.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,OrderComfirmActivity.class);
				startActivity(i);
			}else if(orderType.equals(CommEnum.OrderType.TAXI.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,OrderComfirmTaxi.class);
				startActivity(i);
			}else if(orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())){
				Intent i = new Intent(ReserveEndPlaceActivity.this,DrivingServiceComfirmActivity.class);
				startActivity(i);
			}
		}
		finish();
	}
}
