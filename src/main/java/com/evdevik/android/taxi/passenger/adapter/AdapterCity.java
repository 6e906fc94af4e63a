/*
 * Lists offline map cities with their size and download state, using the Baidu offline map API.
 * For each row, getView asks MKOfflineMap for the city's update info and picks one of three
 * displays: finished, not yet downloaded, or in progress with a ratio. When a network is
 * available, clicking the status area swaps the play and pause icons; either way it calls the
 * owning DownloadCityActivity's start or stop with the city id. The constructor casts the context
 * to DownloadCityActivity and its application context to MyApp, so the adapter must be built from
 * that activity.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DownloadCityActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 已下载城市列表Adapter
 *
 * */
public class AdapterCity extends BaseAdapter implements Constant{

	private LayoutInflater layout; // 用于将xml转换为view
	private List<MKOLSearchRecord> list;
	private Context context;
	private DownloadCityActivity activty;
	private MKOfflineMap mOffline;
	private MyApp myApp;
	
	public AdapterCity(Context context,List<MKOLSearchRecord> list,MKOfflineMap mOffline) {
		this.layout = LayoutInflater.from(context);
		this.list=list; 
		this.context=context;
		this.activty=(DownloadCityActivity)context;
		this.mOffline=mOffline;
		myApp = (MyApp)context.getApplicationContext();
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
			convertView = layout.inflate(R.layout.view_city, null);
			holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			holder.finishText = (TextView) convertView.findViewById(R.id.finishText);
			holder.ratioText= (TextView) convertView.findViewById(R.id.ratioText);
			holder.statusImage= (ImageView) convertView.findViewById(R.id.statusImage);
			holder.statusLayout= (LinearLayout) convertView.findViewById(R.id.statusLayout);
			holder.downloadProgressBar = (ProgressBar)convertView.findViewById(R.id.downloadProgressBar); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MKOLSearchRecord recode = list.get(position);
		
		// 设置参数
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText( formatDataSize(recode.size));
		
		// The first branch runs only when the current download id equals this row's city id, so
		// both branches query this row's city.
		int curDownloadCityId=activty.getCurDownloadCityId();
		MKOLUpdateElement mkolUpldate = null;
		if(curDownloadCityId>0 && curDownloadCityId== recode.cityID){
			 mkolUpldate= mOffline.getUpdateInfo( curDownloadCityId );
		}else{
			 mkolUpldate= mOffline.getUpdateInfo( recode.cityID);
		}
		
		final ImageView statusImage= holder.statusImage;
		// The null check comes first because both tests read the element; a status of 4 or a ratio
		// of 100 counts as done, and only the finished label stays visible.
		if(mkolUpldate!=null && (mkolUpldate.status==4 || mkolUpldate.ratio==100)){//已经下载完成的离线地图
			holder.finishText.setVisibility(View.VISIBLE);
			holder.statusLayout.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
			holder.downloadProgressBar.setVisibility(View.GONE);
		}else if(mkolUpldate==null){//未下载
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.finishText.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.statusImage.setImageResource(R.drawable.next);
			final int cityId=recode.cityID;
			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// The icon changes only when a network is available, but start is called
						// either way; what happens offline is left to the activity.
						if(myApp.isNetworkAvailable()){
							statusImage.setImageResource(R.drawable.pause);//暂停按钮
						}
						activty.start(cityId);
					
				}
			});
		}else{
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.finishText.setVisibility(View.GONE);
				// Status 1 gets the pause icon and a listener that stops the download, while
				// statuses 2 and 3 below get the play icon and a listener that starts it.
				if(mkolUpldate.status==1){//正下载
					holder.statusImage.setImageResource(R.drawable.pause);//暂停按钮
					final int cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(myApp.isNetworkAvailable()){
								statusImage.setImageResource(R.drawable.down_play);
							}
							activty.stop(cityId);
							
							
						}
					});
				}else if(mkolUpldate.status==2){//等待状态
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
								if(myApp.isNetworkAvailable()){
									statusImage.setImageResource(R.drawable.pause);//暂停按钮
								}
								activty.start(cityId);
						}
					});
				}else if(mkolUpldate.status==3){//暂停状态
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(myApp.isNetworkAvailable()){
								statusImage.setImageResource(R.drawable.pause);//暂停按钮
							}
							activty.start(cityId);
						}
					});
				}else if(mkolUpldate.status==6  ||  mkolUpldate.status==8 ||  mkolUpldate.status==9 
						){//其他状态，调用remove清除之前下载的数据
					mOffline.remove( recode.cityID);
				}else{

					mOffline.remove( recode.cityID);
				}
				
				 // With a ratio of 0, ratioText and the progress bar are hidden.
				 if(mkolUpldate.ratio>0){
					 // Only status 1 is shown as downloading; any other status with a positive
					 // ratio, for example status 3 at 40, shows "暂停中40%" in orange.
					 if(mkolUpldate.status==1){
						 holder.ratioText.setText("正在下载"+mkolUpldate.ratio+"%");
						 holder.ratioText.setTextColor(  convertView.getResources().getColor(R.color.green_font_color));
						 
					 }else{
						 holder.ratioText.setText("暂停中"+mkolUpldate.ratio+"%");
						 holder.ratioText.setTextColor(  convertView.getResources().getColor(R.color.orange_font_color));
					 }
					 holder.ratioText.setVisibility(View.VISIBLE);
					 // The bar takes ratio as its progress, so a ratio of 100 fills a bar whose
					 // maximum is 100.
					 holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
					 holder.downloadProgressBar.setVisibility(View.VISIBLE);
				 }else{
					 holder.ratioText.setVisibility(View.GONE);
					 holder.downloadProgressBar.setVisibility(View.GONE);
				 }
		}
		
		return convertView;
	}
	
	/**
	 * Caches one row's child views in its tag so that recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView cityNameText;
		TextView sizeText;
		TextView finishText;
		public ImageView statusImage;
		LinearLayout statusLayout;
		ProgressBar downloadProgressBar;
		TextView ratioText;
	}


	/**
	 * Treats size as bytes. Below 1,048,576 it shows whole kilobytes rounded down, so 524,288
	 * gives "512K" and 1,000 gives "0K". Otherwise it shows megabytes to one decimal, so 1,572,864
	 * gives "1.5M".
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
