/*
 * Lists offline map cities found by search, with each row showing the city name and its formatted
 * size. Rows for cities that have child cities show a down arrow and ignore clicks. Leaf cities
 * show the layout's default icon, and clicking it calls the owning DownloadCityActivity's start
 * with the city id. The constructor casts the context to DownloadCityActivity and its application
 * context to MyApp, so the adapter must be built from that activity.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DownloadCityActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载城市列表Adapter
 *
 * */
public class AdapterDownloadCity extends BaseAdapter implements Constant{

	private LayoutInflater layout; // 用于将xml转换为view
	private List<MKOLSearchRecord> list;
	private Context context;
	private MyApp myApp;
	private ListView listView;
	private DownloadCityActivity activty;
	
	public AdapterDownloadCity(Context context,List<MKOLSearchRecord> list,ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list=list; 
		this.context=context;
		this.activty=(DownloadCityActivity)context;
		this.myApp=(MyApp)context.getApplicationContext();
		this.listView=listView;
	}

	@Override
	public int getCount() {
		return list.size();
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

			// 获得convertView
			convertView = layout.inflate(R.layout.view_download_city, null);
			holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			holder.statusImage= (ImageView) convertView.findViewById(R.id.statusImage);
			// The icon from the layout is saved once per inflated row, so a recycled row that
			// showed the arrow can get its original icon back.
			holder.defaultImage = holder.statusImage.getDrawable();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MKOLSearchRecord recode = list.get(position);
		
		// 设置参数
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText( formatDataSize(recode.size));
		
		ArrayList<MKOLSearchRecord> chileCitys = recode.childCities;
		// A city with child cities shows the arrow and gets no click listener. A leaf city starts
		// its download when the icon is clicked. Each branch resets what the other sets, since
		// rows are recycled.
		if(chileCitys!=null && chileCitys.size()>0){
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			// Passing a null listener still leaves the view clickable, so setClickable(false) is
			// what stops parent rows from reacting to taps.
			holder.statusImage.setOnClickListener(null);
			holder.statusImage.setClickable(false);
		}else{
			holder.statusImage.setImageDrawable(holder.defaultImage);
			final int cityId=recode.cityID;
			// Setting a listener makes the view clickable again, which undoes setClickable(false)
			// from an earlier bind as a parent city.
			holder.statusImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activty.start(cityId);
				}
			});
		}
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView cityNameText;
		TextView sizeText;
		public ImageView statusImage;
		Drawable defaultImage;
}
	

	/**
	 * Same conversion as in AdapterCity: for example, 10,240 bytes gives "10K" and 2,097,152 gives
	 * "2.0M".
	 */
	public String formatDataSize(int size) {  
	       String ret = ""; 
	       if (size < (1024 * 1024)) {
	           // 如果小于1024KB，则转化成KB
	           ret = String.format("%dK", size / 1024);
	       } else {
	           // 以MB为单位，保留一位小数
	           ret = String.format("%.1fM", (double) size / (1024 * 1024));
	       }
	    return ret;
	}
}
