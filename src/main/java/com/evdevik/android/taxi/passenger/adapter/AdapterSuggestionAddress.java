/*
 * Lists map search suggestions for address input, one row per suggestion. getView reuses a
 * recycled row or inflates the suggestion row layout, keeping its two text views in a ViewHolder
 * tag. It then shows the suggestion's key as the address line and its city and district joined as
 * the second line.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterSuggestionAddress extends BaseAdapter implements Constant {
	private LayoutInflater layout;
	private List<SuggestionResult.SuggestionInfo> list;
	private Context context;
	private MyApp myApp;

	public AdapterSuggestionAddress(Context context,
			List<SuggestionResult.SuggestionInfo> list) {
		super();
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, since its size is the row count.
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout
					.inflate(R.layout.suggestion_list_item, null);
			viewHolder.cityName = (TextView) convertView
					.findViewById(R.id.cityName);
			viewHolder.addressName = (TextView) convertView
					.findViewById(R.id.addressName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SuggestionResult.SuggestionInfo info = list.get(position);
		// A null suggestion leaves a recycled row showing the previous suggestion's text.
		if (info != null) {
			viewHolder.addressName.setText(info.key);
			// City and district are joined with no separator, so "A" and "B" show as "AB", and a
			// null part prints as "null".
			viewHolder.cityName.setText(info.city + info.district);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView cityName, addressName;
	}

}
