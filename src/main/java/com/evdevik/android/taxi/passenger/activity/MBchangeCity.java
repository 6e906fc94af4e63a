/*
 * Lets the user pick a city from four sources: a locale-sorted, letter-indexed list of every city
 * in the Baidu offline map data, a grid of previously visited cities, a grid of hot cities, and a
 * search list filtered as the user types. Every click in any of these only writes the city name
 * into curCityTv. The confirm button then saves that text as a visited city through MyApp and
 * finishes with RESULT_OK. The MKOfflineMap is created while initList builds the city list in
 * onCreate. The search watcher reuses it, and onDestroy releases it.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.CityAdapter;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.custom_views.QuicLocationBar;
import com.evdevik.android.taxi.passenger.entity.CityBean;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*****
 * 选择城市活动
 *
 */
public class MBchangeCity extends BaseActivity implements Constant, Handler.Callback , MKOfflineMapListener{

	/***
	 * 活动抬头
	 */
	private TextView tvTitle;

	/**
	 * 当前城市
	 */
	private TextView curCityTv;

	/**
	 * 右侧按钮
	 */
	private TextView rightTv;

	/**
	 * 定位城市
	 */
	private TextView locationCityTv;

	/***
	 * 返回键
	 */
	private LinearLayout backLayout;

	/**
	 * 访问过的城市视图
	 */
	private GridView visitCityGridView;

	/**
	 * 访问过的城市数据源
	 */
	private List<String> visitCityNameList;

	/**
	 * 访问过的城市适配器
	 */
	private HotCityAdapter visitCityAdapter;

	/**
	 * 热门城市视图
	 */
	private GridView hotCityGridView;

	/**
	 * 热门城市数据源
	 */
	private List<String> hotCityNameList;

	/**
	 * 热门城市适配器
	 */
	private HotCityAdapter hotCityAdapter;

	/***
	 * QuicLocationBar 侧滑菜单
	 */
	private QuicLocationBar mQuicLocationBar;

	/***
	 * QuicLocationBar 点击显示
	 */
	private TextView overlay;

	/***
	 * 显示所有城市列表
	 */
	private ListView mCityLit;

	/***
	 * 城市名字列表
	 */
	private ArrayList<CityBean> mCityNames;

	/***
	 * 右侧的导航栏，某字母-首次出现该字母的位置
	 */
	private HashMap<String, Integer> alphaIndexer;

	private Handler handler;
	
	/**
	 * 搜索城市输入框
	 */
	private ClearEditText cityEdit;
	
	MyApp myApp;
	
	ProgressDialog dialog = null;
	
	/**
	 * 搜索城市列表
	 */
	private ListView searchListView;
	
	/**
	 * 搜索城市数据源
	 */
	private List<MKOLSearchRecord> searchList;
	
	/**
	 * 搜索城市适配器
	 */
	private SearchCityAdapter searchAdapter;
	
