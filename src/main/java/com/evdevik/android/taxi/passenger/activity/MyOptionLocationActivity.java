/*
 * Lets the passenger pick a boarding point by hand, either from places near the current address or
 * from typed search suggestions. On start, the current address held by MyApp fills the keyword
 * box, and a reverse geocode of its coordinates fills the list with nearby points of interest.
 * Typing runs a suggestion search whose results replace the list; tapping a suggestion geocodes
 * it, while tapping a nearby point uses that point's coordinates directly. Either way the chosen
 * AddressInfo goes to myApp.setCurAddressInfo and the activity finishes with RESULT_OK and an
 * empty intent, so callers read the choice from MyApp. Both search objects are created in
 * findViews and released in onDestroy.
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

import com.baidu.location.BDLocation;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterPoiInfoAddress;
import com.evdevik.android.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 手动选择上车点
 */
public class MyOptionLocationActivity extends Activity implements
		Constant, android.os.Handler.Callback {

	private TextView tvTitle;
	private LinearLayout backLayout;
	private ClearEditText keywordEdit;
	private TextView addressTypeText;
	private ImageView addressTypeImage;
	private ListView listView;

	private AddressInfo addressInfo;
	ProgressDialog dialog = null;
	PopupWindow pop;
	Thread thread;
	View view;
    /**
     * Assigned at the end of onCreate and used by onTouchEvent to hide the soft keyboard.
     */
    InputMethodManager manager;

	private MyApp myApp;
	/**
	 * 获取全局handler
	 */
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}

    private AdapterSuggestionAddress adapterSuggestion;
    private AdapterPoiInfoAddress adapterPoiI;
    // 搜索地址(模糊查询)
    SuggestionSearch mSuggestionSearch;
    // 根据坐标获取地理信息
    GeoCoder mSearch;
	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.my_option_address);
		
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		// Must follow findViews and setListeners: it uses mSearch, created in findViews, and its
		// setText fires the TextWatcher registered in setListeners.
		initMyLoctionOptionPlaces();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    /**
     * 触摸时触发的方法
     */
    public boolean onTouchEvent(MotionEvent event) {
        // A press that no view consumes hides the soft keyboard, but only while some view has
        // focus and a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    public void initMyLoctionOptionPlaces(){
        // Requires a current address whose latitude and longitude strings parse as doubles.
        // Setting the name also starts a suggestion search through the TextWatcher, so whichever
        // of the two results arrives last fills the list.
        keywordEdit.setText(myApp.getCurAddressInfo().getName());
        LatLng ll=new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()),
                             Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
		ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
        reverseGeoCodeOptionnew.location(ll);
		// 根据坐标获取新地址
       mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
    }
	private void findViews() {

		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditText) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.my_place_title));

		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		addressInfo = (AddressInfo) this.getIntent().getSerializableExtra(
				"address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
        BDLocation curLocation = myApp.curLocation;

        mSuggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

            @Override
            public void onGetSuggestionResult(SuggestionResult res) {

                // A null result or a null suggestion list leaves the list as it was.
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                // 获取在线建议检索结果
                setListView(res.getAllSuggestions());
            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // 初始化搜索模块，注册搜索事件监听
        // 搜索地址
        mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Handles the geocode started by tapping a suggestion; on failure a toast appears
                // and the screen stays open, on success the coordinates are stored as strings
                // through + "".
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                	myApp.displayToast("无法获取地址位置信息，请稍后再试");
                    // 未找到相应位置
                    return;
                }
                // 获取地理编码结果
                System.out.println(result.getAddress());
                System.out.println("latlng:" + result.getLocation());
                AddressInfo addressInfo = new AddressInfo();
                addressInfo.setName(result.getAddress());
                addressInfo.setLati(result.getLocation().latitude + "");
                addressInfo.setLongi(result.getLocation().longitude + "");
                myApp.setCurAddressInfo(addressInfo);
                System.out.println("点击：" + result.getAddress());
                System.out.println("点击：" + "info.location.latitude" + result.getLocation().latitude);
                System.out.println("点击：" + "info.location.longitude" + result.getLocation().longitude);
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
                // A failed reverse geocode leaves the list empty and shows nothing to the user.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {

                    // 未找到相应位置
                    return;
                }
                List<PoiInfo> poiInfoList=result.getPoiList();
                Log.d("TAXI_PASSENGER", "poiInfoList.length==" + poiInfoList.size());
                setPoiInfoListView(poiInfoList);

            }

        };
        mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);

	}

    /**
     * Each call builds a new adapter and replaces the click listener, so a tap is resolved by
     * position against the list shown last.
     */
    public void setPoiInfoListView(final List<PoiInfo> list) {
        adapterPoiI = new AdapterPoiInfoAddress(
                MyOptionLocationActivity.this, list);
        listView.setAdapter(adapterPoiI);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                PoiInfo info = list.get(position);

                addressInfo = new AddressInfo();

                addressInfo.setName(info.name);
                addressInfo.setLati(info.location.latitude + "");
                addressInfo.setLongi(info.location.longitude + "");
                myApp.setCurAddressInfo(addressInfo);
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
	/**
	 * Tapping a suggestion does not finish the screen; it starts a forward geocode of the
	 * suggestion's city and key, and onGetGeoCodeResult stores the result and finishes.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterSuggestionAddress(
				MyOptionLocationActivity.this, list);
		listView.setAdapter(adapterSuggestion);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {
                SuggestionResult.SuggestionInfo info = list.get(position);
				mSearch.geocode(new GeoCodeOption()
						.city(info.city).address(
								info.key));


			}
		});
	}

	private void setListeners() {

		// 返回监听
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Blank or whitespace-only text skips the search and keeps the current list; every
                // search is limited to one fixed city.
                String keywordStr = s.toString().trim();
                if (!keywordStr.equals("")) {
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption())
                                    .keyword(keywordStr).city("深圳"));

                }
            }
        });

	}

	protected void showProgressDialog() {

		dialog = ProgressDialog.show(MyOptionLocationActivity.this, null,
				"正在发送，请稍后…");
		// Cancelling only dismisses the dialog; the field keeps its reference until
		// closeProgressDialog clears it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {

		// Nulling the field makes repeated calls, such as one from each handled message, harmless.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {

		// Every message closes the progress dialog and is reported as not handled.
		closeProgressDialog();
		int what = msg.what;

		return false;
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder and suggestion search created in findViews before the base class
		// teardown.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}


}
