/*
 * Lets the passenger choose a trip start point from several sources: the current address, saved
 * home/company/other addresses, a history list of end addresses, nearby points from Baidu reverse
 * geocoding, or keyword suggestions from Baidu suggestion search. onCreate wires the views and
 * both Baidu search clients, fills the saved and history lists from MyApp, and sends a reverse
 * geocode for the last known coordinates. Its result fills the shared list with nearby points and
 * renames the current address to the closest one. Typing replaces that list with suggestions, and
 * picking a suggestion runs a forward geocode whose success counts as a pick. Every pick returns
 * the address as "selectAddressInfo" with RESULT_OK and finishes; when opened with fromHome it
 * also stores the address in MyApp and opens OrderComfirmActivity.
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

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterEndPlaceSuggestionAddress;
import com.evdevik.android.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.evdevik.android.taxi.passenger.adapter.AdapterPoiInfoAddress;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * Implements Handler.Callback so messages posted to the handler created in onCreate reach
 * handleMessage, which closes the progress dialog.
 */
public class SetStartPlaceActivity extends Activity implements Constant,Handler.Callback {
    private TextView curentAddressTxt;
    private TextView addressTypeText,tvTitle,otherText,homeText,companyText;
    private ClearEditText keywordEdit;
    private ListView  listView,historyAddrListView;
    private LinearLayout backLayout,currentLinearLayoutLast,otherLayout,currentAddressLinearLayout,companyLayout,homeLayout,myAddressLayout;
    private AddressInfo addressInfo;
    AddressInfo currentAddress,selectAddressInfo,homeAddress,companyAddress,otherAddress;
    private ImageView addressTypeImage;//普通地址_和修改地址——
    private Marker carMarker;
    private Marker myLocationMarker;
    LocationClientOption option;
    PopupWindow pop;
    View view;
    float maxZoomLevel;
    float minZoomLevel;
    float curZoomLevel = 15.0F;
    private String tempcoor = "bd09ll";
    private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
    BitmapDescriptor bdMyLocationBluePoint = BitmapDescriptorFactory.fromResource(R.drawable.blue_point);
    
    
    SuggestionSearch mSuggestionSearch;
    
    private Handler handler;
    
    private MyApp myApp;
    private AdapterEndPlaceSuggestionAddress adapterSuggestion;
    private AdapterPoiInfoAddress adapterPoiInfo;
    private AdapterHistoryEndAddrss adapterHistory;
    /** 动画默认时长 300ms*/
    private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
    private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;

    /**
     * Read from the "fromHome" intent extra in onCreate; gotoOrderComfirm only opens the
     * confirmation screen when it is true.
     */
    private boolean fromHome=false;//是否从主页进来的——
    /**
     * 键盘管理器
     */
    InputMethodManager manager;
    /**
     * Returns the handler built in onCreate with this activity as its callback; before onCreate
     * runs it is null.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_start_place);
        myApp=(MyApp)getApplication();
        // Passing this as the callback routes every message on this handler to handleMessage.
        handler=new Handler(this);
	    // Order matters: setListeners and setData dereference the view fields that findViews
	    // assigns, so findViews must run first; findViews also starts the reverse geocode.
	    findViews();
	    setListeners();
	    setData();
        currentAddress = new AddressInfo();
        // The result comes from MyApp and may be null, in which case the current-address row is
        // hidden and its click handler does nothing.
        currentAddress = myApp.getCurAddressInfo();
        if(currentAddress != null){
            curentAddressTxt.setText(currentAddress.getName());
        } else {
            currentLinearLayoutLast.setVisibility(View.GONE);
        }
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
      	// Bundle.getBoolean yields false when the key is absent, so callers that omit "fromHome"
      	// get no confirmation screen.
      	fromHome=bundle.getBoolean("fromHome");
      	String placeType=bundle.getString("placeType");
      	// Only the exact value "end" swaps the search hint; a missing or different placeType keeps
      	// the hint from the layout.
      	if(placeType!=null)
      		if(placeType.equals("end")){
      			keywordEdit.setHint(getResources().getString(R.string.search_reserve_start));
      		}
        }
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches no view consumed, so tapping empty space on
		// ACTION_DOWN hides the soft keyboard for the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), manager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
}
	
	/**
	 * 获取本地存储的地址信息
	 */
    public void setData() {
        // Entries are matched by type; a later entry of the same type overwrites both the row text
        // and the stored address, and an entry with a null type throws NullPointerException at
        // equals.
        List<AddressInfo> list = myApp.getLocalAddress();
        if(list != null){
            for (AddressInfo addressInfo : list) {
                if(addressInfo.getType().equals("home")){
                    homeText.setText(addressInfo.getName());
                    homeAddress = addressInfo;   //家的地址
                    continue;
                }
                if(addressInfo.getType().equals("company")){
                    companyText.setText(addressInfo.getName());
                    companyAddress = addressInfo;  //公司的地址
                    continue;
                }
                if(addressInfo.getType().equals("other")){
                    otherText.setText(addressInfo.getName());
                    otherAddress = addressInfo; //其他的地址
                }
            }
        }
        // Rows with no saved address of that type are hidden, so only rows backed by an address
        // stay visible and clickable.
        if(homeAddress == null){
            homeLayout.setVisibility(View.GONE);  //如果没有家的地址，then家的地址就不需要显示——
        }
        if(companyAddress == null){
            companyLayout.setVisibility(View.GONE);
        }
        if(otherAddress == null){
            otherLayout.setVisibility(View.GONE);
        }
        // History comes from the separate "endAddr" store and is shown in its own list, not the
        // shared search list.
        List<AddressInfo> list2 = myApp.getLocalAddress("endAddr");
	    setHistoryListView(list2);
	}

