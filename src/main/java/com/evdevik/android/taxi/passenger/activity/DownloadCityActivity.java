/*
 * Manages Baidu offline maps. onCreate initialises MKOfflineMap with this activity as its
 * listener, fills the current-city list from the located city and the all-cities list from the
 * SDK, and binds four adapters. Row buttons call start and stop, which drive the SDK and call
 * refreshDownloads; SDK state callbacks call it as well, rebuilding the downloading and downloaded
 * lists from getAllUpdateInfo. Clicking a province row inserts or removes its child cities
 * directly below it in cityRows, tracked by expandedIds.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterCity;
import com.evdevik.android.taxi.passenger.adapter.AdapterDownloadCity;
import com.evdevik.android.taxi.passenger.adapter.AdapterDownloadedCity;
import com.evdevik.android.taxi.passenger.adapter.AdapterDownloadingCity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 离线地图：城市列表（当前城市、全部城市，省份点开显示下属城市）和下载管理（正在下载、已下载）。
 * 各行的开始/暂停按钮回调start(cityId)、stop(cityId)。
 */
public class DownloadCityActivity extends Activity implements Constant, MKOfflineMapListener {
	private TextView tvTitle;
	private LinearLayout backLayout;
	private Button cityListBtn;
	private Button downloadedBtn;
	private LinearLayout cityListLayout;
	private LinearLayout downloadedLayout;
	private LinearLayout downloadingLayout;
	private ListView curCityList;
	private ListView cityExpandable;
	private ListView downloadingList;
	private ListView downloadedList;

	private MyApp myApp;
	private MKOfflineMap mOffline;
	/** 最近一次开始下载的城市 */
	private int curDownloadCityId;

	/**
	 * Holds the SDK search result for the current location's city; it stays empty without a
	 * location or city name.
	 */
	private List<MKOLSearchRecord> curCityRecords = new ArrayList<MKOLSearchRecord>();
	/** 全部城市列表，展开的省份后面插入其下属城市 */
	private List<MKOLSearchRecord> cityRows = new ArrayList<MKOLSearchRecord>();
	/**
	 * City ids of the provinces whose children are currently inserted into cityRows.
	 */
	private Set<Integer> expandedIds = new HashSet<Integer>();
	private List<MKOLUpdateElement> downloadingRows = new ArrayList<MKOLUpdateElement>();
	private List<MKOLUpdateElement> downloadedRows = new ArrayList<MKOLUpdateElement>();

	private AdapterCity adapterCurCity;
	private AdapterDownloadCity adapterAllCity;
	private AdapterDownloadingCity adapterDownloading;
	private AdapterDownloadedCity adapterDownloaded;

	/**
	 * Lets row adapters tell which city was started last; the value is only set by start().
	 */
	public int getCurDownloadCityId() {
		return curDownloadCityId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_city);
		myApp = (MyApp) getApplication();

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.download_city_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		cityListBtn = (Button) findViewById(R.id.cityListBtn);
		downloadedBtn = (Button) findViewById(R.id.downloadedBtn);
		cityListLayout = (LinearLayout) findViewById(R.id.cityListLayout);
		downloadedLayout = (LinearLayout) findViewById(R.id.downloadedLayout);
		downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
		curCityList = (ListView) findViewById(R.id.curCityList);
		cityExpandable = (ListView) findViewById(R.id.cityExpandable);
		downloadingList = (ListView) findViewById(R.id.downloadingList);
		downloadedList = (ListView) findViewById(R.id.downloadedList);

		mOffline = new MKOfflineMap();
		// Passing this activity registers it as the listener whose onGetOfflineMapState refreshes
		// the lists.
		mOffline.init(this);

		// A missing location or city name leaves the current-city list empty instead of searching.
		BDLocation location = myApp.getCurLocation();
		if (location != null && location.getCity() != null) {
			List<MKOLSearchRecord> found = mOffline.searchCity(location.getCity());
			if (found != null) {
				curCityRecords.addAll(found);
			}
		}
		// A null list from the SDK leaves the all-cities list empty.
		List<MKOLSearchRecord> all = mOffline.getOfflineCityList();
		if (all != null) {
			cityRows.addAll(all);
		}

		adapterCurCity = new AdapterCity(this, curCityRecords, mOffline);
		curCityList.setAdapter(adapterCurCity);
		adapterAllCity = new AdapterDownloadCity(this, cityRows, cityExpandable);
		cityExpandable.setAdapter(adapterAllCity);
		adapterDownloading = new AdapterDownloadingCity(this, downloadingRows, downloadingList);
		downloadingList.setAdapter(adapterDownloading);
		adapterDownloaded = new AdapterDownloadedCity(this, downloadedRows, downloadedList);
		downloadedList.setAdapter(adapterDownloaded);

		setListeners();
		// Opens on the city list tab, then fills the download lists from the SDK's current state.
		showCityList(true);
		refreshDownloads();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityList(true);
			}
		});
		downloadedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityList(false);
			}
		});
		// 点省份展开或收起其下属城市
		cityExpandable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without child cities, including the inserted children, do nothing on click.
				MKOLSearchRecord record = cityRows.get(position);
				if (record.childCities == null || record.childCities.size() == 0) {
					return;
				}
				// remove returns true only for an expanded province; e.g. a province at position 3
				// with 5 children was expanded into positions 4 to 8, and clearing subList(4, 9)
				// collapses it.
				if (expandedIds.remove(record.cityID)) {
					// This relies on the children still lying directly after the province, which
					// holds because only childless rows are inserted.
					cityRows.subList(position + 1, position + 1 + record.childCities.size()).clear();
				} else {
					expandedIds.add(record.cityID);
					cityRows.addAll(position + 1, record.childCities);
				}
				adapterAllCity.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows one pane and hides the other, disabling the button of the pane already shown so only
	 * the other tab can be pressed.
	 */
	private void showCityList(boolean show) {
		cityListLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		downloadedLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		cityListBtn.setEnabled(!show);
		downloadedBtn.setEnabled(show);
	}

	/** 按下载状态重新分出正在下载和已下载的城市，并刷新各列表 */
	private void refreshDownloads() {
		downloadingRows.clear();
		downloadedRows.clear();
		// Both lists are rebuilt from scratch on each call, so an entry always sits in exactly one
		// of them.
		List<MKOLUpdateElement> updates = mOffline.getAllUpdateInfo();
		if (updates != null) {
			for (MKOLUpdateElement e : updates) {
				// Entries with status 4 or ratio 100 count as downloaded; all others are listed as
				// downloading.
				if (e.status == 4 || e.ratio == 100) {
					downloadedRows.add(e);
				} else {
					downloadingRows.add(e);
				}
			}
		}
		// The downloading section is hidden when nothing is in progress.
		downloadingLayout.setVisibility(downloadingRows.size() > 0 ? View.VISIBLE : View.GONE);
		adapterCurCity.notifyDataSetChanged();
		adapterAllCity.notifyDataSetChanged();
		adapterDownloading.notifyDataSetChanged();
		adapterDownloaded.notifyDataSetChanged();
	}

	/** 开始或继续下载 */
	public void start(int cityId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		curDownloadCityId = cityId;
		// Called both for a new download and to resume a paused one; the lists are refreshed at
		// once rather than waiting for the SDK callback.
		mOffline.start(cityId);
		refreshDownloads();
	}

	/** 暂停下载 */
	public void stop(int cityId) {
		mOffline.pause(cityId);
		refreshDownloads();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		refreshDownloads();
	}

	@Override
	protected void onDestroy() {
		// Releases the offline map engine before the activity goes away.
		mOffline.destroy();
		super.onDestroy();
	}
}
