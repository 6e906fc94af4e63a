/*
 * Lists CityBean entries grouped by their nameSort letter and shows a letter heading only on the
 * first city of each letter. The constructor scans the list once and records each letter's first
 * position in cityMap. getView compares a row's position with that entry to decide whether the
 * heading shows, and getCityMap hands out the same map for jumping to a letter.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.CityBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按拼音首字母排好的城市列表Adapter（MBchangeCity）：每组第一行显示字母，
 * getCityMap()给出每个字母第一行的位置，供右侧字母条跳转。
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater layout;
	private ArrayList<CityBean> list;
	/** 字母 -> 该字母第一个城市的位置 */
	private HashMap<String, Integer> cityMap = new HashMap<String, Integer>();

	public CityAdapter(Context context, ArrayList<CityBean> list) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		// Only the first index of each letter is kept, e.g. letters A, A, B at 0, 1, 2 give A→0
		// and B→2. A second group of the same letter further down gets no heading.
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getNameSort();
			if (!cityMap.containsKey(letter)) {
				cityMap.put(letter, i);
			}
		}
	}

	/**
	 * Returns the field itself; it is built once in the constructor and does not follow later
	 * changes to the list.
	 */
	public HashMap<String, Integer> getCityMap() {
		return cityMap;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.view_item_city, null);
			holder.alphaTv = (TextView) convertView.findViewById(R.id.item_city_alpha);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityBean city = list.get(position);
		holder.nameTv.setText(city.getCityName());
		Integer first = cityMap.get(city.getNameSort());
		// first is an Integer, so comparing it with position unboxes it and compares values. The
		// GONE branch is needed because a recycled row may have been a heading row.
		if (first != null && first == position) {
			holder.alphaTv.setText(city.getNameSort());
			holder.alphaTv.setVisibility(View.VISIBLE);
		} else {
			holder.alphaTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView alphaTv;
		TextView nameTv;
	}
}