	private void findViews(){
	    curentAddressTxt=(TextView) findViewById(R.id.curentAddressTxt);
	    otherText=(TextView) findViewById(R.id.otherText);
	    homeText=(TextView) findViewById(R.id.homeText);
	    companyText=(TextView) findViewById(R.id.companyText);
	    tvTitle=(TextView) findViewById(R.id.title);
	    myAddressLayout=(LinearLayout)findViewById(R.id.myAddressLayout);
	    homeLayout=(LinearLayout)findViewById(R.id.homeLayout);
	    companyLayout=(LinearLayout)findViewById(R.id.companyLayout);
	    currentAddressLinearLayout=(LinearLayout)findViewById(R.id.currentAddressLinearLayout);//当前地址
	    currentLinearLayoutLast=(LinearLayout)findViewById(R.id.currentLinearLayoutLast);//当前地址
	    otherLayout=(LinearLayout)findViewById(R.id.other33Layout);
        myAddressLayout=(LinearLayout)findViewById(R.id.myAddressLayout);
        backLayout=(LinearLayout)findViewById(R.id.backLayout);
        keywordEdit=(ClearEditText)findViewById(R.id.keywordEdit);
        tvTitle.setText(getResources().getString(R.string.reserve_start));
        addressTypeText=(TextView)findViewById(R.id.addressTypeText);
        listView = (ListView) findViewById(R.id.listView);
        historyAddrListView=(ListView)findViewById(R.id.historyAddrListView);
        // The "address" extra is read here but nothing else in this class uses it.
        addressInfo=(AddressInfo)getIntent().getSerializableExtra("address");
        addressTypeImage=(ImageView)findViewById(R.id.addressTypeImage);

        // Created here and released in onDestroy; its listener must be set before any request in
        // afterTextChanged can deliver results.
        mSuggestionSearch = SuggestionSearch.newInstance();

        //百度的模块
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null response or null suggestion list is ignored, leaving whatever the shared
                // list already shows.
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                // Replaces the shared listView adapter, so suggestions overwrite the nearby points
                // from reverse geocoding.
                setListView(res.getAllSuggestions());
            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        /**
         * 查询地址
         * **/
        mSearch = GeoCoder.newInstance();
        getoCoderlistener = new OnGetGeoCoderResultListener() {
                    
            // 反Geo搜索
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result ) {
                Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
                // On failure nothing changes: the list stays as it was and the current address
                // keeps its name.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详情检索失败
                     
                } else {
                    List<PoiInfo> poiInfoList = result.getPoiList();
                    // The nearby points are shown before the nearest search, so they appear even
                    // when no current address exists to rename.
                    setHotListView(poiInfoList);

                    // Linear scan for the point closest to the queried location; the first point
                    // seeds the minimum, and a later point must be strictly closer to win, so ties
                    // keep the earlier one. With distances 120, 45, 80 the second point is chosen.
                    PoiInfo nearestInfo = null;
                    double nearestDistanct = 0;
                    if(poiInfoList != null && poiInfoList.size() > 0){
                        for (PoiInfo poiInfo2 : poiInfoList) {
                            double d = CommMethod.getShortDistance(result.getLocation().longitude,result.getLocation().latitude,
                                    poiInfo2.location.longitude,
                                    poiInfo2.location.latitude);
                            System.out.println(poiInfo2.name+" distanct:"+d);
                            if(nearestInfo == null){
                                nearestInfo = poiInfo2;
                                nearestDistanct = d;
                            }else{
                                if(d < nearestDistanct){
                                    nearestInfo = poiInfo2;
                                    nearestDistanct = d;
                                }
                            }

                        }

                    }
                    if(nearestInfo != null){
                        System.out.println("nearestInfo:"+nearestInfo.name);
                        // The nearest name only lands on the screen if MyApp holds a current
                        // address; otherwise the result is discarded.
                        AddressInfo addressInfo = myApp.getCurAddressInfo();
                        if(addressInfo != null){
                            addressInfo.setName(nearestInfo.name);
                            curentAddressTxt.setText(addressInfo.getName());
                        }
                    }
        
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A successful forward geocode becomes a fresh AddressInfo, with coordinates
                // stored as text by string concatenation, for example latitude 22.54 becomes
                // "22.54".
                if (result != null
                        && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    selectAddressInfo=new AddressInfo();
                    selectAddressInfo.setName(result.getAddress());
                    selectAddressInfo.setLati(result.getLocation().latitude+"");
                    selectAddressInfo.setLongi(result.getLocation().longitude+"");

                    // The result is set before finish so the calling activity receives it; unlike
                    // the saved-address picks, this path does not touch the current TaxiOrder.
                    Intent data = new Intent();
                    data.putExtra("selectAddressInfo", selectAddressInfo);
                    setResult(RESULT_OK, data);
                    finish();
                	gotoOrderComfirm(selectAddressInfo);
                } else {
                	// On failure a toast asks the user to choose another address and the screen
                	// stays open.
                	myApp.displayToast("无法获取地址位置信息，请选择其他");
                }
            }

         };
         // The listener is registered before the request below, so the reverse geocode result is
         // not missed; the request runs on every creation of this screen.
         mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
        LatLng  defaultCenter =  myApp.getLastLatiLongi();
        ReverseGeoCodeOption reverseGeoCodeOptionnew=new ReverseGeoCodeOption();
        reverseGeoCodeOptionnew.location( defaultCenter);
        mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
	}
	OnGetGeoCoderResultListener getoCoderlistener; 
	GeoCoder mSearch;//地址查询
	
	/**
	 * The click handler captures this exact list, so a row position maps to the suggestion shown
	 * at that position; a click starts a forward geocode using the suggestion's city and key,
	 * answered in onGetGeoCodeResult.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterEndPlaceSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				SuggestionResult.SuggestionInfo info = list.get(position);
				mSearch.geocode(new GeoCodeOption().city(info.city).address(info.key));
			}
		});
	}
	
	private ReverseGeoCodeOption reverseGeoCodeOptionnew;
	/**
	 * 显示历史结束地址列表
	 * @param list
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		// Like setListView, each call installs a new adapter and click listener bound to the given
		// list.
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Picking a saved, history or current address also writes it into the app's
				// current order; every pick returns the address under "selectAddressInfo".
				AddressInfo addressInfo = list.get(position);
				if(addressInfo!=null){// 传递修改后的地址  到订单界面
					// The current order must exist in MyApp here; a null order would throw at the
					// first setter.
					TaxiOrder taxiOrder=myApp.getCurTaxiOrder();//获取本地订单
					taxiOrder.setStartAddr(addressInfo.getName());
					taxiOrder.setStartLat(addressInfo.getLati()+"");
					taxiOrder.setStartLng(addressInfo.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);//存储本地订单
					Intent data = new Intent();
					data.putExtra("selectAddressInfo", addressInfo);
					setResult(RESULT_OK, data);
					finish();
					gotoOrderComfirm(addressInfo);
				}
			}
		});
	}

	private void setListeners() {
		   // The home, current-address, company and other rows share one sequence: copy name and
		   // coordinates into the current order's start fields, save the order back, return the
		   // address, finish, then maybe open the confirmation screen. A click on a row whose
		   // address is null does nothing.
		   homeLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();//获取本地订单
	                if(homeAddress!=null) {
	                    taxiOrder.setStartAddr(homeAddress.getName());
	                    taxiOrder.setStartLat(homeAddress.getLati()+"");
	                    taxiOrder.setStartLng(homeAddress.getLongi()+"");
	                    myApp.setCurTaxiOrder(taxiOrder);//存储本地订单
	                    Intent data = new Intent();
	                    data.putExtra("selectAddressInfo", homeAddress);
	                    setResult(RESULT_OK, data);
	                    finish();
	                    gotoOrderComfirm(homeAddress);
	                }
	            }
	        });
	        currentAddressLinearLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();//获取本地订单
	                if(currentAddress != null){// 传递修改后的地址  到订单界面
	                    taxiOrder.setStartAddr(currentAddress.getName());
	                    taxiOrder.setStartLat(currentAddress.getLati()+"");
	                    taxiOrder.setStartLng(currentAddress.getLongi()+"");
	                    myApp.setCurTaxiOrder(taxiOrder);//存储本地订单
	                    Intent data = new Intent();
	                    data.putExtra("selectAddressInfo", currentAddress);
	                    setResult(RESULT_OK, data);
	                    finish();
	                    gotoOrderComfirm(currentAddress);
	                }
	            }
	        });
	        companyLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();//获取本地订单
	                if(companyAddress != null){// 传递修改后的地址  到订单界面
	                    taxiOrder.setStartAddr(companyAddress.getName());
	                    taxiOrder.setStartLat(companyAddress.getLati()+"");
	                    taxiOrder.setStartLng(companyAddress.getLongi()+"");
	                    myApp.setCurTaxiOrder(taxiOrder);//存储本地订单
	                    Intent data = new Intent();
	                    data.putExtra("selectAddressInfo", companyAddress);
	                    setResult(RESULT_OK, data);
	                    finish();
	                    gotoOrderComfirm(companyAddress);
	                }
	            }
	        });

	        otherLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                TaxiOrder taxiOrder=myApp.getCurTaxiOrder();//获取本地订单
	                if(otherAddress != null){// 传递修改后的地址  到订单界面
	                    taxiOrder.setStartAddr(otherAddress.getName());
	                    taxiOrder.setStartLat(otherAddress.getLati()+"");
	                    taxiOrder.setStartLng(otherAddress.getLongi()+"");
	                    myApp.setCurTaxiOrder(taxiOrder);//存储本地订单
	                    Intent data = new Intent();
	                    data.putExtra("selectAddressInfo", otherAddress);
	                    setResult(RESULT_OK, data);
	                    finish();
	                    gotoOrderComfirm(otherAddress);
	                }
	            }
	        });
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Whitespace-only or empty text sends no request and leaves the hidden rows
                // hidden; clearing the box does not bring them back.
                String key = editable.toString().trim();
                if (!key.equals("")) {
                    currentLinearLayoutLast.setVisibility(View.GONE);
                    myAddressLayout.setVisibility(View.GONE);
                    String cityName = null;
                    // 防止 getCurLocation()为null
                    if (myApp.getCurLocation() != null) {
                        cityName = myApp.getCurLocation().getCity();
                    }
                    // Falls back to the fixed default city when there is no location, or its city
                    // is null or the literal text "null".
                    if (cityName == null || cityName.equals("null")) {
                        cityName = "深圳";
                    }

                    // 百度地图的API进行查找
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption()).keyword(key)
                                    .city(cityName));
                }
            }
        });
	}
	Thread thread;
	
	ProgressDialog dialog=null;
    /**
     * The dialog is cancelable, and cancelling dismisses it; the reference is kept so
     * closeProgressDialog can dismiss it later.
     */
    protected void showProgressDialog() {
    	
         dialog = ProgressDialog.show(SetStartPlaceActivity.this, null, "正在发送，请稍后…");
         dialog.setCancelable(true);
         dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
       	  @Override
       	  public void onCancel(DialogInterface arg0) {
             arg0.dismiss();
       	  }
         });      
     }
     
     protected void closeProgressDialog(){
     	// The null check and reset make repeated calls harmless, for example from several handler
     	// messages.
     	if(dialog!=null){
     		dialog.dismiss();
     		dialog = null;
     	}
    }
	
	/**
	 * Results from activities started by this screen are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		// Returning false lets the Handler fall through to its own handleMessage after the dialog
		// is closed.
		return false;
	}

	@Override
	protected void onDestroy() {
        // Both Baidu search clients created in findViews are released before the activity is torn
        // down.
        mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
    private void log(String s) {
    	Log.e("Activity", s);
    }

	/**
	 * Called from the reverse geocode result with nearby points; a pick returns the point's name
	 * and coordinates but, unlike saved-address picks, leaves the current TaxiOrder unchanged.
	 */
	public void setHotListView(final List<PoiInfo> list) {
		log("setHotListView");
		adapterPoiInfo = new AdapterPoiInfoAddress(this, list);
		listView.setAdapter(adapterPoiInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				PoiInfo info = list.get(position);//查找出来的地址
		            	
				selectAddressInfo=new AddressInfo();//选中地址
			    selectAddressInfo.setName(info.name);
			    selectAddressInfo.setLati(info.location.latitude+"");
			    selectAddressInfo.setLongi(info.location.longitude+"");
			    
			    Intent data = new Intent();
			    data.putExtra("selectAddressInfo", selectAddressInfo);
			    setResult(RESULT_OK, data);
			    finish();
            	  gotoOrderComfirm(selectAddressInfo);
			}
		});
	}
    /**
     * Runs after finish in every pick path; finish does not stop the current code, so the new
     * activity can still start. Without fromHome only the caller receives the chosen address; with
     * it the address also becomes MyApp's current address and the confirmation screen opens with
     * isShowCarType set to true.
     */
    public void gotoOrderComfirm(AddressInfo addressInfo){
    	//如果是从首页发起的
    	if(fromHome){
        myApp.setCurAddressInfo(addressInfo);
    	Intent i=new Intent(this,OrderComfirmActivity.class);
    	i.putExtra("isShowCarType", true);
        startActivity(i);
    	}   
    }
}
