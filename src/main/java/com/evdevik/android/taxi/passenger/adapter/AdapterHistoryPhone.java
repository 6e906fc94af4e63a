/*
 * Shows a list of phone number strings as list rows, one number per row. Each row's TextView is
 * kept in a holder stored in the row's tag, so recycled rows skip the lookup.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

import java.util.List;

/**
 * 登录过的手机号列表Adapter（MBLogin的历史号码下拉）。
 */
public class AdapterHistoryPhone extends BaseAdapter {
	private LayoutInflater layout;
	private List<String> list;

	public AdapterHistoryPhone(Context context, List<String> list) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when items are added to or
		// removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is offered, so a new row is inflated and its
		// TextView is looked up once; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.history_phone_item, null);
			holder.phoneNumTv = (TextView) convertView.findViewById(R.id.phoneNumTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.phoneNumTv.setText(list.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView phoneNumTv;
	}
}
