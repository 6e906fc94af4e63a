/*
 * Binds a list of Msg entries to list rows that show each message's title and creation time. A row
 * is inflated only when no recycled view is offered, and its two TextViews are cached in a holder
 * in the view tag.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Msg;

import java.util.List;

/**
 * 我的消息列表Adapter（MessageListActivity）：标题和时间，点开由列表页打开消息页面。
 */
public class AdapterMessage extends BaseAdapter {
	private LayoutInflater layout;
	private List<Msg> list;

	public AdapterMessage(Context context, List<Msg> list) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * The count is read from the caller's list on every call, so changes to that list appear once
	 * the list widget is told to refresh.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.message_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous message's
		// title or time.
		Msg msg = list.get(position);
		holder.titleTv.setText(msg.getTitle());
		holder.createTimeTv.setText(msg.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView titleTv, createTimeTv;
	}
}