	private MKOfflineMap mOffline = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_change_city);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
		// initList must run during onCreate because it creates mOffline, which the text watcher
		// registered just before reads on every change.
		initList();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("定位");

		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("确定");

		locationCityTv = (TextView) findViewById(R.id.locationCityTv);
		curCityTv = (TextView) findViewById(R.id.curCityTv);
		// The selection starts as MyApp's current shop city, so confirming without touching
		// anything re-saves that city as visited.
		curCityTv.setText(myApp.getCurShopCity());

		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		// Without a location fix the located-city text stays empty, and its click handler then
		// does nothing because the text length is 0.
		if(myApp.curLocation != null){
			locationCityTv.setText(myApp.curLocation.getCity());
		}

		hotCityGridView = (GridView) findViewById(R.id.hotCityGridView);
		visitCityGridView = (GridView) findViewById(R.id.visitCityGridView);

		mQuicLocationBar = (QuicLocationBar) findViewById(R.id.city_loactionbar);
		mQuicLocationBar
				.setOnTouchLitterChangedListener(new LetterListViewListener());
		overlay = (TextView) findViewById(R.id.city_dialog);
		mCityLit = (ListView) findViewById(R.id.city_list);
		// The letter bar shows the touched letter in this overlay view while the user slides along
		// it.
		mQuicLocationBar.setTextDialog(overlay);
		
		cityEdit = (ClearEditText) findViewById(R.id.cityEdit);
		searchListView = (ListView) findViewById(R.id.searchListView);
	}

	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back also reports RESULT_OK but does not save the selection, so the caller
				// cannot tell back from confirm by the result code alone.
				MBchangeCity.this.setResult(RESULT_OK);
				MBchangeCity.this.finish();
			}
		});

		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm requires a non-empty selection; otherwise it only shows a toast and the
				// activity stays open.
				String cityName = curCityTv.getText().toString();
				if(cityName != null && cityName.length() > 0){
					myApp.setVisitCity(cityName);
					MBchangeCity.this.setResult(RESULT_OK);
					MBchangeCity.this.finish();
				}else{
					myApp.displayToast("请选择城市");
				}
			}
		});
		
		locationCityTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cityName = locationCityTv.getText().toString();
				if(locationCityTv != null && cityName.length() > 0){
					curCityTv.setText(cityName);
				}
			}
		});
		
		cityEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is trimmed, so input made only of spaces counts as empty and hides
				// the search results, uncovering the full list again.
				String keywordStr = s.toString().trim();
				if(keywordStr.equals("")){
					searchListView.setVisibility(ListView.GONE);
				}else{
					// Each edit runs a fresh offline-map search, and the result replaces
					// searchList entirely.
					searchList = mOffline.searchCity(keywordStr);
					refreshSearchCity();
				}
			}
		});
	}
	
	/**
	 * Rebuilds the adapter and click listener for the current searchList. A null or empty result
	 * hides the list instead of showing an empty one.
	 */
	public void refreshSearchCity(){
		if(searchList != null && searchList.size() > 0){
		searchAdapter = new SearchCityAdapter();
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// The soft keyboard is hidden first, so the full list that reappears when
						// the search list hides is not covered.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						// The record is read from searchList at click time, which holds the latest
						// results because refreshSearchCity runs after each search.
						MKOLSearchRecord searchRecord = searchList.get(position);
						searchListView.setVisibility(ListView.GONE);
						curCityTv.setText(searchRecord.cityName);
						Toast.makeText(MBchangeCity.this, searchRecord.cityName, Toast.LENGTH_SHORT).show();
					}
		});
		searchListView.setVisibility(ListView.VISIBLE);
		}else{
			searchListView.setVisibility(ListView.GONE);
		}
	}
	
	private void initMOffline(){
		mOffline = null;
		mOffline = new MKOfflineMap();
		// Passes this activity, which implements MKOfflineMapListener, as the listener for offline
		// map state callbacks.
		mOffline.init(this);
	}

	private void initList() {
		mCityNames = getCityNames();
		CityAdapter adapter = new CityAdapter(this, mCityNames);
		mCityLit.setAdapter(adapter);
		// alphaIndexer comes from the same CityAdapter that fills the list, so its positions match
		// the rows the letter bar scrolls to.
		alphaIndexer = adapter.getCityMap();
		mCityLit.setOnItemClickListener(new CityListOnItemClick());
	}

	/**
	 * Besides building the full city list, this also creates the offline map and fills both the
	 * visited and hot grids, so those grids depend on it running.
	 */
	private ArrayList<CityBean> getCityNames() {
		ArrayList<CityBean> names = new ArrayList<CityBean>();
		
		initMOffline();
		
		// 所有支持离线地图的城市
		List<MKOLSearchRecord> curCitySearchRecord = mOffline.getOfflineCityList();
		
		visitCityNameList = myApp.getVisitCityList();
		// Mode 1 makes the adapter read visitCityNameList; any other mode reads hotCityNameList.
		visitCityAdapter = new HotCityAdapter(1);
		visitCityGridView.setAdapter(visitCityAdapter);
		visitCityAdapter.notifyDataSetChanged();
		visitCityGridView.setOnItemClickListener(new VisitListOnItemClick());
		

		// 获取热门城市
		List<MKOLSearchRecord> hotCityRecordList = mOffline.getHotCityList();
		hotCityNameList = new ArrayList<String>();
		for(MKOLSearchRecord record : hotCityRecordList){
			// Hot cities whose names are 5 or more characters long are dropped. A 4-character name
			// is kept and a 5-character one is not.
			if(record.cityName.length() < 5){
				hotCityNameList.add(record.cityName);
			}
		}
		hotCityAdapter = new HotCityAdapter(2);
		hotCityGridView.setAdapter(hotCityAdapter);
		hotCityAdapter.notifyDataSetChanged();
		hotCityGridView.setOnItemClickListener(new HotListOnItemClick());
		
		// 所有城市名，省份展开为其下属城市
		List<String> cityList = new ArrayList<String>();
		for (MKOLSearchRecord record : curCitySearchRecord) {
			// A record with child cities contributes only its children and never its own name. A
			// record without children contributes itself.
			if (record.childCities != null && record.childCities.size() > 0){
				for (MKOLSearchRecord childRecord : record.childCities) {
					cityList.add(childRecord.cityName);
				}
			} else {
				cityList.add(record.cityName);
			}
		}
		// Sorting uses the Chinese-locale Collator, so the order follows that locale's collation
		// rather than raw char codes.
		Collections.sort(cityList, Collator.getInstance(Locale.CHINA));

		for (String cityName : cityList) {
			// Each entry's index letter is the uppercased pinyin head character of the name's
			// first character only.
			CityBean cityModel = new CityBean(cityName, CommMethod
					.getPinYinHeadChar(cityName.substring(0, 1)).toUpperCase());
			names.add(cityModel);
		}

		return names;
	}

	/***
	 * QuicLocationBar 滑动事件监听
	 *
	 */
	private class LetterListViewListener implements
			QuicLocationBar.OnTouchLetterChangedListener {

		@Override
		public void touchLetterChanged(String s) {
			// Letters that have no cities in the map are ignored, so the list does not move.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
			}
		}
	}

	/***
	 * 城市列表item监听
	 *
	 */
	private class CityListOnItemClick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Unlike the other lists, this one reads the clicked item through the adapter's
			// getItem and casts it to CityBean.
			CityBean cityModel = (CityBean) mCityLit.getAdapter().getItem(pos);
			curCityTv.setText(cityModel.getCityName());
			Toast.makeText(MBchangeCity.this, cityModel.getCityName(), Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 热门城市item监听
	 *
	 */
	private class HotListOnItemClick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The grid position indexes hotCityNameList directly, because HotCityAdapter in mode 2
			// draws its cells from that same list in order.
			String cityName = hotCityNameList.get(pos);
			curCityTv.setText(cityName);
			Toast.makeText(MBchangeCity.this, cityName, Toast.LENGTH_SHORT).show();
		}
	}
	
	/***
	 * 上次访问城市item监听
	 *
	 */
	private class VisitListOnItemClick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			String cityName = visitCityNameList.get(pos);
			curCityTv.setText(cityName);
			Toast.makeText(MBchangeCity.this, cityName, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads the searchList field on every call rather than holding its own copy. Clicks therefore
	 * go through searchList itself, not through getItem.
	 */
	public class SearchCityAdapter extends BaseAdapter {
		
		public SearchCityAdapter(){
		}
		@Override
		public int getCount() {
			return searchList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MBchangeCity.this).inflate(
						R.layout.view_mb_search_city, null);
				holder.cityNameTv = (TextView) convertView.findViewById(R.id.cityNameText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			MKOLSearchRecord record = searchList.get(position);
			holder.cityNameTv.setText(record.cityName);
			return convertView;
		}
	}
	
	/**
	 * Shared by both adapters to cache the single name TextView. Each adapter inflates its own
	 * layout but stores that layout's name view in cityNameTv.
	 */
	static class ViewHolder{
		TextView cityNameTv;
	}
	
	public class HotCityAdapter extends BaseAdapter {
		
		/**
		 * Selects the data list: 1 for visited cities, any other value for hot cities.
		 */
		private int model = 1;
		
		public HotCityAdapter(int model){
			this.model = model;
		}
		@Override
		public int getCount() {
			if(model == 1){
				return visitCityNameList.size();
			}else{
				return hotCityNameList.size();
			}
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MBchangeCity.this).inflate(
						R.layout.view_hot_city, null);
				holder.cityNameTv = (TextView) convertView.findViewById(R.id.cityNameTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String cityName;
			if(model == 1){
				cityName = visitCityNameList.get(position);
			}else{
				cityName = hotCityNameList.get(position);
			}
			holder.cityNameTv.setText(cityName);
			return convertView;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false marks the message as not handled here.
		return false;
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
	}

	@Override
	protected void onDestroy() {
		if (mOffline != null) {
			// The field is cleared after destroy so the released map object is not used again.
			mOffline.destroy();
			mOffline = null;
		}
		super.onDestroy();
	}
}
