/*
 * Lets the user set the location of a saved address, either by tapping the current location or by
 * searching for a place. Typing runs a Baidu suggestion search, and the results replace the list
 * and hide the current-location row. Tapping a suggestion stores its city in MyApp and geocodes
 * it. The geocode callback then fills addressInfo with a name and coordinates and hands it to
 * myApp.compareLocalAddress. addressInfo comes from the "address" extra, and both save paths call
 * its setters, so the caller must supply it. Both search objects are created in findViews and
 * released in onDestroy.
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
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.evdevik.android.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 设置收藏地址
 */
public class EditAddressActivity extends Activity implements Constant,
		Handler.Callback
		 {

	private TextView tvTitle;
	private MyApp myApp;
	private Handler handler;

	private LinearLayout backLayout;
	private LinearLayout curAddressLayout;
	private TextView curAddressText;
	private TextView addressTypeText;
	private ClearEditText keywordEdit;
	private ListView listView;
	private AddressInfo addressInfo;
	private ImageView addressTypeImage;

	private AdapterSuggestionAddress adapterSuggestion;

	// 百度地图检索
	GeoCoder mSearch;
	// 百度地图联想词检索
	SuggestionSearch mSuggestionSearch;

	InputMethodManager manager;

	Thread thread;

	private String district;

	/**
	 * These values are intent extra keys read by isAdress; HOME and OTHER are also compared with
	 * addressInfo.getType() in findViews.
	 */
	public static final String HOME = "home";
	public static final String COMPANY = "conpany";
	public static final String OTHER = "other";
	// 城市名称
	private String home;
	private String company;
	private String other;
	View view;
	ProgressDialog dialog = null;
	PopupWindow pop;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		curAddressLayout = (LinearLayout) findViewById(R.id.curAddressLayout);

		keywordEdit = (ClearEditText) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.set_address_title));

		curAddressText = (TextView) findViewById(R.id.curAddressText);
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);

		listView = (ListView) findViewById(R.id.listView);

		// May be null when no extra is passed; the label and icon block below is then skipped.
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");

		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (addressInfo != null) {
			// 地址不为空
			keywordEdit.setText(addressInfo.getName());
			// 设置地址类型图标
			String addressType = addressInfo.getType();
			System.out.println("=====addressId:" + addressInfo.getId());

			// The type must be non-null here, since equals is called on it; a type matching no
			// branch keeps the layout's default label and icon.
			if (addressType.equals(HOME)) {
				addressTypeText.setText("家");
				addressTypeImage.setImageResource(R.drawable.home);

			} else if (addressType.equals("company")) {
				addressTypeText.setText("公司");
				addressTypeImage.setImageResource(R.drawable.company);
			} else if (addressType.equals(OTHER)) {
				addressTypeText.setText("其他");
				addressTypeImage.setImageResource(R.drawable.landmark);
			}

		}
		// 获取定位并显示当前位置内容
		if (myApp.curLocation != null) {
			// Removes every occurrence of the province and city names to shorten the display. For
			// example, "ProvCityMain St 5" with province "Prov" and city "City" becomes "Main St
			// 5".
			String addressStr = myApp.curLocation.getAddrStr();
			if (myApp.curLocation.getProvince() != null) {
				addressStr = addressStr.replace(myApp.curLocation.getProvince(),
						"");
			}
			if (myApp.curLocation.getCity() != null) {
				addressStr = addressStr
						.replace(myApp.curLocation.getCity(), "");
			}
			curAddressText.setText(addressStr);
		}
		// 初始化建议检索模块
		mSuggestionSearch = SuggestionSearch.newInstance();
		// 获取联想词信息
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or suggestion list leaves the current list and row unchanged.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				// Hidden while suggestions are shown; afterTextChanged shows it again when the
				// field is cleared.
				curAddressLayout.setVisibility(View.GONE);
				setListView(res.getAllSuggestions());

			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		// 初始化地址检索模块
		mSearch = GeoCoder.newInstance();
		// 获取地址的信息
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On failure, addressInfo is left unchanged and the screen stays open so the user
				// can try another suggestion.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {

					myApp.displayToast("无法获取地址位置信息，请稍后再试");
					return;
				}
				System.out.println(result.getAddress());
				System.out.println("latlng:" + result.getLocation());
				System.out.println("result.getAddress():"
						+ result.getAddress());
				String address = result.getAddress();
				// district was stored by the item click before the request, so the saved name is
				// district plus address, e.g. "D" + "A" gives "DA".
				if (district != null) {
					address = district + address;
				}
				addressInfo.setName(address);
				addressInfo.setLati(String.valueOf(result.getLocation().latitude));
				addressInfo.setLongi(String.valueOf(result.getLocation().longitude));
				// Only "ok" closes the screen. "error" and "had" show a toast, and any other
				// returned string does nothing.
				String resultDB = myApp.compareLocalAddress(addressInfo);
				if (resultDB.equals("error")) {
					myApp.displayToast("保存失败！");
				} else if (resultDB.equals("ok")) {
					// 保存成功
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				} else if (resultDB.equals("had")) {
					myApp.displayToast("已保存过，请勿重复操作！");
				}
			}

 

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Only forward geocoding is requested in this activity, and this callback takes no
				// action.
				if (result != null
						&& result.error != SearchResult.ERRORNO.NO_ERROR) {

				}
			}
		};
		// 设置地址检索监听
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);

	}

	/**
	 * Rebuilt on every suggestion result; the final list is captured so a click reads from the
	 * same list that produced the visible rows.
	 */
	public void setListView(final List<SuggestionResult.SuggestionInfo> list) {
		adapterSuggestion = new AdapterSuggestionAddress(EditAddressActivity.this,
				list);
		listView.setAdapter(adapterSuggestion);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuggestionResult.SuggestionInfo postion = list.get(position);

				// Must be set before geocode() because the asynchronous callback reads district
				// when the result arrives.
				district = postion.district;
				isAdress(postion.city);
				// Geocodes the suggestion's key within its city; the outcome arrives in
				// onGetGeoCodeResult.
				mSearch.geocode(new GeoCodeOption().city(postion.city).address(
						postion.key));

			}
		});
	}

	/**
	 * Checks the extras in the order HOME, OTHER, COMPANY; only the first non-empty one gets the
	 * city. If none is present, nothing is stored.
	 */
	public void isAdress(String city) {
		if (!TextUtils.isEmpty(getIntent().getStringExtra(HOME))) {
			myApp.sethomeCity(city);
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra(OTHER))) {
			myApp.setOtherCity(city);
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra(COMPANY))) {
			myApp.setCompanyCity(city);
		}
	}

	/**
	 * Saves from the current location fix without geocoding, using the same province and city
	 * stripping as the display. Only "error" and "ok" are handled, so a "had" result shows
	 * nothing.
	 */
	public void saveCurAddressDB() {
		if (myApp.curLocation == null || CommMethod.isEmpty(myApp.curLocation.getAddrStr())) {
			myApp.displayToast("无当前位置，请先定位您的位置。");
			return;
		}
		String addressStr = myApp.curLocation.getAddrStr();
		if (myApp.curLocation.getProvince() != null) {
			addressStr = addressStr
					.replace(myApp.curLocation.getProvince(), "");
		}
		if (myApp.curLocation.getCity() != null) {
			addressStr = addressStr.replace(myApp.curLocation.getCity(), "");
		}

		addressInfo.setName(addressStr);
		addressInfo.setLati(String.valueOf(myApp.curLocation.getLatitude()));
		addressInfo.setLongi(String.valueOf(myApp.curLocation.getLongitude()));
		String resultDB = myApp.compareLocalAddress(addressInfo);
		if (resultDB.equals("error")) {
			myApp.displayToast("保存失败！");
		} else if (resultDB.equals("ok")) {
			// 保存成功
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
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
				// 输入文本后调用该方法
				String keywordStr = s.toString().trim();
				// Input that is empty or only whitespace brings back the current-location row and
				// sends no request; the last suggestions stay in the list.
				if (keywordStr.equals("")) {
					curAddressLayout.setVisibility(View.VISIBLE);
				} else {
					// 获取建议检索数据
					String cityName = null;
					if (myApp.getCurLocation() != null) {
						cityName = myApp.getCurLocation().getCity();
					}
					// Uses the fixed city name when there is no location fix or its city is
					// missing or the text "null".
					if (cityName == null || cityName.equals("null")) {
						cityName = "贵阳";
					}
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(keywordStr).city(cityName));

				}
			}
		});
		// 点击当前位置，保存当前定位地址
		curAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurAddressDB();
			}
		});

	}

	protected void showProgressDialog() {
		// Cancelling dismisses the dialog, but the dialog field keeps its reference until
		// closeProgressDialog runs.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Clearing the field makes a second call do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message closes the progress dialog; its code is read but does not change the
		// outcome, and returning false lets the Handler's own handling run.
		closeProgressDialog();
		int what = msg.what;

		return false;
	}

	@Override
	protected void onDestroy() {
		// Releases the search instances created in findViews; their callbacks reference this
		// activity.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity, not those consumed by child views, get here. On a
		// press it hides the soft keyboard, and the focus checks skip this when no view has a
		// window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
